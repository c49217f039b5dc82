/*
 * Saves the book form from the activity and reports the outcome, as a resumable state machine
 * driven by mode and label. Mode 0 builds JSON for a new book, calls BookStorage.addBook and shows
 * a message chosen by the result type. Mode 1 builds JSON for an edit, awaits activity.save and
 * shows a message only on success. Either mode may then run AfterSaveLambda on the main dispatcher
 * before calling activity.refreshAll. An error caught along the way is kept in failure and
 * rethrown only after refreshAll, so the screen refreshes even when saving fails.
 */
package unnamed

import com.eltedex.library.AddEditBookActivity
import org.json.JSONObject

/**
 * Сохранение книги из формы:
 *   0 — новая книга через BookStorage.addBook;
 *   1 — изменения существующей книги через save.
 * В конце в обоих режимах вызывается refreshAll.
 */
class SaveBookCoroutine(
    @JvmField val activity: AddEditBookActivity,
    continuation: ContinuationBase?,
    @JvmField val mode: Int
) : SuspendLambdaBase(2, continuation), BinaryFunction {
    /**
     * Holds the error caught before the final refreshAll. The last state (9 in mode 0, 5 in mode
     * 1) rethrows it once refreshAll resumes.
     */
    @JvmField var failure: Throwable? = null
    /**
     * Mode 0 states: 0 start; 1, 3 and 5 after the added, message and pending notices; 7 after the
     * error notice; 2, 4 and 6 after AfterSaveLambda; 8 and 9 after refreshAll without and with a
     * saved error. Mode 1 states: 0 start, 1 after save, 2 after the success notice, 3 after
     * AfterSaveLambda, 4 and 5 after refreshAll.
     */
    @JvmField var label: Int = 0

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val scope = p1 as CoroutineScopeBase?
        val continuation = p2 as ContinuationBase?
        return (create(continuation, scope) as SaveBookCoroutine).invokeSuspend(UnitValue.INSTANCE)
    }

    override fun create(continuation: ContinuationBase?, value: Any?): ContinuationBase =
        when (mode) {
            // create copies activity and mode only; the scope value passed as value is not used.
            0 -> SaveBookCoroutine(activity, continuation, 0)
            else -> SaveBookCoroutine(activity, continuation, 1)
        }

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = CoroutineSignal.COROUTINE_SUSPENDED
        if (mode == 0) {
            // режим AfterSaveLambda, запускаемый после сообщения; -1 — без него
            var followUp = -1
            var error: Throwable? = null
            when (label) {
                0 -> {
                    CoroutineSupport.throwOnFailure(result)
                    try {
                        val json = AddEditBookActivity.buildBookJson(activity, false)
                        // optString returns an empty string for a missing key, so a blank or
                        // absent title_ru falls back to title_original, and to the default text
                        // when that key is also absent.
                        var title = JSONObject(json).optString("title_ru")
                        if (StringChecks.isBlank(title)) {
                            title = JSONObject(json).optString("title_original", "Новая книга")
                        }
                        val saveResult = BookStorage.addBook(activity.applicationContext, json, activity.selectedUri, title)
                        // Added and Pending are singletons compared by equality, while Message and
                        // Error carry their own text. Each branch sets its label before
                        // showMessage, so a resume continues in the matching state.
                        if (saveResult == SaveResultAdded.INSTANCE) {
                            failure = null
                            label = 1
                            if (activity.showMessage("Книга добавлена.", this) === suspended) {
                                return suspended
                            }
                            followUp = 0
                        } else if (saveResult is SaveResultMessage) {
                            failure = null
                            label = 3
                            if (activity.showMessage(saveResult.message, this) === suspended) {
                                return suspended
                            }
                            followUp = 1
                        } else if (saveResult == SaveResultPending.INSTANCE) {
                            failure = null
                            label = 5
                            if (activity.showMessage(
                                    "Книга сохранена на устройстве. Добавим её в библиотеку, " +
                                            "когда появится интернет.",
                                    this
                                ) === suspended
                            ) {
                                return suspended
                            }
                            followUp = 2
                        } else {
                            if (saveResult !is SaveResultError) {
                                // Any other result type becomes an exception, which the catch
                                // below treats like any other save failure.
                                throw UnmatchedResultException()
                            }
                            // An Error result leaves followUp at -1, so AfterSaveLambda is skipped
                            // and only refreshAll follows the notice.
                            failure = null
                            label = 7
                            if (activity.showMessage(saveResult.message, this) === suspended) {
                                return suspended
                            }
                        }
                    } catch (e: Throwable) {
                        error = e
                    }
                }
                // Resumed after a notice, the label maps back to the follow-up mode; for example,
                // label 3 (message result) gives followUp 1.
                1, 3, 5 -> {
                    try {
                        CoroutineSupport.throwOnFailure(result)
                        followUp = when (label) {
                            1 -> 0
                            3 -> 1
                            else -> 2
                        }
                    } catch (e: Throwable) {
                        error = e
                    }
                }
                // Resumed after the error notice or after AfterSaveLambda; followUp stays -1, so
                // only refreshAll remains.
                2, 4, 6, 7 -> {
                    try {
                        CoroutineSupport.throwOnFailure(result)
                    } catch (e: Throwable) {
                        error = e
                    }
                }
                8 -> {
                    CoroutineSupport.throwOnFailure(result)
                    return UnitValue.INSTANCE
                }
                9 -> {
                    // failure is read before throwOnFailure, so an exception from refreshAll
                    // itself replaces the saved error.
                    val pending = failure
                    CoroutineSupport.throwOnFailure(result)
                    throw pending!!
                }
                else -> {
                    Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
            }
            if (error == null && followUp >= 0) {
                try {
                    val afterSave = AfterSaveLambda(activity, null, followUp)
                    failure = null
                    // состояния 2, 4 и 6 для режимов 0, 1 и 2
                    label = 2 * followUp + 2
                    if (CoroutineBuilders.withContext(MainDispatcherHolder.dispatcher, afterSave, this) === suspended) {
                        return suspended
                    }
                } catch (e: Throwable) {
                    error = e
                }
            }
            // refreshAll runs even after a failure. If it returns without suspending, the error is
            // rethrown at once; otherwise state 9 rethrows it on resume.
            if (error != null) {
                failure = error
                label = 9
                if (activity.refreshAll(this) !== suspended) {
                    throw error
                }
                return suspended
            }
            failure = null
            label = 8
            return if (activity.refreshAll(this) !== suspended) UnitValue.INSTANCE else suspended
        }

        // Mode 1: stage carries the work that is still due after the label switch, so a resume at
        // any label continues through the steps below.
        var value = result
        var error: Throwable? = null
        // 0 — разобрать ответ save, 1 — запустить AfterSaveLambda, 2 — завершить
        var stage: Int
        when (label) {
            0 -> {
                CoroutineSupport.throwOnFailure(value)
                stage = 0
                try {
                    val json = AddEditBookActivity.buildBookJson(activity, true)
                    // A missing book makes the edit use id 0.
                    val bookId = activity.book?.id ?: 0
                    failure = null
                    label = 1
                    // value holds the UpdateResult, either returned directly by save or delivered
                    // on resume at label 1.
                    value = activity.save(bookId, json, activity.selectedUri, this)
                    if (value === suspended) {
                        return suspended
                    }
                } catch (e: Throwable) {
                    error = e
                }
            }
            1 -> {
                stage = 0
                try {
                    CoroutineSupport.throwOnFailure(value)
                } catch (e: Throwable) {
                    error = e
                }
            }
            // Resumed after the success notice, so AfterSaveLambda comes next.
            2 -> {
                stage = 1
                try {
                    CoroutineSupport.throwOnFailure(value)
                } catch (e: Throwable) {
                    error = e
                }
            }
            // Resumed after AfterSaveLambda, so only refreshAll remains.
            3 -> {
                stage = 2
                try {
                    CoroutineSupport.throwOnFailure(value)
                } catch (e: Throwable) {
                    error = e
                }
            }
            4 -> {
                CoroutineSupport.throwOnFailure(value)
                return UnitValue.INSTANCE
            }
            5 -> {
                val pending = failure
                CoroutineSupport.throwOnFailure(value)
                throw pending!!
            }
            else -> {
                Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        // On success the message is shown, with default text when message is null, and flow
        // continues to AfterSaveLambda mode 3. On failure stage 2 skips straight to refreshAll
        // with no notice.
        if (error == null && stage == 0) {
            try {
                val updateResult = value as UpdateResult
                if (updateResult.success) {
                    val message = updateResult.message ?: "Изменения сохранены!"
                    failure = null
                    label = 2
                    if (activity.showMessage(message, this) === suspended) {
                        return suspended
                    }
                    stage = 1
                } else {
                    stage = 2
                }
            } catch (e: Throwable) {
                error = e
            }
        }
        if (error == null && stage == 1) {
            try {
                val afterSave = AfterSaveLambda(activity, null, 3)
                failure = null
                label = 3
                if (CoroutineBuilders.withContext(MainDispatcherHolder.dispatcher, afterSave, this) === suspended) {
                    return suspended
                }
            } catch (e: Throwable) {
                error = e
            }
        }
        // Same ordering as mode 0: refresh first, then rethrow, either at once or from state 5 on
        // resume.
        if (error != null) {
            failure = error
            label = 5
            if (activity.refreshAll(this) !== suspended) {
                throw error
            }
            return suspended
        }
        failure = null
        label = 4
        return if (activity.refreshAll(this) !== suspended) UnitValue.INSTANCE else suspended
    }
}
