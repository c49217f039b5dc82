/*
 * Holds an activity-result launcher together with a permission string; the constructor stores only
 * these two of its three arguments.
 */
package unnamed;

public final class ActivityLauncherHolder extends ResultSupport {
    public final androidx.activity.result.a launcher;

    public final String permission;

    public ActivityLauncherHolder(androidx.activity.result.a launcher, String permission, ExceptionHandler handler) {
        this.launcher = launcher;
        this.permission = permission;
    }
}
