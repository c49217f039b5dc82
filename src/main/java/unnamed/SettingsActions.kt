/*
 * Runs the settings screen's server calls: deleting the account, deleting the library, listing
 * librarians and transferring the library. Each call goes to a path under the host resource,
 * passes the reply through BaseLibraryActivity.parseResponse, and only then changes the screen or
 * the stored role. Any exception is logged under the action's own tag and shown as one generic
 * message, so a failed call leaves the saved session as it was.
 */
package unnamed

import android.util.Log
import android.view.View
import com.eltedex.library.MainActivity
import com.eltedex.library.R
import com.eltedex.library.SettingsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody

class SettingsActions(private val activity: SettingsActivity) {

    suspend fun deleteAccount() {
        try {
            val resp = HttpClientHolder.request(
                activity.getString(R.string.host) + "/users",
                null,
                null,
                null
            )
            // An exception from the request or parseResponse skips the logout below.
            BaseLibraryActivity.parseResponse(activity, resp)
            activity.log_out(View(activity))
        } catch (e: Exception) {
            activity.showMessage("Что-то пошло не так!")
            Log.e("delAccount", e.toString())
        }
    }

    suspend fun deleteLibrary() {
        // The role is read before the request, so what is saved afterwards is the value the
        // activity held when the call began.
        val role = activity.role
        try {
            val resp = HttpClientHolder.request(
                activity.getString(R.string.host) + "/library",
                null,
                null,
                null
            )
            BaseLibraryActivity.parseResponse(activity, resp)
            val prefs = SessionStore.preferences(activity).edit()
            prefs.putString("role", role)
            prefs.apply()
            // The same role goes to the saved preferences and to MainActivity.userRole, keeping
            // the stored session and the in-memory value alike.
            MainActivity.userRole = role
            activity.showMessage("Библиотека удалена!")
            activity.finish()
        } catch (e: Exception) {
            activity.showMessage("Что-то пошло не так!")
            Log.e("delLibrary", e.toString())
        }
    }

    suspend fun selectLibrarian() {
        try {
            val resp = HttpClientHolder.get(
                activity.getString(R.string.host) + "/librarians"
            )
            val json = BaseLibraryActivity.parseResponse(activity, resp)
            // A reply without a data array throws JSONException and ends in the generic message.
            val data = json.getJSONArray("data")

            // The list is shown on the main thread
            withContext(Dispatchers.Main) {
                activity.showLibrarians(data)
            }
        } catch (e: Exception) {
            activity.showMessage("Что-то пошло не так!")
            Log.e("selectLibrarian", e.toString())
        }
    }

    /**
     * Hands the library to the chosen librarian (POST /library/transfer); the owner then is a
     * librarian, as the confirm dialog says.
     */
    suspend fun transferLibrary(nickname: String) {
        try {
            val form = FormBody.Builder().add("nickname", nickname).build()
            val resp = HttpClientHolder.postForm(activity.getString(R.string.host) + "/library/transfer", form)
            BaseLibraryActivity.parseResponse(activity, resp)
            val prefs = SessionStore.preferences(activity).edit()
            // Unlike deleteLibrary, the role is read here after the transfer request returns.
            prefs.putString("role", activity.role)
            prefs.apply()
            MainActivity.userRole = activity.role
            activity.showMessage("Библиотека передана!")
            activity.finish()
        } catch (e: Exception) {
            activity.showMessage("Что-то пошло не так!")
            Log.e("transferLibrary", e.toString())
        }
    }
}
