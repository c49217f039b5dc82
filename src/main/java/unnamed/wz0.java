package unnamed;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

// Shim for androidx RecyclerView.Adapter (shrunk name wz0): a() getItemCount, c(int) getItemViewType, d() onBindViewHolder, e() onCreateViewHolder.
public abstract class wz0 extends RecyclerView.Adapter<u01> {
    // State restoration policy as R8 stores it: ordinal + 1 (1 ALLOW, 2 PREVENT_WHEN_EMPTY, 3 PREVENT); a.g() applies it.
    public int c = 1;

    // The adapter's observable (mObservable).
    public final Notifier a = new Notifier();

    public abstract int a();

    public int c(int position) {
        return 0;
    }

    public abstract void d(u01 holder, int position);

    public abstract u01 e(ViewGroup parent, int viewType);

    @Override
    public final int getItemCount() {
        return a();
    }

    @Override
    public final int getItemViewType(int position) {
        return c(position);
    }

    @Override
    public final void onBindViewHolder(u01 holder, int position) {
        d(holder, position);
    }

    @Override
    public final u01 onCreateViewHolder(ViewGroup parent, int viewType) {
        return e(parent, viewType);
    }

    /** b() = notifyDataSetChanged, f() = notifyItemRangeRemoved, g() = setStateRestorationPolicy(c). */
    public final class Notifier {
        public void b() {
            notifyDataSetChanged();
        }

        public void f(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart, itemCount);
        }

        public void g() {
            setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.values()[c - 1]);
        }
    }
}
