/*
 * Shows the date picker when the deadline field gains focus, so the date is picked instead of
 * typed.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import com.eltedex.library.BookInfoActivity;

/** Opens the date picker when the deadline field gets the focus. */
public final class DateFocusListener implements View.OnFocusChangeListener {
    public final BookInfoActivity activity;
    public final EditText field;

    public DateFocusListener(BookInfoActivity activity, EditText field) {
        this.activity = activity;
        this.field = field;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Losing focus also calls onFocusChange, and this check keeps that from reopening the
        // picker.
        if (hasFocus) {
            BookInfoActivity.showDatePicker(activity, field);
        }
    }
}
