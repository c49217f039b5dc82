/*
 * Collects an upstream stream, then runs a completion action with a ContextCollector bound to the
 * current coroutine context, which is always released after the action, even if the action throws.
 */
package unnamed

import kotlin.coroutines.coroutineContext

internal class SafeCollector(
    val upstream: SourceStream,
    val action: ContinuationWrapper
) : Stream {

    override suspend fun collect(collector: StreamCollector) {
        try {
            upstream.collect(collector)
        } catch (e: Throwable) {
            // The completion action sees the failure before it is rethrown
            CompletionActions.runSafely(FailedCollector(e), action, e)
            throw e
        }
        val contextCollector = ContextCollector(collector, coroutineContext)
        try {
            action(contextCollector, null)
        } finally {
            contextCollector.release()
        }
    }
}
