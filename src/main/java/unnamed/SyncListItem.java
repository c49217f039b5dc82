package unnamed;

/** A row of the sync-queue list: the summary (SyncSummaryItem) or one queued operation (SyncOperationItem). */
public interface SyncListItem {
}
