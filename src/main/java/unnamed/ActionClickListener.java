package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eltedex.library.BookInfoActivity;

/**
 * Click listener of a view on a screen; kind picks the action, target is the screen.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final View view;

    public ActionClickListener(Object target, View view, int kind) {
        this.kind = kind;
        this.target = target;
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                // AboutActivity's card line: its text goes to the clipboard.
                Context context = (Context) target;
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("card", ((TextView) view).getText()));
                Toast.makeText(context, "Скопировано", Toast.LENGTH_SHORT).show();
                break;
            }
            default: {
                // BookInfoActivity's deadline field opens the date picker.
                BookInfoActivity.showDatePicker((BookInfoActivity) target, (EditText) view);
                break;
            }
        }
    }
}
