package unnamed;

/** Outcome of PendingSyncWorker's processItem: not sent this time; the row stays pending. */
public final class SkippedOutcome {
    public static final SkippedOutcome INSTANCE = new SkippedOutcome();

    private SkippedOutcome() {
    }
}
