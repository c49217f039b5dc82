/*
 * Holds the six views of the sync summary block, so code that fills it reads fields instead of
 * searching the view tree.
 */
package unnamed;

import android.widget.LinearLayout;
import android.widget.TextView;

/** View binding of R.layout.item_sync_summary. */
public final class ItemSyncSummaryBinding {
    public final LinearLayout root;
    public final TextView failedCount;
    public final TextView pendingCount;
    public final TextView pendingHint;
    public final LinearLayout queueEmpty;
    public final TextView syncedCount;

    /**
     * Parameter order must match the fields: four TextView parameters share one type, so a swap
     * compiles but fills the wrong view.
     */
    public ItemSyncSummaryBinding(LinearLayout root, TextView failedCount, TextView pendingCount, TextView pendingHint,
                                  LinearLayout queueEmpty, TextView syncedCount) {
        this.root = root;
        this.failedCount = failedCount;
        this.pendingCount = pendingCount;
        this.pendingHint = pendingHint;
        this.queueEmpty = queueEmpty;
        this.syncedCount = syncedCount;
    }
}
