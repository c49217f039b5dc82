/*
 * Broadcast receiver bound to a MainActivity, with mode selecting what it handles. In mode 0 any
 * broadcast marks new notifications and, once the menu exists, swaps the notifications icon. In
 * any other mode, sync-started and sync-finished actions turn the activity's sync progress item on
 * or off.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.eltedex.library.MainActivity;
import com.eltedex.library.R;

public final class SyncStatusReceiver extends BroadcastReceiver {
    public final int mode;
    public final MainActivity activity;

    /**
     * Mode 0 marks new notifications; any other mode follows sync start and finish.
     */
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        switch(this.mode){
            case 0:{
                // The flag is set before the menu check, so it is recorded even while the menu is
                // still null.
                this.activity.hasNewNotifications = true;
                Menu menu = this.activity.menu;
                if(menu!=null) {
                    MenuItem vectorDrawableDelegateState = menu.findItem(R.id.notifications_item);
                    // If the menu has no notifications item, the flag is still set but no icon
                    // changes.
                    if(vectorDrawableDelegateState != null) vectorDrawableDelegateState.setIcon(
                            androidx.core.content.ContextCompat.getDrawable(this.activity, R.drawable.not_icon_new));
                }
                return;
            }

            default:{
                final String action;
                // A null intent or null action does nothing.
                if (intent != null) {
                    action = intent.getAction();
                } else {
                    action = null;
                }

                if (action != null) {
                    // Each hash case is confirmed with equals, so only the two exact sync actions
                    // reach updateSyncProgressItem. Any other action is ignored.
                    switch (action.hashCode()) {
                        case 1517322503: {
                            if (action.equals("com.eltedex.library.SYNC_FINISHED")) {
                                this.activity.updateSyncProgressItem(false);
                            }
                            break;
                        }
                        case -995224276: {
                            if (action.equals("com.eltedex.library.SYNC_STARTED")) {
                                this.activity.updateSyncProgressItem(true);
                            }
                            break;
                        }
                    }
                }
                return;
            }
        }
    }

    public SyncStatusReceiver(final MainActivity activity, final int mode) {
        super();
        this.mode=mode;
        this.activity=activity;
    }

}
