package unnamed

import android.content.DialogInterface
import android.widget.EditText
import com.eltedex.library.SettingsActivity
import kotlinx.coroutines.launch

/**
 * "Ок" of the offer dialog: sends the job offer to the typed nickname
 * (ActivityActionCoroutine mode 1, POST /notifications/offer).
 */
class HireConfirmListener(
    private val activity: SettingsActivity,
    private val editText: EditText,
    private val kind: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val recipient = editText.text.toString().trim()
        activity.scope.launch { ActivityActionCoroutine(recipient, activity).invoke(this) }
    }
}
