package unnamed;

/** Outcome of PendingSyncWorker's processItem: the operation can never be sent; its row and cover go. */
public final class PermanentFailure {
    public final String reason;

    public PermanentFailure(String reason) {
        this.reason = reason;
    }
}
