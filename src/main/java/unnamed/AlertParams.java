package unnamed;

import android.content.DialogInterface;
import android.view.View;

/**
 * Hands on to androidx.appcompat AlertController.AlertParams: what AlertDialogBuilder/AlertBuilder
 * apply to the dialog when it is created.
 */
public final class AlertParams {
    public CharSequence title;
    public CharSequence message;
    public View view;
    public CharSequence[] items;
    public DialogInterface.OnClickListener itemClickListener;
    public DialogInterface.OnClickListener onItemClick;
    public int checkedItem = -1;
    public boolean singleChoice;
}
