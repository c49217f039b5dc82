package unnamed;

import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.DiffUtil;

import java.util.Collections;

// Shim for androidx AsyncListDiffer's background diff (shrunk name mb): diffs the old and new rows off the main thread,
// then on the main thread commits the new list unless a newer one was submitted meanwhile.
public final class mb implements Runnable {
    private final ob differ;
    private final SyncOperationList oldList;
    private final SyncOperationList newList;
    private final int generation;

    public mb(ob differ, SyncOperationList oldList, SyncOperationList newList, int generation) {
        this.differ = differ;
        this.oldList = oldList;
        this.newList = newList;
        this.generation = generation;
    }

    @Override
    public void run() {
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldList.size();
            }

            @Override
            public int getNewListSize() {
                return newList.size();
            }

            @Override
            public boolean areItemsTheSame(int oldPosition, int newPosition) {
                return ob.h.areItemsTheSame(oldList.get(oldPosition), newList.get(newPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldPosition, int newPosition) {
                return ob.h.areContentsTheSame(oldList.get(oldPosition), newList.get(newPosition));
            }
        });
        new Handler(Looper.getMainLooper()).post(() -> {
            if (differ.g == generation) {
                differ.e = newList;
                differ.f = Collections.unmodifiableList(newList);
                result.dispatchUpdatesTo(differ.a);
                differ.a();
            }
        });
    }
}
