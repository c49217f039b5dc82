/*
 * Combines values from several sources and passes them on once every source has reported. One
 * coroutine is launched per source, and each shares the results channel and the remaining counter.
 * The receiving loop keeps the latest value per index. After each batch in which every index has a
 * value, it copies the latest values into a Source array and lets FallbackSelector emit one of
 * them.
 */
package unnamed

import java.util.concurrent.atomic.AtomicInteger

class ParallelCollector(
    private val sources:    Array<WrappedFlow>,
    private val config:      BookRepository,
    private val sink:       FallbackSelector,
    private val collector: FlowCollector
) {
    suspend fun collect(scope: CoroutineScope) {
        val n = sources.size
        // With no sources, nothing is launched and nothing is emitted.
        if (n == 0) return

        val latest = arrayOfNulls<Any>(n)
        // UNINITIALIZED marks an index with no value yet. With n = 3, the selector is first called
        // only after all three indexes have reported.
        latest.fill(UNINITIALIZED, 0, n)
        val results   = createChannel(n)
        val remaining = AtomicInteger(n)
        // Each source is collected in its own coroutine and reports indexed values into the channel
        for (i in 0 until n) {
            scope.launch { LibraryInfoLoader().loadSources(sources, i, remaining, results) }
        }
        // found numbers the batches and is a Byte, so its value wraps around after enough batches.
        val visited = ByteArray(n); var count = n; var found: Byte = 0
        // Takes the values in batches; once every source has a value, the latest values are passed on
        while (true) {
            ++found
            val received = results.receiveCatching().holder
            // A closed or failed channel ends the whole collection.
            var outcome = (if (received is ReceiveFailure) null else received) as IndexedItem? ?: break
            while (true) {
                val i = outcome.index
                val previous = latest[i]
                latest[i] = outcome.value
                if (previous === UNINITIALIZED) --count
                // A second value for the same index within one batch is stored and then ends the
                // batch. For example, the sequence 0, 1, 0 stores all three values and then stops
                // draining.
                if (visited[i] == found) break
                visited[i] = found
                val next = results.tryReceive()
                outcome = (if (next is ReceiveFailure) null else next) as IndexedItem? ?: break
            }
            if (count == 0) {
                // The array is sized from config.items and filled from index 0 with the latest
                // values.
                val probes = arrayOfNulls<Source>(config.items.size)
                @Suppress("UNCHECKED_CAST")
                latest.copyInto(probes as Array<Any?>)
                sink.select(collector, probes)
            }
        }
    }
}
