package unnamed

import android.widget.LinearLayout
import android.widget.ProgressBar
import com.eltedex.library.LibraryInfoActivity
import com.eltedex.library.UserInfoActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Screen loader job started from a screen's onCreate with its progress bar and content layout:
 * mode 8 loads the library info (LibraryInfoLoader.loadInfo), mode 16 the user info
 * (UserInfoLoader.kt loadUserInfo).
 */
class CoroutineContinuation(
    private val activity: BaseLibraryActivity,
    private val progressBar: ProgressBar,
    private val layout: LinearLayout,
    completion: Continuation<*>?,
    private val mode: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (mode) {
            8 -> LibraryInfoLoader().loadInfo(activity as LibraryInfoActivity, progressBar, layout)
            16 -> loadUserInfo(activity as UserInfoActivity, progressBar, layout)
        }
    }
}
