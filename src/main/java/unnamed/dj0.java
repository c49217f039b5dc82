package unnamed;

import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

// Shim for androidx ListAdapter's AsyncListDiffer.ListListener (shrunk name dj0): hands list changes on to the adapter.
public final class dj0 implements AsyncListDiffer.ListListener<Object> {
    public final RecyclerView.Adapter<?> adapter;

    public dj0(RecyclerView.Adapter<?> adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onCurrentListChanged(List<Object> previousList, List<Object> currentList) {
        // ListAdapter.onCurrentListChanged does nothing by default; the rows were already dispatched by the differ.
    }
}
