// Shim for androidx.appcompat AlertController.AlertParams: the values that t6 hands to AlertDialog.Builder.
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public final class p6 {
    public final Context a;
    public CharSequence d;
    public CharSequence f;
    public CharSequence g;
    public DialogInterface.OnClickListener h;
    public CharSequence[] m;
    public DialogInterface.OnClickListener o;
    public View p;

    public p6(Context context) {
        this.a = context;
    }
}
