package unnamed

import android.content.DialogInterface
import com.eltedex.library.ShelvesActivity
import com.eltedex.library.UserInfoActivity
import kotlinx.coroutines.launch

/**
 * Confirm button of a yes/no dialog: kind 1 deletes the place shown by ShelvesActivity, kind 2
 * resigns the user from the library (UserInfoActivity; BackgroundTask state 23 posts /users/dismiss).
 */
class DialogClickListener(private val owner: Any, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            1 -> {
                val activity = owner as ShelvesActivity
                activity.scope.launch { activity.deletePlace() }
            }
            2 -> {
                val activity = owner as UserInfoActivity
                activity.showLoadingFragment()
                activity.scope.launch { BackgroundTask(activity, 23).invoke(this) }
            }
        }
    }
}
