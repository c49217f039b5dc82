/*
 * Saves each checkbox toggle straight into the LibrarySettings preferences, so the stored value
 * follows the checkbox with no separate save step.
 */
package unnamed;

import android.widget.CompoundButton;

import com.eltedex.library.SettingsActivity;
import android.content.Context;

/**
 * Settings checkboxes: kind 0 stores "cache_book_covers", kind 1 "book_card_background" in the
 * "LibrarySettings" preferences that SettingsActivity reads them from.
 */
public final class CompoundChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsActivity activity;
    public final int kind;

    public CompoundChangeListener(SettingsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Any kind other than 0, not only 1, selects book_card_background.
        String key = kind == 0 ? "cache_book_covers" : "book_card_background";
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after already sees the new value.
        activity.getSharedPreferences("LibrarySettings", Context.MODE_PRIVATE).edit().putBoolean(key, isChecked).apply();
    }
}
