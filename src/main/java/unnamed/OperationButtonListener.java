package unnamed;

import android.view.View;

/** Button of a sync-queue row: code 0 edits, 1 retries, 2 cancels the operation (the adapter's three callbacks). */
public final class OperationButtonListener implements View.OnClickListener {
    private final MixedListAdapter adapter;
    private final Book book;
    private final int code;

    public OperationButtonListener(MixedListAdapter adapter, Book book, int code) {
        this.adapter = adapter;
        this.book = book;
        this.code = code;
    }

    @Override
    public void onClick(View view) {
        Object handler = code == 0 ? adapter.primaryHandler : code == 1 ? adapter.secondaryHandler : adapter.items;
        ((OperationAction) handler).invoke(book);
    }
}
