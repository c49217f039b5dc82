package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.eltedex.library.SyncQueueActivity;

/**
 * Buttons of the "Не всё синхронизировалось" dialog (LibraryCoroutine label 3): kind 0 opens the
 * queue of operations (sync_open_queue), kind 1 ("Повторить") sends the failed operations again.
 */
public final class SyncRetryAction implements DialogInterface.OnClickListener {
    private final BaseLibraryActivity activity;
    private final int kind;

    public SyncRetryAction(BaseLibraryActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (kind == 0) {
            activity.startActivity(new Intent(activity, SyncQueueActivity.class));
        } else {
            LibraryBookOperations.retryFailed(activity, null);
        }
    }
}
