/*
 * Two distinct CoroutineLauncher instances, created once at class load and shared through static
 * fields.
 */
package unnamed;

public final class SharedInstances extends CoroutineLauncher {
    public static final SharedInstances primary = new SharedInstances();

    public static final SharedInstances secondary = new SharedInstances();
}
