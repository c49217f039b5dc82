/*
 * Handles the deadline dialog's confirm button, reading a recipient and a cancelled flag that
 * other dialog code fills through shared holders.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

import com.eltedex.library.BookInfoActivity;

/** "Ок" of the deadline dialog: keeps the date and, unless the recipient dialog was cancelled, issues the book. */
public final class DateConfirmListener implements DialogInterface.OnClickListener {
    public final FlagHolder cancelled;
    public final BookInfoActivity activity;
    public final ValueHolder deadline;
    public final EditText field;
    public final ValueHolder recipient;

    public DateConfirmListener(FlagHolder cancelled, BookInfoActivity activity, ValueHolder deadline, EditText field,
            ValueHolder recipient) {
        this.cancelled = cancelled;
        this.activity = activity;
        this.deadline = deadline;
        this.field = field;
        this.recipient = recipient;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The deadline is stored even when issuing is skipped, so the holder keeps the last typed
        // date.
        deadline.value = field.getText().toString().trim();
        if (!cancelled.value) {
            // recipient.value must be a String or null here, because it is cast before the call.
            activity.startIssue((String) recipient.value, (String) deadline.value);
        }
    }
}
