package unnamed

import android.util.Log

import com.eltedex.library.NotificationSettingsActivity
import com.eltedex.library.R

internal suspend fun NotificationSettingsSaver(
    beforeDays: Int,
    afterDays: Int,
    isEveryDay: Boolean,
    activity: NotificationSettingsActivity
) {
    try {
        val params = ParamsBuilder()
            .put("notify_before_days", beforeDays.toString())
            .put("notify_after_days", afterDays.toString())
            .put("is_every_day", isEveryDay.toString())
            .build()

        checkResponse(activity, HttpClients.postForm(activity.getString(R.string.host) + "/notifications/settings", params))

        activity.showMessage("Настройки сохранены")

        // Reached only if every call above returned without throwing; the update is posted to the
        // UI thread.
        activity.runOnUiThread(NotificationSettingsUpdate(activity, beforeDays, afterDays, isEveryDay))
    } catch (e: Exception) {
        activity.showMessage("Ошибка при сохранении")
        Log.e("NotificationSettings", "save error", e)
    } finally {
        // Runs after success or failure, so loading is always hidden.
        activity.hideLoading()
    }
}
