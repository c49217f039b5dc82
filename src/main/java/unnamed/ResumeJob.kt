package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope

/**
 * Reports failed sync operations of the signed-in account that were not reported yet: takes them
 * (marking them reported) and shows the "Не всё синхронизировалось" dialog (ensureLoaded → LUC 2).
 * Launched on every onResume and on the SYNC_FAILURES broadcast.
 */
class ResumeJob(
    private val activity: BaseLibraryActivity,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val kind: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val account = SessionStore.readUserId(activity) ?: return
        val failures = synchronized(LibraryBookOperations.lock) {
            SyncDatabase(activity.applicationContext, account).use {
                LibraryBookOperations.takeFailedOperations(it, true)
            }
        }
        suspendCoroutineUninterceptedOrReturn<Any?> { BaseLibraryActivity.ensureLoaded(activity, failures, it) }
    }
}
