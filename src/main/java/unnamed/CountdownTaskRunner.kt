/*
 * Runs one indexed step as a coroutine: it passes the lock entry at position timer a gk built from
 * the channel and that index, then decrements the shared counter in finally.
 */
package unnamed

import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.CoroutineScope

class CountdownTaskRunner(
    private val lock: Array<m00>,
    private val timer: Int,
    private val vm: AtomicInteger,
    private val channel: ef
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val repository = gk(channel, timer)
            lock[timer].b(repository)
        } finally {
            // The last finished collector closes the channel
            if (vm.decrementAndGet() == 0) {
                channel.h(null)
            }
        }
    }

}
