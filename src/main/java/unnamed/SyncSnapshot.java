package unnamed;

import java.util.List;

/** What the sync-queue list shows: the account's queued operations and the id of the one being sent (or null). */
public final class SyncSnapshot {
    public final List<Book> operations;
    public final String sendingOperationId;

    public SyncSnapshot(List<Book> operations, String sendingOperationId) {
        this.operations = operations;
        this.sendingOperationId = sendingOperationId;
    }
}
