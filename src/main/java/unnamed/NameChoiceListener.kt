package unnamed

import android.content.DialogInterface
import com.eltedex.library.SettingsActivity
import kotlinx.coroutines.launch

/**
 * The librarian list of "hand the library over": the chosen name gets the library
 * (SettingsActions.transferLibrary).
 */
class NameChoiceListener(
    private val activity: SettingsActivity,
    private val names: Array<String>,
    private val kind: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.scope.launch { SettingsActions(activity).transferLibrary(names[which]) }
    }
}
