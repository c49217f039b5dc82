// Library-only states of BackgroundTask (WorkManager constraint tracking, channel/flow plumbing, DataStore,
// firebase-common JavaDataStorage.edit), moved out of BackgroundTask.kt unchanged: no job runs them. Out of the build.
package unnamed

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive

/**
 * Dispatches on stateIndex to one of several suspending jobs; host and payload are untyped and
 * cast per state.
 */
class BackgroundTaskLibraryStates(
    private val stateIndex: Int,
    private val host: Any?,
    private val payload: Any?,
) {

    /**
     * The receiver is the coroutine's receiver (a ProducerScope in states 4 and 7) or the argument
     * a state consumes. Any state not listed returns Unit without doing anything.
     */
    suspend fun invoke(receiver: Any?): Any? {
        return when (stateIndex) {
            4 -> {
                val producer = receiver as ProducerScope<Any?>
                val controller = payload as ce
                val listener = be(controller, producer)
                val tracker = controller.a
                // The whole registration, including the first-listener start, happens under one
                // lock, so two producers cannot both see size 1.
                synchronized(tracker.c) {
                    // A listener already in the set is not added again and gets no initial value.
                    if (tracker.d.add(listener)) {
                        // The first listener reads the initial state and starts tracking.
                        if (tracker.d.size == 1) {
                            tracker.e = tracker.a()
                            xk0.d().a(no.a, tracker.javaClass.simpleName + ": initial state = " + tracker.e)
                            tracker.c()
                        }
                        val state = if (controller.d(tracker.e)) uo(controller.c()) else to.a
                        producer.trySend(state)
                    }
                }
                // Suspends until the channel closes or the producer is cancelled, then runs the
                // block built from the controller and listener.
                producer.awaitClose(z2(controller, 1, listener))
                Unit
            }
            7 -> {
                (payload as fj).c(receiver as ProducerScope<Any?>)
                Unit
            }
            8 -> {
                (payload as gj).f.b(receiver as x20)
                Unit
            }
            10 -> (host as suspend (Any?) -> Any?).invoke((payload as z01).c)
            11 -> {
                gs.b(payload as List<*>, receiver as gr)
                Unit
            }
            12 -> (host as suspend (Any?) -> Any?).invoke((payload as xq).b)
            13 -> {
                bs.c(payload as bs, receiver as co0)
                Unit
            }
            14 -> {
                val storage = host as id0
                val editing = storage.b
                // Guards against a nested edit; the flag is set only for the duration of the call.
                if (editing.get() == true) {
                    error("Don't call JavaDataStorage.edit() from within an existing edit() callback.\nThis causes deadlocks, and is generally indicative of a code smell.\nInstead, either pass around the initial `MutablePreferences` instance, or don't do everything in a single callback. ")
                }
                editing.set(true)
                try {
                    storage.c.b(uv0(nq(payload as o60, null), null, 1))
                } finally {
                    editing.set(false)
                }
            }
            17 -> {
                // Waits one second and then sends the value, without suspending on a full or
                // closed channel, since trySend does not wait.
                delay(1000L)
                xk0.d().a(
                    wn1.a,
                    "NetworkRequestConstraintController didn't receive neither onCapabilitiesChanged/onLost callback, sending `ConstraintsNotMet` after 1000 ms"
                )
                (payload as ProducerScope<Any?>).trySend(uo(7))
                Unit
            }
            19 -> {
                val worker = payload as i61
                // Precondition: the pending counter must be positive on entry, otherwise
                // IllegalStateException.
                check(worker.g.c.get() > 0)
                // Consume queued messages until the pending counter drops to zero.
                while (true) {
                    // Stops the loop with a CancellationException once the worker's scope is
                    // cancelled.
                    worker.d.coroutineContext.ensureActive()
                    val value = worker.f.receive()
                    worker.e(value)
                    if (worker.g.c.decrementAndGet() == 0) {
                        break
                    }
                }
                Unit
            }
            21 -> {
                val barrier = payload as d60
                try {
                    jg1.b(host as jg1)
                } finally {
                    // The barrier call runs whether or not the preceding call throws.
                    barrier.a()
                }
                Unit
            }
            22 -> {
                (payload as x20).k(receiver)
                Unit
            }
            else -> Unit
        }
    }
}
