// The main screen's ActionBarDrawerToggle, with the DrawerLayout calls its toggle() makes.
package unnamed;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.eltedex.library.R;

public final class NavDrawerToggle extends ActionBarDrawerToggle {
    public final DrawerLayout drawerLayout;

    public NavDrawerToggle(Activity activity, DrawerLayout drawerLayout) {
        // The two strings are the accessibility descriptions announced when the drawer opens and
        // when it closes.
        super(activity, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        this.drawerLayout = drawerLayout;
    }

    public final int getDrawerLockMode(int gravity) {
        return drawerLayout.getDrawerLockMode(gravity);
    }

    public final View findDrawerWithGravity(int gravity) {
        // Resolves START/END to LEFT or RIGHT for the current layout direction, and & 7 keeps only
        // the horizontal bits. For example, START in a left-to-right layout becomes LEFT (3).
        int wanted = GravityCompat.getAbsoluteGravity(gravity, drawerLayout.getLayoutDirection()) & 7;
        for (int i = 0; i < drawerLayout.getChildCount(); i++) {
            View child = drawerLayout.getChildAt(i);
            // The first child, in index order, whose resolved side matches is returned. A child
            // with no gravity resolves to 0, so it does not match LEFT or RIGHT.
            int childGravity = ((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity;
            if ((GravityCompat.getAbsoluteGravity(childGravity, drawerLayout.getLayoutDirection()) & 7) == wanted) {
                return child;
            }
        }
        // Reached when no child sits on the requested side.
        return null;
    }

    public final boolean isDrawerVisible(View drawer) {
        return drawerLayout.isDrawerVisible(drawer);
    }

    public final void closeDrawer(View drawer, boolean animate) {
        drawerLayout.closeDrawer(drawer, animate);
    }

    public final void openDrawer(View drawer) {
        drawerLayout.openDrawer(drawer);
    }

    public static String gravityToString(int gravity) {
        // Only START gets a name. Any other value prints as hex, so LEFT (3) gives "3".
        return GravityCompat.START == gravity ? "START" : Integer.toHexString(gravity);
    }
}
