package unnamed;

import android.content.Context;

/**
 * State of the pending-sync worker: the lock and flag that let one run send the queue at a time
 * (MainActivity shows the flag as the sync progress item), and the steps it hands on to
 * LibraryBookOperations.
 */
public final class SyncState {
    public static final Object lock = new Object();

    // True while a PendingSyncWorker run sends the queue; changed only under lock.
    public static volatile boolean running;

    private SyncState() {
    }

    /** Syncing needs the active account and its token, as sending an operation does. */
    public static boolean canSync(Context context) {
        return LibraryBookOperations.getCredentials(context) != null;
    }

    public static void broadcast(Context context, String action) {
        LibraryBookOperations.sendBroadcastAction(context, action);
    }

    /**
     * Sends one queued operation and tells the worker what to do with its row: sent (with or
     * without a warning) → SuccessOutcome, rejected → TemporaryFailure with the message (the row
     * is marked failed), not sent (offline, no answer) → SkippedOutcome (the row stays pending).
     */
    public static Object processItem(Context context, Book item) {
        Credentials credentials = LibraryBookOperations.getCredentials(context);
        if (credentials == null) {
            return SkippedOutcome.INSTANCE;
        }
        OperationResult result = LibraryBookOperations.sendOperation(context, item, credentials);
        if (result instanceof ErrorResult) {
            return new TemporaryFailure(((ErrorResult) result).message);
        }
        if (result.equals(SuccessResult.INSTANCE)) {
            return SkippedOutcome.INSTANCE;
        }
        return SuccessOutcome.INSTANCE;
    }
}
