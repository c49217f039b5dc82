/*
 * Two coroutine bodies for NotificationActivity: one reloads its notifications, the other calls
 * adapter.removeAt with the notification id and refreshes the empty state, run on the main
 * dispatcher after an agree.
 */
package unnamed

import com.eltedex.library.NotificationActivity

import kotlinx.coroutines.CoroutineScope

class NotificationRefreshContinuation(
    private val activity: NotificationActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.loadNotifications()
    }

}

class UnoResourceState(
    private val activity: NotificationActivity,
    private val notificationId: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.adapter.removeAt(notificationId)
        activity.updateEmptyState()
    }

}
