package unnamed;

import android.content.Context;

import java.text.DateFormat;
import androidx.recyclerview.widget.RecyclerView;

/** Holder of one operation row of the sync-queue list; the formats give the date and time of the row. */
public final class SyncOperationViewHolder extends RecyclerView.ViewHolder {
    public final MixedListAdapter adapter;
    public final ItemSyncOperationBinding binding;
    public final Context context;
    public final DateFormat dateFormat;
    public final DateFormat timeFormat;

    public SyncOperationViewHolder(MixedListAdapter adapter, ItemSyncOperationBinding binding) {
        super(binding.root);
        this.adapter = adapter;
        this.binding = binding;
        this.context = binding.root.getContext();
        this.dateFormat = android.text.format.DateFormat.getDateFormat(context);
        this.timeFormat = android.text.format.DateFormat.getTimeFormat(context);
    }
}
