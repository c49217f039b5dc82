// Shim for androidx.appcompat.app.AlertDialog.Builder whose params (AlertParams) are set as fields before show().
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class AlertBuilder extends AlertDialog.Builder {
    public final Object params = new AlertParams();

    public AlertBuilder(Context context) {
        super(context);
    }

    @Override
    public AlertDialog create() {
        AlertParams p = (AlertParams) params;
        if (p.title != null) setTitle(p.title);
        if (p.message != null) setMessage(p.message);
        if (p.view != null) setView(p.view);
        if (p.items != null) {
            DialogInterface.OnClickListener listener = p.itemClickListener != null ? p.itemClickListener : p.onItemClick;
            if (p.singleChoice) setSingleChoiceItems(p.items, p.checkedItem, listener);
            else setItems(p.items, listener);
        }
        return super.create();
    }
}
