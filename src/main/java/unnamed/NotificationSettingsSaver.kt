/*
 * Saves notification settings as a coroutine job. The three values are posted as a form to the
 * host's notifications settings path, and the reply is parsed. On success the user sees a message
 * and the screen gets the new values on the UI thread. Any exception becomes an error message and
 * a log entry instead, and loading is ended in every case.
 */
package unnamed

import android.util.Log

import com.eltedex.library.NotificationSettingsActivity
import com.eltedex.library.R
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import okhttp3.FormBody

/** The save job ClickHandler starts: runs [NotificationSettingsSaver]; the last argument is the unused completion. */
class SaveNotificationSettingsJob(
    private val beforeDays: Int,
    private val afterDays: Int,
    private val isEveryDay: Boolean,
    private val activity: NotificationSettingsActivity,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope is ignored, and the job only runs the saver.
     */
    override suspend fun invoke(scope: CoroutineScope) =
        NotificationSettingsSaver(beforeDays, afterDays, isEveryDay, activity)
}

internal suspend fun NotificationSettingsSaver(
    beforeDays: Int,
    afterDays: Int,
    isEveryDay: Boolean,
    activity: NotificationSettingsActivity
) {
    try {
        val params = FormBody.Builder()
            .add("notify_before_days", beforeDays.toString())
            .add("notify_after_days", afterDays.toString())
            .add("is_every_day", isEveryDay.toString())
            .build()

        BaseLibraryActivity.parseResponse(activity, HttpClientHolder.postForm(activity.getString(R.string.host) + "/notifications/settings", params))

        activity.showMessage("Настройки сохранены")

        // This is reached only if parseResponse returned without throwing.
        activity.runOnUiThread(NotificationSettingsUpdate(activity, beforeDays, afterDays, isEveryDay))
    } catch (e: Exception) {
        activity.showMessage("Ошибка при сохранении")
        Log.e("NotificationSettings", "save error", e)
    } finally {
        // This runs on success and failure alike, so the loading state never stays on.
        activity.finishLoading()
    }
}
