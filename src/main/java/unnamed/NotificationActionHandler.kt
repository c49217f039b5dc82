/*
 * Runs one of three notification actions as a coroutine body, with the mode fixed by whichever
 * constructor built it. Mode 0 posts the notification id as a form to the host's /librarians path,
 * then removes the entry and refreshes the empty state on the main dispatcher through
 * UnoResourceState, and shows a message. Mode 1 sends a delete to /notifications/ plus the id. Any
 * other mode calls an empty spinner loader. In modes 0 and 1 any exception is caught, shown as a
 * message and logged, so nothing propagates to the caller.
 */
package unnamed

import android.util.Log
import android.view.KeyEvent
import android.widget.Spinner

import com.eltedex.library.AddEditBookActivity
import com.eltedex.library.NotificationActivity
import com.eltedex.library.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.FormBody

class NotificationActionHandler private constructor(
    private val mode: Int,
    private val target: KeyEvent.Callback,
    private val notificationId: Int,
    private val bookActivity: AddEditBookActivity?
) : suspend (CoroutineScope) -> Unit {

    /**
     * Argument order selects the mode: id first gives mode 0 (agree), activity first gives mode 1
     * (delete).
     */
    constructor(notificationId: Int, activity: NotificationActivity) : this(0, activity, notificationId, null)

    constructor(activity: NotificationActivity, notificationId: Int) : this(1, activity, notificationId, null)

    constructor(activity: AddEditBookActivity, spinner: Spinner, notificationId: Int) :
        this(2, spinner, notificationId, activity)

    override suspend fun invoke(scope: CoroutineScope) {
        when (mode) {
            0 -> agreeOffer(target as NotificationActivity)
            1 -> deleteNotification(target as NotificationActivity)
            else -> loadSpinner(bookActivity as AddEditBookActivity, target as Spinner)
        }
    }

    private suspend fun agreeOffer(activity: NotificationActivity) {
        try {
            val id = notificationId.toString()
            var request = FormBody.Builder().add("notificationId", id).build()
            var response =
                HttpClientHolder.request(activity.getString(R.string.host) + "/librarians", request, "POST", null)
            // parseResponse runs inside use, so the response is closed even if it throws.
            response.use { BaseLibraryActivity.parseResponse(activity, it) }
            withContext(Dispatchers.Main, UnoResourceState(activity, notificationId))
            activity.showMessage("Приглашение принято!")
        } catch (e: Exception) {
            activity.showMessage("Что-то пошло не так!")
            Log.e("agreeOffer", e.toString())
        }
    }

    private suspend fun deleteNotification(activity: NotificationActivity) {
        try {
            var response =
                HttpClientHolder.delete(activity.getString(R.string.host) + "/notifications/" + notificationId)
            response.use {
                if (!it.isSuccessful) {
                    // A non-success status becomes an exception so it reaches the shared catch
                    // below; a successful delete shows no message.
                    throw Exception("HTTP " + it.code)
                }
            }
        } catch (e: Exception) {
            activity.showMessage("Что-то пошло не так!")
            Log.e("delNotification", e.toString())
        }
    }

    // Mode 2 has no caller: the spinner step it named (AddEditBookActivity.table) exists nowhere.
    private suspend fun loadSpinner(activity: AddEditBookActivity, spinner: Spinner) {
    }

}
