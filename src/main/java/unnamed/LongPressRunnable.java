/*
 * Delayed touch action run against a TouchHost's source view. Kind 0 only stops the parent from
 * intercepting touches. Any other kind clears the host's callbacks and then checks the view: if it
 * is enabled, not long-clickable and startForwarding succeeds, it cancels the view's own touch
 * handling and marks the host as forwarding.
 */
package unnamed;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

public final class LongPressRunnable implements Runnable {
    public final int kind;
    public final TouchHost host;

    public LongPressRunnable(TouchHost host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void run() {
        TouchHost h = host;
        int k = kind;

        switch (k) {
            case 0: {
                // getParent returns null for a view that is not attached, hence the check.
                ViewParent parent = h.sourceView.getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            }
            default: {
                h.clearCallbacks();
                View v = h.sourceView;
                // Forwarding does not start for disabled or long-clickable views, nor when the
                // host declines to start it.
                if (!v.isEnabled()
                    || v.isLongClickable()
                    || !h.startForwarding()) {
                    return;
                }
                v.getParent().requestDisallowInterceptTouchEvent(true);
                long now = SystemClock.uptimeMillis();
                // A synthetic ACTION_CANCEL stamped with the current time makes the view drop its
                // own press state. The event is recycled right after use.
                MotionEvent e = MotionEvent.obtain(now, now,
                        MotionEvent.ACTION_CANCEL, 0.0F, 0.0F, 0);
                v.onTouchEvent(e);
                e.recycle();
                h.forwarding = true;
                break;
            }
        }
    }
}
