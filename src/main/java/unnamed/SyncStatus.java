package unnamed;

import com.eltedex.library.R;

/** Status shown on a sync-queue row, with its label and colour. */
public enum SyncStatus {
    PENDING(R.string.sync_status_pending, 0xFFEF6C00),
    SENDING(R.string.sync_status_sending, 0xFF1565C0),
    SYNCED(R.string.sync_status_synced, 0xFF2E7D32),
    FAILED(R.string.sync_status_failed, 0xFFC62828);

    public final int labelRes;
    public final int color;

    SyncStatus(int labelRes, int color) {
        this.labelRes = labelRes;
        this.color = color;
    }
}
