/*
 * One instance serves as the text watcher of both day fields and as the checked listener of the
 * every-day box. Each completed change asks the activity to recompute the save button's
 * visibility.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CompoundButton;

import com.eltedex.library.NotificationSettingsActivity;

/** Re-checks the save button of the notification settings after each change of an input. */
public final class SaveButtonWatcher implements TextWatcher, CompoundButton.OnCheckedChangeListener {
    public final NotificationSettingsActivity activity;

    public SaveButtonWatcher(NotificationSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only this callback reacts, once the Editable holds the new text, so the activity reads
        // the final value.
        activity.updateSaveButtonVisibility();
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        activity.updateSaveButtonVisibility();
    }
}
