package unnamed

import android.widget.Button
import com.eltedex.library.LibraryInfoActivity
import com.eltedex.library.R
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * UI steps of createLibrary (CreateLibrary.kt), run on Main: kind 1 tells the user the library
 * could not be created, kind 2 enables the create button again.
 */
class CoverLoadAction(
    private val target: Any,
    completion: Continuation<*>?,
    private val kind: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            1 -> {
                val activity = target as LibraryInfoActivity
                activity.showMessage(activity.getString(R.string.library_creation_failed))
            }
            else -> (target as Button).isEnabled = true
        }
    }
}
