/*
 * Holds the three counts of the sync-queue list's summary row and compares them by value, so two
 * summaries with equal counts are equal and hash alike.
 */
package unnamed;

/** The first row of the sync-queue list: how many operations are pending, failed and synced. */
public final class SyncSummaryItem implements SyncListItem {
    public final int pendingCount;
    public final int failedCount;
    public final int syncedCount;

    public SyncSummaryItem(int pendingCount, int failedCount, int syncedCount) {
        this.pendingCount = pendingCount;
        this.failedCount = failedCount;
        this.syncedCount = syncedCount;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof SyncSummaryItem)) {
            return false;
        }
        SyncSummaryItem item = (SyncSummaryItem) other;
        return pendingCount == item.pendingCount && failedCount == item.failedCount && syncedCount == item.syncedCount;
    }

    @Override
    public int hashCode() {
        // Example: counts 2, 1 and 5 give (2 * 31 + 1) * 31 + 5 = 63 * 31 + 5 = 1958.
        return (pendingCount * 31 + failedCount) * 31 + syncedCount;
    }
}
