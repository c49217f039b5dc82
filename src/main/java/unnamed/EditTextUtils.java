package unnamed;

import android.widget.EditText;

/** Text of input fields: trimmed (getTrimmedText) or as typed (textOf); never null. */
public final class EditTextUtils {
    private EditTextUtils() {
    }

    public static String textOf(EditText editText) {
        CharSequence text = editText.getText();
        return text != null ? text.toString() : "";
    }

    public static String getTrimmedText(EditText editText) {
        return textOf(editText).trim();
    }
}
