package unnamed

import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.Spinner
import com.eltedex.library.AddEditBookActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** What AddEditBookActivity was opened for (intent extra "cmd"). */
enum class BookCommand { ADD, EDIT }

/** The loaders of AddEditBookActivity: 2 the book to edit, 3 the autofill book, 4 the reference spinners. */
class FormLoadCoroutine(private val activity: AddEditBookActivity, private val kind: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            2 -> activity.loadEdit()
            3 -> activity.loadAutofill()
            else -> activity.setupSpinners()
        }
    }
}

/** Opens a refused queued book as a draft (openFailedBook). */
class RestoreFailedBookCoroutine(
    private val activity: AddEditBookActivity,
    private val failedBookId: String,
    private val savedInstanceState: Bundle?,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.openFailedBook(failedBookId, savedInstanceState)
    }
}

/**
 * The add/edit screen's branches of BackgroundTask: the one-argument form saves the edited book
 * (state 1), (activity, shelf spinner, 2) loads the shelves and selects the intent's shelf.
 */
class LoadEditCoroutine(private val task: BackgroundTask) : suspend (CoroutineScope) -> Unit {
    constructor(activity: AddEditBookActivity) : this(BackgroundTask(activity))
    constructor(activity: AddEditBookActivity, spinner: Spinner, state: Int) : this(BackgroundTask(activity, spinner, state))

    override suspend fun invoke(scope: CoroutineScope) {
        task.invoke(scope)
    }
}

/** Sends a new book, or the edited draft, through the queue (submitBook). */
class AddBookCoroutine(
    private val draft: Book?,
    private val activity: AddEditBookActivity,
    private val formJson: String,
    private val imageUri: Uri?,
    private val title: String,
    private val button: Button,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.submitBook(draft, imageUri, formJson, title, button)
    }
}

/** Copies a loaded book into the form on the main thread; kind 0 (autofill) keeps inventory number and quantity. */
class FillFormCoroutine(private val activity: AddEditBookActivity, private val book: BookModel, private val kind: Int) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.fillForm(book, kind == 0)
        // The spinners may have been filled before the book arrived.
        activity.restoreSelections()
    }
}

/**
 * Puts the shelves of a place into the shelf spinner (main thread): names shown, ids in the tag,
 * then selects the intent's shelf, else the book's.
 */
class FillShelvesCoroutine(
    private val host: AddEditBookActivity,
    private val placeId: Int,
    private val ids: List<Int>,
    private val names: List<String>,
    private val activity: AddEditBookActivity,
    private val spinner: Spinner,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        spinner.adapter = OptionSpinnerAdapter(activity, ids.indices.map { IdItem(ids[it], names[it]) })
        spinner.tag = ids
        val wanted = if (host.shelfId != -1 && placeId == host.placeId) host.shelfId else host.book?.shelf?.id
        if (wanted != null && ids.contains(wanted)) spinner.setSelection(ids.indexOf(wanted), false)
    }
}

/** Shows the message and closes the screen (main thread): LibraryCoroutine label 0. */
class ShowMessageCoroutine(
    private val activity: AddEditBookActivity,
    private val message: String,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        ScreenTask(activity, message, null, 0).invoke(scope)
    }
}

/**
 * Turns the screen into the draft of a refused queued book (main thread): the stored form, the cover
 * kept in the saved state, the cover label and the inventory-number mark.
 */
class RestoreDraftCoroutine(
    private val activity: AddEditBookActivity,
    private val draft: Book,
    private val restoredForm: Bundle?,
    private val form: BookModel,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.draft = draft
        activity.savedLocationId = form.location?.id
        activity.fillForm(form, false)
        restoredForm?.getString("draft_cover")?.let { activity.coverUri = Uri.parse(it) }
        activity.updateCoverName()
        activity.showInventoryNumberConflict(draft)
        activity.hasChanges = false
    }
}

/** Main-thread steps: 5 selects the loaded values in the spinners; 4 ends the draft restore and lets the user send. */
class UiUpdateCoroutine(private val activity: AddEditBookActivity, private val kind: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (kind == 4) {
            activity.isFailedBook = false
            activity.findViewById<Button>(com.eltedex.library.R.id.add_save_button).isEnabled = true
        } else {
            activity.restoreSelections()
        }
    }
}

/** After an edited book was saved (BackgroundTask state 1, main thread): back to the book's screen. */
class FormTask(
    private val activity: AddEditBookActivity,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.finish()
    }
}
