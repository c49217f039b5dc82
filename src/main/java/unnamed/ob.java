package unnamed;

import androidx.recyclerview.widget.DiffUtil;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Shim for androidx AsyncListDiffer's state (shrunk name ob), whose submitList MixedListAdapter inlines: a = update callback,
// b = config (b.d = diff executor), d = list listeners, e = submitted list, f = read-only current list, g = last generation.
public final class ob {
    // The DiffUtil.ItemCallback of the sync-queue rows: the summary row is one item, an operation row is identified by its id.
    public static final DiffUtil.ItemCallback<Object> h = new DiffUtil.ItemCallback<Object>() {
        @Override
        public boolean areItemsTheSame(Object oldItem, Object newItem) {
            if (oldItem instanceof SyncSummaryItem && newItem instanceof SyncSummaryItem) {
                return true;
            }
            return oldItem instanceof SyncOperationItem && newItem instanceof SyncOperationItem
                    && ((SyncOperationItem) oldItem).operation.id.equals(((SyncOperationItem) newItem).operation.id);
        }

        @Override
        public boolean areContentsTheSame(Object oldItem, Object newItem) {
            return oldItem.equals(newItem);
        }
    };

    public final x21 a;
    public final x21 b;
    public final List<dj0> d = new CopyOnWriteArrayList<>();
    public SyncOperationList e;
    public List f = Collections.emptyList();
    public int g;
    private List shown = Collections.emptyList();

    public ob(x21 updateCallback, x21 config) {
        this.a = updateCallback;
        this.b = config;
    }

    /** Tells the list listeners that the current list (f) changed. */
    public void a() {
        List previous = shown;
        shown = f;
        for (dj0 listener : d) {
            listener.onCurrentListChanged(previous, f);
        }
    }
}
