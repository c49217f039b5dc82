// Library-only modes of ActivityActionCoroutine (2: Room InvalidationTracker observed-table flow, 4: WorkManager
// foreground-info update), moved out of ActivityActionCoroutine.kt unchanged: no job runs them. Out of the build.
package unnamed

import android.content.Context
import java.util.concurrent.ExecutionException
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Runs one of two suspending jobs chosen by mode, with four untyped slots whose meaning depends on
 * the mode. The public constructor only builds mode 4 (worker, spec, notifier, context). Mode 2 is
 * reachable only through the private constructor, with target, detail and activity holding the
 * tracker, table ids and table names.
 */
class ActivityActionCoroutineLibraryModes private constructor(
    private val mode: Int,
    private val worker: Any?,
    private val target: Any?,
    private val detail: Any?,
    private val activity: Any?
) {

    constructor(worker: BackgroundWorker, spec: WorkDescription, notifier: ForegroundNotifier, context: Context) :
        this(4, worker, spec, notifier, context)

    /**
     * Casts the slots for the mode, so slots that don't match their mode fail with
     * ClassCastException. Any mode other than 2 goes to onProgressUpdated; for mode 2 the argument
     * must be the collector.
     */
    suspend fun invoke(argument: Any?): Any? {
        return when (mode) {
            2 -> work(
                argument as ValueCollector<*>,
                target as TableChangeTracker,
                detail as IntArray,
                activity as Array<String>
            )
            else -> onProgressUpdated(
                worker as BackgroundWorker,
                target as WorkDescription,
                detail as ForegroundNotifier,
                activity as Context
            )
        }
    }

    // Registers the observed tables, syncs when a table gets its first observer,
    // then forwards invalidations until cancelled and unregisters the tables.
    private suspend fun work(
        collector: ValueCollector<*>,
        tracker: TableChangeTracker,
        tableIds: IntArray,
        tableNames: Array<String>
    ): Nothing {
        // The counts are per-table observer counts, indexed by table id and changed only under the
        // lock.
        val states = tracker.observedTables
        var shouldSync = false
        (states.lock as ReentrantLock).withLock {
            val counts = states.counts as LongArray
            for (tableId in tableIds) {
                // The post-increment compares the old value, so only a 0→1 change (the table's
                // first observer) asks for a sync. With counts [0, 2] and tableIds [0, 1], only
                // table 0 sets shouldSync.
                if (counts[tableId]++ == 0L) {
                    states.needsSync = true
                    shouldSync = true
                }
            }
        }
        if (shouldSync) {
            // The sync runs after the lock is released, so nothing suspends while the lock is
            // held.
            withContext(CoroutineUtils.databaseContext(tracker.database)) {
                tracker.syncTriggers()
            }
        }
        // The collect never completes normally (the return type is Nothing), so the function
        // leaves only by an exception or cancellation, and the finally always undoes the
        // registration.
        try {
            tracker.invalidatedTableIds.collect(
                TableInvalidationCollector(ValueRef(), collector, tableNames, tableIds)
            )
        } finally {
            (states.lock as ReentrantLock).withLock {
                val counts = states.counts as LongArray
                for (tableId in tableIds) {
                    // Mirrors the increment: a 1→0 change (last observer gone) flags needsSync,
                    // but no sync is started here.
                    if (counts[tableId]-- == 1L) {
                        states.needsSync = true
                    }
                }
            }
        }
    }

    private suspend fun onProgressUpdated(
        worker: BackgroundWorker,
        spec: WorkDescription,
        notifier: ForegroundNotifier,
        context: Context
    ): Any? {
        val workerClassName = spec.workerClassName
        // A null ForegroundInfo is an error, reported with the worker class name.
        val foregroundInfo = WorkerFutures.await(worker.foregroundInfoFuture(), worker)
            ?: throw IllegalStateException(
                "Worker was marked important ($workerClassName) but did not provide ForegroundInfo"
            )
        WorkLogger.get().debug(ForegroundWork.TAG, "Updating notification for $workerClassName")
        val id = worker.parameters.id
        val executor = notifier.taskExecutor.backgroundExecutor as SerialTaskExecutor
        val update = ForegroundUpdateTask(notifier, id, foregroundInfo, context)
        val future = FutureUtils.executeAsync(ExecutorCall(executor, 3, update))
        val delegate = future.delegate
        try {
            // Fast path: an already finished future gives its result without suspending.
            if (delegate.isDone) {
                return BaseFuture.getDone(future)
            }
        } catch (e: ExecutionException) {
            // Rethrows the task's own exception rather than the ExecutionException wrapper.
            throw e.cause!!
        }
        // Otherwise suspends: the listener on the delegate resumes the continuation on the
        // completing thread, and the canceller built on the future is registered to run if the
        // coroutine is cancelled.
        return suspendCancellableCoroutine { continuation ->
            delegate.addListener(TaskRunnable(future, continuation, 11, false), SameThreadExecutor.INSTANCE)
            continuation.invokeOnCancellation(FutureCanceller(1, future))
        }
    }
}
