package unnamed;

import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;

// Shim for two merged androidx recyclerview helpers (shrunk name x21): kind 5 = AdapterListUpdateCallback
// (d = onRemoved, n = onInserted), kind 6 = AsyncDifferConfig whose field d is the background diff executor.
public final class x21 implements ListUpdateCallback {
    public final int kind;
    public final Object d;

    public x21(int kind, Object target) {
        this.kind = kind;
        this.d = target;
    }

    private RecyclerView.Adapter<?> adapter() {
        return (RecyclerView.Adapter<?>) d;
    }

    public void d(int position, int count) {
        onRemoved(position, count);
    }

    public void n(int position, int count) {
        onInserted(position, count);
    }

    @Override
    public void onInserted(int position, int count) {
        adapter().notifyItemRangeInserted(position, count);
    }

    @Override
    public void onRemoved(int position, int count) {
        adapter().notifyItemRangeRemoved(position, count);
    }

    @Override
    public void onMoved(int fromPosition, int toPosition) {
        adapter().notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onChanged(int position, int count, Object payload) {
        adapter().notifyItemRangeChanged(position, count, payload);
    }
}
