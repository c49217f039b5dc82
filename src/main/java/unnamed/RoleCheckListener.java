package unnamed;

import android.view.View;
import android.widget.CompoundButton;

import com.eltedex.library.R;
import com.eltedex.library.RegActivity;

/**
 * The role checkbox of registration: an owner (checked) gives a library name and description, so
 * those fields show only while it is checked.
 */
public final class RoleCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final RegActivity activity;
    public final int kind;

    public RoleCheckListener(RegActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        int visibility = isChecked ? View.VISIBLE : View.GONE;
        activity.findViewById(R.id.library_name_edit).setVisibility(visibility);
        activity.findViewById(R.id.library_description_edit).setVisibility(visibility);
    }
}
