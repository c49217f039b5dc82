/*
 * Maps three drawer items of the main screen to their activities and closes the start drawer on
 * every selection. It starts the matched screen, and the return value tells NavigationView whether
 * to mark the item selected.
 */
package unnamed;

import android.content.Intent;
import android.view.MenuItem;

import androidx.core.view.GravityCompat;

import com.eltedex.library.AboutActivity;
import com.eltedex.library.LibraryInfoActivity;
import com.eltedex.library.MainActivity;
import com.eltedex.library.R;
import com.eltedex.library.UserInfoActivity;
import com.google.android.material.navigation.NavigationView;

/**
 * Drawer item handler of the main screen (kind 6): opens the screen of the chosen item and closes
 * the drawer.
 */
public final class OpenHelperFactory implements NavigationView.OnNavigationItemSelectedListener {
    public final int kind;
    public final MainActivity activity;

    public OpenHelperFactory(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        Class<?> screen = null;
        if (id == R.id.nav_user_info) {
            screen = UserInfoActivity.class;
        } else if (id == R.id.nav_library_info) {
            screen = LibraryInfoActivity.class;
        } else if (id == R.id.nav_about) {
            screen = AboutActivity.class;
        }
        // Runs before the null check, so an unknown item still closes the drawer.
        activity.drawerLayout.closeDrawer(GravityCompat.START);
        if (screen == null) {
            // Any other id starts nothing and leaves the item unselected.
            return false;
        }
        activity.startActivity(new Intent(activity, screen));
        return true;
    }
}
