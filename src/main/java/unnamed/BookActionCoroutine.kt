package unnamed

import android.util.Log
import com.eltedex.library.BookInfoActivity
import java.util.UUID
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The book info screen's jobs. 1: loads the book (on hands by its issue id, from the autofill
 * catalogue, or from the library) and renders it (ActivityDataJob kind 1). 0: loads the conditions
 * and asks for the returned book's condition (LibraryCoroutine label 8). 2: returns the book, first
 * saving the chosen condition if any. 3: issues the book to the recipient until the deadline.
 * Issue and return go through the operation queue, so they are kept for later when offline.
 */
class BookActionCoroutine(
    private val kind: Int,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val activity: BookInfoActivity,
) : suspend (CoroutineScope) -> Unit {
    private var conditionId: Int? = null
    private var recipient: String? = null
    private var deadline: String? = null

    constructor(activity: BookInfoActivity, conditionId: Int?, recipient: String?, deadline: String?, kind: Int) :
        this(kind, null, activity) {
        this.conditionId = conditionId
        this.recipient = recipient
        this.deadline = deadline
    }

    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            1 -> {
                val result = when {
                    activity.onHandsId.isNotEmpty() -> activity.getIssuedBook(activity.onHandsId, activity.bookId)
                    activity.bookTable == activity.autofillTag -> activity.getAutofillBook(activity.bookId)
                    else -> activity.loadBook(activity.bookId)
                }
                val book = result.book
                if (result.success && book != null) {
                    activity.book = book
                    @Suppress("UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS") // ActivityDataJob is a SuspendLambda
                    activity.scope.launch(Dispatchers.Main, block = ActivityDataJob(activity, null, 1) as suspend CoroutineScope.() -> Unit)
                }
            }
            0 -> {
                val conditions = try {
                    ReferenceKind.CONDITIONS.load(activity)
                } catch (e: Exception) {
                    Log.e("Loading Reference", "Failed to load conditions", e)
                    activity.showMessage("Ошибка загрузки данных: references/conditions")
                    return
                }
                withContext(Dispatchers.Main, ScreenTask(activity, conditions, null, 8))
            }
            else -> {
                val issue = kind == 3
                conditionId?.let { ConditionUpdater().updateCondition(activity, it) }
                val book = activity.getBook()
                val operation = Book(
                    UUID.randomUUID().toString(), if (issue) "issue_book" else "return_book", book.id,
                    book.titleRu ?: book.titleOriginal ?: activity.bookTitle, recipient, deadline,
                    null, null, "pending", null, System.currentTimeMillis(), false, null,
                )
                val message = when (val result = LibraryBookOperations.processOperation(operation, activity.applicationContext)) {
                    is WarningResult -> result.message
                    is ErrorResult -> {
                        activity.showMessage(result.message)
                        return
                    }
                    SuccessResult.INSTANCE ->
                        if (issue) "Выдача сохранена на устройстве и будет отправлена, когда появится интернет."
                        else "Возврат сохранён на устройстве и будет отправлен, когда появится интернет."
                    else -> if (issue) "Книга выдана." else "Книга возвращена."
                }
                withContext(Dispatchers.Main, ScreenTask(activity, message, null, 7))
            }
        }
    }
}
