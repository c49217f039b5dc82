package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.work.ExistingWorkPolicy;

/**
 * Buttons of the "Не всё синхронизировалось" dialog (LibraryCoroutine label 3): kind 0 opens the
 * queue of operations (sync_open_queue), kind 1 ("Повторить") starts the pending-sync work again.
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
            // The queue screen is named, not linked: this tree has no SyncQueueActivity yet.
            activity.startActivity(new Intent().setClassName(activity, "com.eltedex.library.SyncQueueActivity"));
        } else {
            LibraryBookOperations.enqueuePendingSync(activity, ExistingWorkPolicy.REPLACE);
        }
    }
}
