package unnamed;

/** A row of the sync-queue list for one queued operation; sending marks the one being sent now. */
public final class SyncOperationItem implements SyncListItem {
    public final Book operation;
    public final boolean sending;

    public SyncOperationItem(Book operation, boolean sending) {
        this.operation = operation;
        this.sending = sending;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof SyncOperationItem)) {
            return false;
        }
        SyncOperationItem item = (SyncOperationItem) other;
        return operation == item.operation && sending == item.sending;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(operation) * 31 + (sending ? 1 : 0);
    }
}
