package unnamed

import android.content.Context
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Tells the open screens (SYNC_FAILURES broadcast) when the queue of the active account holds failed
 * operations that were not reported yet; the screen then takes and shows them.
 */
class ReportingTask(private val context: Context, completion: Continuation<*>?, private val kind: Int) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val account = LibraryBookOperations.getActiveAccount(context) ?: return
        val failures = synchronized(LibraryBookOperations.lock) {
            SyncDatabase(context, account).use { LibraryBookOperations.takeFailedOperations(it, false) }
        }
        if (failures.items.isNotEmpty()) {
            LibraryBookOperations.sendBroadcastAction(context, "com.eltedex.library.SYNC_FAILURES")
        }
    }
}
