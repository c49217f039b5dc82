package unnamed;

import android.view.View;
import android.view.ViewGroup;

// Shim for androidx.viewbinding ViewBindings.findChildViewById (e0): the first child view (not root itself) with the id.
public final class cg {
    private cg() {
    }

    public static View e0(View root, int id) {
        if (!(root instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = group.getChildAt(i).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
