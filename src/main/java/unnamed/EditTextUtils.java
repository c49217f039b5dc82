package unnamed;

import android.widget.EditText;

/** Text of input fields: trimmed (getTrimmedText, j) or as typed (textOf); never null. */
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

    public static String j(EditText editText) {
        return getTrimmedText(editText);
    }

    public static String appendAndBuild(StringBuilder builder, Object value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }
}
