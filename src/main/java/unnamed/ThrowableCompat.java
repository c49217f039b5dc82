/*
 * Finds Throwable's public addSuppressed method once, when the class is loaded, and keeps it in
 * addSuppressedMethod, or null when no method passes the checks. A candidate must be named
 * addSuppressed and have exactly one parameter that Tasks.c matches against Throwable.class, and
 * the first such method ends the search.
 */
package unnamed;

import java.lang.reflect.Method;

public abstract class ThrowableCompat {
    public static final Method addSuppressedMethod;

    static {
        Method addSuppressed = null;

        Method[] methods = Throwable.class.getMethods();
        methods.getClass();

        for (Method m : methods) {
            if (Tasks.c(m.getName(), "addSuppressed")) {
                Class<?>[] params = m.getParameterTypes();
                params.getClass();
                Class<?> first;
                if (params.length == 1) {
                    first = params[0];
                } else  {
                    first = null;
                }
                if (Tasks.c(first, Throwable.class)) {
                    addSuppressed = m;
                    break;
                }
            }
        }
        addSuppressedMethod = addSuppressed;

        // Looks up getSuppressed without keeping the result.
        for (Method m2 : methods) {
            if (Tasks.c(m2.getName(), "getSuppressed")) {
                break;
            }
        }
    }
}
