package unnamed

import android.util.Log
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.eltedex.library.LibraryInfoActivity
import com.eltedex.library.R
import java.util.concurrent.atomic.AtomicInteger

class LibraryInfoLoader {
    // Collects one source into the shared channel; the last source to finish closes the channel
    suspend fun loadSources(
        probes: Array<WrappedFlow>,
        index: Int,
        remaining: AtomicInteger,
        results: Channel
    ) {
        try {
            probes[index].collect(IndexedCollector(results, index))
        } finally {
            // finally also runs on failure or cancellation, so every source decrements once; only
            // the decrement reaching zero closes the channel, so it closes exactly once.
            if (remaining.decrementAndGet() == 0) results.close(null)
        }
    }

    suspend fun loadInfo(activity: LibraryInfoActivity, progressBar: ProgressBar, linearLayout: LinearLayout){
        try {
            val info = LibraryHost.fetchJson(
                activity,
                HttpClients.request(activity.getString(R.string.host) + "/users/info")
            )
            val roleUser = info.getString("role")
            // Only users with the required role who are not hired skip the second request.
            val haveLibrary = roleUser == activity.requiredRole && !info.getBoolean("is_hired")
            // Runs before the branch, so the role is passed to the UI whichever path follows.
            withContext(DispatcherIo.dispatcher, UiUpdateTask(activity, roleUser, null, 11))
            if (haveLibrary) {
                withContext(DispatcherIo.dispatcher, ProgressUpdateTask(progressBar, activity, null, 0))
            } else {
                val libraryInfo = LibraryHost.fetchJson(
                    activity,
                    HttpClients.request(activity.getString(R.string.host) + "/library/info")
                )
                withContext(
                    DispatcherIo.dispatcher,
                    InfoDisplayTask(activity, libraryInfo, progressBar, linearLayout, null, 3)
                )
            }
        } catch (e: Exception) {
            Log.e("LibraryInfo", "Error: $e")
            withContext(DispatcherIo.dispatcher, ProgressUpdateTask(progressBar, activity, null, 1))
        }
    }
}
