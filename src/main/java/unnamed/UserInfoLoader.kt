package unnamed

import android.util.Log
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.eltedex.library.R
import com.eltedex.library.UserInfoActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The profile load (CoroutineContinuation mode 16): GET /users/info, shown on Main by
 * RemoteSyncCoroutine kind 3; a failure runs LibraryCoroutine 19 (progress bar off, message).
 */
suspend fun loadUserInfo(activity: UserInfoActivity, progressBar: ProgressBar, layout: LinearLayout) {
    try {
        val info = BaseLibraryActivity.parseResponse(activity, HttpClientHolder.get(activity.getString(R.string.host) + "/users/info"))
        @Suppress("UNCHECKED_CAST")
        val display = RemoteSyncCoroutine(activity, info, progressBar, layout, null, 3) as suspend CoroutineScope.() -> Any?
        withContext(Dispatchers.Main, display)
    } catch (e: Exception) {
        Log.e("UserInfo", "load error: $e")
        withContext(Dispatchers.Main, ScreenTask(progressBar, activity, null, 19))
    }
}
