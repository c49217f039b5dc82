package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import com.eltedex.library.LibraryInfoActivity
import com.eltedex.library.R
import com.eltedex.library.SettingsActivity
import com.eltedex.library.UserInfoActivity
import java.io.Serializable
import java.util.concurrent.ExecutionException
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Each mode reads the four untyped fields differently, so a field's value only makes sense next to
 * the mode it was built with.
 */
class ActivityActionCoroutine private constructor(
    private val mode: Int,
    private val worker: Any?,
    private val target: Any?,
    private val detail: Any?,
    private val activity: Any?
) : suspend (Any?) -> Any? {

    /**
     * Mode 4 lands in the else branch of invoke, so any mode outside 0 to 3 is also treated as a
     * foreground update.
     */
    constructor(worker: BackgroundWorker, spec: WorkDescription, notifier: ForegroundNotifier, context: Context) :
        this(4, worker, spec, notifier, context)

    /**
     * Used for mode 0 (saving a library) and mode 2 (the table observer); the caller must pass
     * field types that match the casts in invoke.
     */
    constructor(target: Any?, detail: Serializable?, activity: Any?, mode: Int) :
        this(mode, null, target, detail, activity)

    constructor(recipient: String, activity: SettingsActivity) :
        this(1, null, recipient, null, activity)

    constructor(nickname: String, activity: UserInfoActivity, email: String) :
        this(3, null, nickname, email, activity)

    override suspend fun invoke(argument: Any?): Any? {
        // The argument is only read in mode 2, where it must be the collector receiving
        // invalidations.
        return when (mode) {
            0 -> saveLibrary(activity as LibraryInfoActivity, target as String, detail as String)
            1 -> sendOffer(activity as SettingsActivity, target as String)
            2 -> work(
                argument as ValueCollector<*>,
                target as TableChangeTracker,
                detail as IntArray,
                activity as Array<String>
            )
            3 -> saveUser(activity as UserInfoActivity, target as String, detail as String)
            else -> onProgressUpdated(
                worker as BackgroundWorker,
                target as WorkDescription,
                detail as ForegroundNotifier,
                activity as Context
            )
        }
    }

    private suspend fun saveLibrary(activity: LibraryInfoActivity, name: String, description: String) {
        try {
            val builder = DataBuilder()
            builder.add("name", name)
            builder.add("description", description)
            val data = builder.build()

            activity.parseResponse(
                HttpClientHolder.postForm(activity.getString(R.string.host) + "/library/edit", data)
            )
            // Setting the result and finishing the activity are done on the main thread.
            withContext(Dispatchers.Main) {
                activity.setResult(
                    Activity.RESULT_OK,
                    Intent()
                        .putExtra("name", name)
                        .putExtra("description", description)
                )
                activity.finish()
            }
        } catch (exception: Exception) {
            withContext(Dispatchers.Main) { }
            // On failure the result is never set and the activity stays open.
            Log.e("LibraryInfo", "save error: $exception")
        }
    }

    private suspend fun saveUser(activity: UserInfoActivity, nickname: String, email: String) {
        try {
            // With nothing changed the request is skipped, but the result is still returned and
            // the activity finished.
            if (nickname != activity.nickname || email != activity.email) {
                val builder = DataBuilder()
                builder.add("nickname", nickname)
                builder.add("email", email)
                val data = builder.build()

                activity.parseResponse(
                    HttpClientHolder.postForm(activity.getString(R.string.host) + "/users/edit", data)
                )
            }
            withContext(Dispatchers.Main) {
                activity.setResult(
                    Activity.RESULT_OK,
                    Intent()
                        .putExtra("nickname", nickname)
                        .putExtra("email", email)
                )
                activity.finish()
            }
        } catch (exception: Exception) {
            withContext(Dispatchers.Main) { }
            Log.e("UserInfo", "save error: $exception")
        }
    }

    private suspend fun sendOffer(activity: SettingsActivity, recipient: String) {
        try {
            val builder = DataBuilder()
            builder.add("recipient", recipient)
            builder.add("title", "Ты мне нужен!")
            builder.add("text", "Предлагаю тебе работу в моей библиотеке.")
            builder.add("cmd", "offer")
            val data = builder.build()

            val response = HttpClientHolder.request(
                activity.getString(R.string.host) + "/notifications/offer",
                data,
                "POST",
                null
            )
            // The status code is read before use closes the response.
            val code = response.code
            response.use {
                // Other statuses are thrown so that the catch below shows the generic message.
                when (code) {
                    200 -> activity.showMessage("Приглашение отправлено успешно!")
                    404 -> activity.showMessage("Пользователь $recipient не найден!")
                    else -> throw Exception("HTTP $code")
                }
            }
        } catch (exception: Exception) {
            activity.showMessage("Что-то пошло не так!")
            Log.e("sendOffer", exception.toString())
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
        // The counts hold how many observers each table id has, and they are only changed under
        // the lock.
        val states = tracker.observedTables
        var shouldSync = false
        (states.lock as ReentrantLock).withLock {
            val counts = states.counts as LongArray
            for (tableId in tableIds) {
                // Only a 0 to 1 change asks for a sync. For example, with counts [0, 2] and ids
                // [0, 1], table 0 becomes 1 and triggers it, while table 1 becomes 3 and does not.
                if (counts[tableId]++ == 0L) {
                    states.needsSync = true
                    shouldSync = true
                }
            }
        }
        // Triggers are synced outside the lock, on the database context.
        if (shouldSync) {
            withContext(CoroutineUtils.databaseContext(tracker.database)) {
                tracker.syncTriggers()
            }
        }
        // The collection never ends normally, so the finally block is what releases the counts on
        // cancellation or failure.
        try {
            tracker.invalidatedTableIds.collect(
                TableInvalidationCollector(ValueRef(), collector, tableNames, tableIds)
            )
        } finally {
            (states.lock as ReentrantLock).withLock {
                val counts = states.counts as LongArray
                for (tableId in tableIds) {
                    // When the last observer leaves, the table is only marked for sync; no sync
                    // runs here.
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
        // A worker marked important must supply foreground info; null is an error.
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
            // Fast path: a completed future returns at once, and an ExecutionException is rethrown
            // as its cause.
            if (delegate.isDone) {
                return BaseFuture.getDone(future)
            }
        } catch (e: ExecutionException) {
            throw e.cause!!
        }
        // Otherwise the coroutine suspends until the listener resumes it, and cancelling the
        // coroutine is passed on to the future.
        return suspendCancellableCoroutine { continuation ->
            delegate.addListener(TaskRunnable(future, continuation, 11, false), SameThreadExecutor.INSTANCE)
            continuation.invokeOnCancellation(FutureCanceller(1, future))
        }
    }
}
