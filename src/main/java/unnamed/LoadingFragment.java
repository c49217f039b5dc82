/*
 * Builds a dialog holding a centred spinner that back presses and outside taps cannot close.
 * Callers check isShowing before showing it and close it with hide, choosing whether state loss is
 * allowed.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/** The "loading" dialog: a progress spinner the user cannot dismiss. */
public class LoadingFragment extends DialogFragment {

    public LoadingFragment() {
        // DialogFragment is recreated through this no-argument constructor, so the flag holds
        // after a configuration change too.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(requireContext());
        ProgressBar progressBar = new ProgressBar(requireContext());
        // Converts 24 dp to pixels. At density 2.0 this gives 48 px of padding on each side.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        frame.setPadding(padding, padding, padding, padding);
        frame.addView(progressBar, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return new AlertDialog.Builder(requireContext()).setView(frame).create();
    }

    public boolean isShowing() {
        return isAdded();
    }

    public void hide(boolean allowStateLoss, boolean fromOnDismiss) {
        if (allowStateLoss) {
            // Allows dismissal after onSaveInstanceState, where dismiss() would throw.
            dismissAllowingStateLoss();
        } else {
            dismiss();
        }
    }
}
