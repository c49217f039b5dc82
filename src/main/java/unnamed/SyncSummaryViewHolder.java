package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/** Holder of the summary row of the sync-queue list. */
public final class SyncSummaryViewHolder extends RecyclerView.ViewHolder {
    public final ItemSyncSummaryBinding binding;

    public SyncSummaryViewHolder(ItemSyncSummaryBinding binding) {
        super(binding.root);
        this.binding = binding;
    }
}
