package unnamed

import android.content.DialogInterface
import com.eltedex.library.SettingsActivity
import kotlinx.coroutines.launch

/**
 * The settings dialogs' answers, by code: 0 delete the account, 1 choose the librarian to hand the
 * library to, 2 delete the library (SettingsActions), 3 clear the cover cache, 4 the chosen text
 * size (its index is [which]).
 */
class DialogActionListener(private val activity: SettingsActivity, private val code: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (code) {
            0 -> activity.scope.launch { SettingsActions(activity).deleteAccount() }
            1 -> activity.scope.launch { SettingsActions(activity).selectLibrarian() }
            2 -> activity.scope.launch { SettingsActions(activity).deleteLibrary() }
            3 -> activity.scope.launch {
                CoverCache(activity).clear()
                activity.showMessage("Кэш обложек очищен")
            }
            else -> {
                dialog?.dismiss()
                AppUtils.setFontSizeIndex(activity, which)
                activity.recreate()
            }
        }
    }
}
