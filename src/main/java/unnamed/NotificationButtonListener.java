package unnamed;

import android.view.View;
import kotlin.jvm.functions.Function1;

/** Button of a notification row: code 0 declines (onDelete), 1 accepts (onDecision), 2 is OK (onRead); each gets the id. */
public final class NotificationButtonListener implements View.OnClickListener {
    private final MixedListAdapter adapter;
    private final int id;
    private final int code;

    public NotificationButtonListener(MixedListAdapter adapter, int id, int code) {
        this.adapter = adapter;
        this.id = id;
        this.code = code;
    }

    @Override
    public void onClick(View view) {
        Object handler = code == 0 ? adapter.asyncDiffer : code == 1 ? adapter.secondaryHandler : adapter.primaryHandler;
        ((Function1) handler).invoke(id);
    }
}
