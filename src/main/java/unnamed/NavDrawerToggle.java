// Shim for androidx.appcompat.app.ActionBarDrawerToggle (e = syncState) and the DrawerLayout calls its toggle() makes
// (g = getDrawerLockMode, e = the drawer with a gravity, n = isDrawerVisible, c = closeDrawer, o = openDrawer, j = gravity name).
package unnamed;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.eltedex.library.R;

public final class NavDrawerToggle extends ActionBarDrawerToggle {
    public final DrawerLayout b;

    public NavDrawerToggle(Activity activity, DrawerLayout drawerLayout) {
        super(activity, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        this.b = drawerLayout;
    }

    public final void e() {
        syncState();
    }

    public final int g(int gravity) {
        return b.getDrawerLockMode(gravity);
    }

    public final View e(int gravity) {
        int wanted = GravityCompat.getAbsoluteGravity(gravity, b.getLayoutDirection()) & 7;
        for (int i = 0; i < b.getChildCount(); i++) {
            View child = b.getChildAt(i);
            int childGravity = ((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity;
            if ((GravityCompat.getAbsoluteGravity(childGravity, b.getLayoutDirection()) & 7) == wanted) {
                return child;
            }
        }
        return null;
    }

    public final boolean n(View drawer) {
        return b.isDrawerVisible(drawer);
    }

    public final void c(View drawer, boolean animate) {
        b.closeDrawer(drawer, animate);
    }

    public final void o(View drawer) {
        b.openDrawer(drawer);
    }

    public static String j(int gravity) {
        return GravityCompat.START == gravity ? "START" : Integer.toHexString(gravity);
    }
}
