package unnamed;

import android.view.View;

/** Button of a notification row: code 0 declines (onDelete), 1 accepts (onDecision), 2 is OK (onRead); each gets the id. */
public final class vr0 implements View.OnClickListener {
    private final MixedListAdapter adapter;
    private final int id;
    private final int code;

    public vr0(MixedListAdapter adapter, int id, int code) {
        this.adapter = adapter;
        this.id = id;
        this.code = code;
    }

    @Override
    public void onClick(View view) {
        Object handler = code == 0 ? adapter.asyncDiffer : code == 1 ? adapter.secondaryHandler : adapter.primaryHandler;
        ((rr0) handler).invoke(id);
    }
}
