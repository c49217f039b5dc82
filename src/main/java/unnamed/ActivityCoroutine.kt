package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * A screen's loader under the name ListActivity (12: librarians) and NotificationSettingsActivity
 * (14: settings) use; kind k is BackgroundTask state k + 4 with the activity as payload.
 */
class ActivityCoroutine(
    private val activity: Any?,
    completion: Continuation<*>?,
    private val kind: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        BackgroundTask(activity, kind + 4).invoke(scope)
    }
}
