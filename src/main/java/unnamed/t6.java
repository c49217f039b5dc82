// Shim for androidx.appcompat.app.AlertDialog.Builder: b = its params, k/j = positive/negative button, l = show.
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public final class t6 {
    public final Object b;
    private CharSequence negativeText;
    private DialogInterface.OnClickListener negativeListener;

    public t6(Context context) {
        this.b = new p6(context);
    }

    public final void k(CharSequence text, DialogInterface.OnClickListener listener) {
        p6 params = (p6) b;
        params.g = text;
        params.h = listener;
    }

    public final void j(CharSequence text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
    }

    public final AlertDialog l() {
        p6 params = (p6) b;
        AlertDialog.Builder builder = new AlertDialog.Builder(params.a);
        if (params.d != null) builder.setTitle(params.d);
        if (params.f != null) builder.setMessage(params.f);
        if (params.p != null) builder.setView(params.p);
        if (params.m != null) builder.setItems(params.m, params.o);
        if (params.g != null) builder.setPositiveButton(params.g, params.h);
        if (negativeText != null) builder.setNegativeButton(negativeText, negativeListener);
        return builder.show();
    }
}
