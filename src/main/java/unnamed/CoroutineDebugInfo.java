/*
 * Computes, in its static initializer, a synthetic _COROUTINE stack frame and two class names,
 * taking each name from getCanonicalName and falling back to a fixed string when the lookup
 * throws. None of these results is stored in a field.
 */
package unnamed;

public abstract class CoroutineDebugInfo {
    public static final int MARKER;

    static {
        MARKER = 0;
        // The new exception's top stack frame supplies the file name and line number for the
        // synthetic frame.
        Throwable exception = new Exception();
        String simpleName = CoroutineBoundary.class.getSimpleName();
        StackTraceElement origin = exception.getStackTrace()[0];
        new StackTraceElement("_COROUTINE." + simpleName, "_", origin.getFileName(), origin.getLineNumber());

        Object baseClassCheck;
        // A throw is caught and wrapped so that Outcome.exceptionOrNull below can tell a failed
        // lookup from a real name.
        try {
            baseClassCheck = BaseContinuationImpl.class.getCanonicalName();
        } catch (Throwable ex) {
            baseClassCheck = new ThrowableWrapper(ex);
        }
        // falls back to the well-known class name when the lookup failed
        String basePrefixName = (String) (Outcome.exceptionOrNull(baseClassCheck) != null
                ? "kotlin.coroutines.jvm.internal.BaseContinuationImpl"
                : baseClassCheck);

        Object name;
        try {
            name = CoroutineDebugInfo.class.getCanonicalName();
        } catch (Throwable ex) {
            name = new ThrowableWrapper(ex);
        }
        String stackPrefixName = (String) (Outcome.exceptionOrNull(name) != null
                ? "kotlinx.coroutines.internal.StackTraceRecoveryKt"
                : name);
    }
}
