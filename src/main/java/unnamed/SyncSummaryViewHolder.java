package unnamed;

/** Holder of the summary row of the sync-queue list. */
public final class SyncSummaryViewHolder extends u01 {
    public final ItemSyncSummaryBinding binding;

    public SyncSummaryViewHolder(ItemSyncSummaryBinding binding) {
        super(binding.root);
        this.binding = binding;
    }
}
