/*
 * On any broadcast, calls d() on every yz in yz.k while holding the yz.j lock, then unregisters
 * itself so it handles only one broadcast per registration.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.atomic.AtomicReference;

public final class SessionResetReceiver extends BroadcastReceiver {
    public static final AtomicReference receiverRef = new AtomicReference(null);
    public final Context context;

    public SessionResetReceiver(Context context) {
        this.context = context;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        synchronized (yz.j) {
            for (yz instance : (Iterable<yz>) (oa) yz.k.values()) {
                instance.d();
            }
        }
        // Unregisters through the context given at construction, not the one passed to onReceive.
        this.context.unregisterReceiver(this);
    }
}
