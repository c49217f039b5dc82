/*
 * When the button is pressed, stores the trimmed text of the dialog field in the shared holder.
 * Any code holding the same ValueHolder then sees the name.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

/** "Ок" of the recipient dialog: keeps the typed name for the issue. */
public final class RecipientConfirmListener implements DialogInterface.OnClickListener {
    public final ValueHolder recipient;
    public final int kind;
    public final EditText field;

    public RecipientConfirmListener(ValueHolder recipient, int kind, EditText field) {
        this.recipient = recipient;
        this.kind = kind;
        this.field = field;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Trimming drops surrounding spaces, so "  abc " becomes "abc". An all-space entry stores
        // "".
        recipient.value = field.getText().toString().trim();
    }
}
