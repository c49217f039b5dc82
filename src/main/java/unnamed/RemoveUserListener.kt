package unnamed

import android.util.Log
import android.view.View
import com.eltedex.library.ListActivity
import com.eltedex.library.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * "Уволить" of a librarians row (LibraryCoroutine label 12): DELETE /librarians/{nickname}, then
 * the list is loaded again (ActivityDataJob kind 3), so the fired librarian's row goes away.
 */
class RemoveUserListener(
    private val activity: ListActivity,
    private val nickname: String,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        activity.scope.launch {
            try {
                BaseLibraryActivity.parseResponse(
                    activity,
                    HttpClientHolder.delete(activity.getString(R.string.host) + "/librarians/" + nickname)
                )
                @Suppress("UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS") // ActivityDataJob is a SuspendLambda
                activity.scope.launch(Dispatchers.Main, block = ActivityDataJob(activity, null, 3) as suspend CoroutineScope.() -> Unit)
            } catch (e: Exception) {
                activity.showMessage("Что-то пошло не так!")
                Log.e("removeLibrarian", e.toString())
            }
        }
    }
}
