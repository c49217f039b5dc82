package unnamed;

/** Outcome of PendingSyncWorker's processItem: the server refused; the row is marked failed with the reason. */
public final class TemporaryFailure {
    public final String reason;

    public TemporaryFailure(String reason) {
        this.reason = reason;
    }
}
