package unnamed;

import android.content.DialogInterface;

import com.eltedex.library.BookInfoActivity;

/** "Удалить" of the delete dialog: deletes the book on the server (BackgroundTask state 6). */
public final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final BookInfoActivity activity;
    public final int kind;

    public DeleteConfirmListener(BookInfoActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CoroutineLauncher.x(activity.scope, null, null, new BackgroundTask(activity, 6), 3);
    }
}
