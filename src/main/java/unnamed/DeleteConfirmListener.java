/*
 * Starts the server delete as a coroutine on the activity's scope when the delete dialog is
 * confirmed.
 */
package unnamed;

import android.content.DialogInterface;

import com.eltedex.library.BookInfoActivity;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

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
        // Each click launches a separate BackgroundTask job on activity.scope, so cancelling that
        // scope cancels a delete still running.
        BuildersKt.launch(activity.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new BackgroundTask(activity, 6));
    }
}
