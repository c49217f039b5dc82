/*
 * Casts its argument to a Bundle and wraps it in an already-completed task. The task's result is
 * null when the bundle has a "google.messenger" key; otherwise it is the bundle itself, null
 * included.
 */
package unnamed;

import android.os.Bundle;

public final class BundleConverter implements BundleSource, TaskSource {
    public static BundleConverter shared;
    public static final BundleConverter INSTANCE = new BundleConverter();

    @Override
    public Task convert(Object obj) {
        Bundle bundle = (Bundle) obj;
        int ignored = MessengerConstants.code;
        if (bundle != null && bundle.containsKey("google.messenger")) {
            return Tasks.forResult(null);
        }
        return Tasks.forResult(bundle);
    }
}
