package unnamed;

import android.view.View;
import android.view.ViewGroup;

// What androidx.viewbinding ViewBindings.findChildViewById does (that library is not in the registry): the first child view (not root itself) with the id.
public final class ViewBindings {
    private ViewBindings() {
    }

    public static View findChildViewById(View root, int id) {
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
