package unnamed;

import android.view.MenuItem;

import com.eltedex.library.MainActivity;
import com.eltedex.library.R;

/**
 * Runs on the main thread after /users/info: a librarian keeps the library item of the drawer, hired
 * (the employer's library) or not (the form that creates one).
 */
public final class UserHiredUpdate implements Runnable {
    public final MainActivity activity;
    public final boolean isHired;

    public UserHiredUpdate(MainActivity activity, boolean isHired) {
        this.activity = activity;
        this.isHired = isHired;
    }

    @Override
    public void run() {
        if (activity.navView == null) {
            return;
        }
        MenuItem item = activity.navView.getMenu().findItem(R.id.nav_library_info);
        if (item != null) {
            item.setVisible(true);
        }
    }
}
