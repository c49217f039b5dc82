/*
 * Logs the failure through tg0, waits job times 30000 ms capped at kb1.b, then returns true.
 */
package unnamed

import kotlin.math.min

import kotlinx.coroutines.delay

class UnfinishedWorkChecker(
    private val cause: Throwable?,
    private val job: Long
) : suspend () -> Boolean {

    override suspend fun invoke(): Boolean {
        tg0.d()
            .c(
                kb1.a,
                "Cannot check for unfinished work",
                cause
            )
        // For example, job 2 gives 60000 ms unless kb1.b is smaller.
        val nextDelay = min(job * 30000L, kb1.b)
        delay(nextDelay)
        return true
    }

}
