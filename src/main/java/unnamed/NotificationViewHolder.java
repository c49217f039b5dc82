/*
 * Holds the views of one notification row, looked up once when the holder is created. It also
 * makes action buttons, each styled through its own theme wrapper and wired to its click listener.
 */
package unnamed;

import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltedex.library.R;
import com.google.android.material.button.MaterialButton;
import androidx.recyclerview.widget.RecyclerView;

/** Holder of an item_notification row. */
public final class NotificationViewHolder extends RecyclerView.ViewHolder {
    public final MixedListAdapter adapter;
    public final TextView titleView;
    public final TextView textView;
    public final TextView authorView;
    public final View accentView;
    /**
     * Typed as ViewGroup so that buttons from createActionButton can be added to it.
     */
    public final ViewGroup actionsView;

    public NotificationViewHolder(MixedListAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        this.titleView = view.findViewById(R.id.notification_title);
        this.textView = view.findViewById(R.id.notification_text);
        this.authorView = view.findViewById(R.id.notification_author);
        this.accentView = view.findViewById(R.id.notification_accent);
        this.actionsView = view.findViewById(R.id.notification_actions);
    }

    /** A button in the given Material button style with the text and click listener. */
    public final MaterialButton createActionButton(int textRes, int styleRes, View.OnClickListener listener) {
        // The style reaches the button through a ContextThemeWrapper because the one-argument
        // constructor takes no style.
        MaterialButton button = new MaterialButton(new ContextThemeWrapper(itemView.getContext(), styleRes));
        button.setText(textRes);
        button.setOnClickListener(listener);
        return button;
    }
}
