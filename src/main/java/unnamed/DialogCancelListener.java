/*
 * Passes a dialog cancel on to the owner. It hands over the owner's e0 dialog rather than the
 * interface it received, and does nothing while e0 is null.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final av owner;

    public DialogCancelListener(av owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        av owner = this.owner;
        Dialog dialog = owner.e0;
        if (dialog != null) {
            owner.onCancel(dialog);
        }
    }
}
