package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/** Hands on to androidx.appcompat AlertDialog.Builder; the fields set on params are applied when the dialog is created. */
public class AlertDialogBuilder extends AlertDialog.Builder {
    public final AlertParams params = new AlertParams();

    public AlertDialogBuilder(Context context) {
        super(context);
    }

    @Override
    public AlertDialog create() {
        if (params.title != null) {
            setTitle(params.title);
        }
        if (params.message != null) {
            setMessage(params.message);
        }
        if (params.view != null) {
            setView(params.view);
        }
        if (params.items != null) {
            DialogInterface.OnClickListener listener =
                    params.itemClickListener != null ? params.itemClickListener : params.onItemClick;
            if (params.singleChoice) {
                setSingleChoiceItems(params.items, params.checkedItem, listener);
            } else {
                setItems(params.items, listener);
            }
        }
        return super.create();
    }
}
