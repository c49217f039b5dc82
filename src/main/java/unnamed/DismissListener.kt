package unnamed

import android.content.DialogInterface

/** "Cancel"/"OK" button of a dialog: only closes it (the number tells the call sites apart). */
class DismissListener(@Suppress("unused") private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
