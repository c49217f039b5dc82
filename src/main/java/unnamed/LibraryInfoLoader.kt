/*
 * Decides what the library info screen shows and switches to the Main dispatcher to change the
 * views. loadInfo first fetches the user's info. If the role matches and the user is not hired, it
 * only runs ProgressUpdateTask. Otherwise it also fetches the library info and hands it to
 * RemoteSyncCoroutine together with the progress bar and layout. Each network call and each reply
 * parse runs inside the try block. Any exception is logged and leads to ScreenTask on Main. View
 * work stays inside the withContext blocks, while the requests themselves run in the caller's
 * context.
 */
package unnamed

import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.eltedex.library.LibraryInfoActivity
import com.eltedex.library.R
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LibraryInfoLoader {
    suspend fun loadInfo(activity: LibraryInfoActivity, progressBar: ProgressBar, linearLayout: LinearLayout){
        try {
            val info = BaseLibraryActivity.parseResponse(
                activity,
                HttpClientHolder.get(activity.getString(R.string.host) + "/users/info")
            )
            val roleUser = info.getString("role")
            // A matching role with is_hired true gives false, so that user falls through to the
            // library info request.
            val haveLibrary = roleUser == activity.requiredRole && !info.getBoolean("is_hired")
            if (haveLibrary) {
                // Kind 0 makes ProgressUpdateTask show the create block as well as hiding the
                // progress bar.
                withContext(Dispatchers.Main, ProgressUpdateTask(progressBar, activity, null, 0))
            } else {
                // This second request is made only when the first reply did not select the create
                // block.
                val libraryInfo = BaseLibraryActivity.parseResponse(
                    activity,
                    HttpClientHolder.get(activity.getString(R.string.host) + "/library/info")
                )
                withContext(
                    Dispatchers.Main,
                    RemoteSyncCoroutine(activity, libraryInfo, progressBar, linearLayout, null, 2) as suspend CoroutineScope.() -> Any?
                )
            }
        } catch (e: Exception) {
            // Failures from either request, from parsing, or from a missing "role" or "is_hired"
            // key all end up here.
            Log.e("LibraryInfo", "Error: $e")
            withContext(Dispatchers.Main, ScreenTask(progressBar, activity, null, 20))
        }
    }
}

/**
 * The library screen of a librarian who is not hired (no library to show), on Main: the progress
 * bar goes and the "create a library" block shows.
 */
class ProgressUpdateTask(
    private val progressBar: ProgressBar,
    private val activity: LibraryInfoActivity,
    completion: Continuation<*>?,
    private val kind: Int
) : suspend (CoroutineScope) -> Unit {
    /**
     * Any kind other than 0 only hides the progress bar.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        progressBar.visibility = View.GONE
        if (kind == 0) activity.findViewById<View>(R.id.library_create_block).visibility = View.VISIBLE
    }
}
