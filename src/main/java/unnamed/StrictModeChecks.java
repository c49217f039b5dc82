/*
 * Fragment StrictMode-style checks. checkFragmentReuse logs, at debug level, a violation naming
 * the reused fragment and its previous ID, then looks up a policy. nearestPolicy walks from the
 * fragment up through its parents, calling parentManager on each attached one, and returns
 * DEFAULT_POLICY in every case.
 */
package unnamed;

import android.util.Log;

public abstract class StrictModeChecks {
    public static final StrictModePolicy DEFAULT_POLICY;

    static {
        DEFAULT_POLICY = StrictModePolicy.DEFAULT;
    }

    public static StrictModePolicy nearestPolicy(final FragmentEntry currentFragment) {
        FragmentEntry f = currentFragment;
        while (f != null) {
            if (f.isAttached()) {
                f.parentManager();
            }
            f = f.parent;
        }
        return StrictModeChecks.DEFAULT_POLICY;
    }

    public static void logViolation(StrictModeViolation violation) {
        // Level 3 equals Log.DEBUG, so the message is built only when debug logging is enabled.
        if (FragmentLogging.isLoggable(3)) {
            String str2 = "StrictMode violation in " + violation.fragment.getClass().getName();
            // The violation is passed as the throwable, so its stack trace is logged as well.
            Log.d("FragmentManager", str2, violation);
        }
    }

    public static final void checkFragmentReuse(FragmentEntry fragment, String previousFragmentId) {
        logViolation(new StrictModeViolation(fragment,
                "Attempting to reuse fragment "
                        + fragment
                        + " with previous ID "
                        + previousFragmentId));
        nearestPolicy(fragment).getClass();
    }
}
