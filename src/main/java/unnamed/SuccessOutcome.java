package unnamed;

/** Outcome of PendingSyncWorker's processItem: the operation reached the server; its row goes. */
public final class SuccessOutcome {
    public static final SuccessOutcome INSTANCE = new SuccessOutcome();

    private SuccessOutcome() {
    }
}
