/*
 * On the dialog button, reads the condition selected in the spinner and hands its id to the
 * activity's return flow.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.Spinner;

import com.eltedex.library.BookInfoActivity;

/** "Сохранить и вернуть": saves the chosen condition, then returns the book. */
public final class SaveStatusListener implements DialogInterface.OnClickListener {
    public final StatusAdapter adapter;
    public final Spinner spinner;
    public final BookInfoActivity activity;
    public final int kind;

    public SaveStatusListener(StatusAdapter adapter, Spinner spinner, BookInfoActivity activity, int kind) {
        this.adapter = adapter;
        this.spinner = spinner;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int position = spinner.getSelectedItemPosition();
        // The range check covers INVALID_POSITION (-1), when nothing is selected, and any position
        // past the adapter's end. Both give null.
        Object item = position >= 0 && position < adapter.getCount() ? adapter.getItem(position) : null;
        // An entry that is not an IdItem also yields null, so startReturn gets null instead of an
        // id.
        activity.startReturn(item instanceof IdItem ? ((IdItem) item).id : null);
    }
}
