package unnamed;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Locale;

/** Writes the picked date into the field as yyyy-MM-dd (the month of the picker is zero-based). */
public final class DatePickerListener implements DatePickerDialog.OnDateSetListener {
    public final EditText field;

    public DatePickerListener(EditText field) {
        this.field = field;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        field.setText(String.format(Locale.ROOT, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
    }
}
