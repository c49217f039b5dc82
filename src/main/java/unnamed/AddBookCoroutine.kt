/*
 * Adds a new book when no book is being edited and edits the given one otherwise, then turns the
 * result into a message and either closes the screen or passes a book-carrying error to
 * onBookQueued. The submit button is restored on every path.
 */
package unnamed

import android.net.Uri
import android.util.Log
import android.widget.Button
import com.eltedex.library.AddEditBookActivity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

suspend fun AddEditBookActivity.submitBook(
    editingBook: Book?,
    imageUri: Uri?,
    title: String,
    isbn: String,
    submitButton: Button
) {
    try {
        when (val result = if (editingBook == null) {
            LibraryBookOperations.addBook(applicationContext, title, imageUri, isbn)
        } else {
            LibraryBookOperations.editBook(applicationContext, editingBook, title, imageUri, isbn)
        }) {
            // A WarningResult shows its own message; OkResult has none, so the safe cast yields
            // null and the default text is used.
            OkResult.INSTANCE, is WarningResult -> {
                showMessage((result as? WarningResult)?.message ?: "Книга добавлена.")
                withContext(Dispatchers.Main) {
                    finish()
                }
            }
            is ErrorResult if result.book == null -> {
                showMessage(result.message)
                withContext(Dispatchers.Main) {
                    finish()
                }
            }
            SuccessResult.INSTANCE -> {
                showMessage(
                    if (editingBook == null) {
                        "Книга сохранена на устройстве. Добавим её в библиотеку, когда появится интернет."
                    } else {
                        "Изменения сохранены. Книга снова в очереди на отправку."
                    }
                )
                withContext(Dispatchers.Main) {
                    finish()
                }
            }
            is ErrorResult -> {
                withContext(Dispatchers.Main) {
                    onBookQueued(result, title)
                }
            }
        }
    } catch (e: CancellationException) {
        // Rethrown so cancellation is not caught by the generic handler below and reported as a
        // failed submit.
        throw e
    } catch (e: Exception) {
        Log.e("AddEditBookActivity", "Could not submit book", e)
        showMessage("Книгу не удалось добавить. Проверьте заполненные данные и повторите попытку.")
    } finally {
        // Always restores the submit button, whatever the outcome, cancellation included.
        withContext(NonCancellable + Dispatchers.Main) {
            setSubmitOnscribeButton(submitButton)
        }
    }
}
