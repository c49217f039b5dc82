package unnamed;

import android.widget.TextView;

/** Shows a status text in the colour of its status. */
public final class SyncStatusViews {
    private SyncStatusViews() {
    }

    public static void show(TextView view, SyncStatus status, String text) {
        view.setText(text);
        view.setTextColor(status.color);
    }
}
