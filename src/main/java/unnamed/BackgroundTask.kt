/*
 * Runs one of several screen jobs, chosen by a state index fixed at construction, as a suspend
 * function that can be launched in a coroutine scope. The untyped host and payload are cast to
 * whatever the chosen state needs, so passing the wrong objects for an index fails with a
 * ClassCastException when the task runs. Requests go through HttpClientHolder and are usually
 * checked by BaseLibraryActivity.parseResponse. Screen updates are then handed to FormTask,
 * ScreenTask, NotificationSettingsApplier or a Main block. Network calls run in whatever context
 * the caller launched the task on; only these hand-offs switch dispatchers explicitly.
 */
package unnamed

import android.app.Activity
import android.graphics.Bitmap
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import com.eltedex.library.AddEditBookActivity
import com.eltedex.library.BookInfoActivity
import com.eltedex.library.LibraryInfoActivity
import com.eltedex.library.ListActivity
import com.eltedex.library.MainActivity
import com.eltedex.library.NotificationSettingsActivity
import com.eltedex.library.R
import com.eltedex.library.SyncQueueActivity
import com.eltedex.library.UserInfoActivity
import kotlinx.coroutines.CoroutineScope
import okhttp3.FormBody
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

/**
 * stateIndex selects the branch in invoke. statusCode is read only by state 15. host and payload
 * carry the objects each branch casts, such as an activity, a view, a URL or a lambda.
 */
class BackgroundTask private constructor(
    private val stateIndex: Int,
    private val statusCode: Int,
    private val host: Any?,
    private val payload: Any?,
) : suspend (CoroutineScope) -> Unit {

    /**
     * Builds state 15, which handles the HTTP status of a library creation request. nameField is
     * where a name conflict is reported.
     */
    constructor(statusCode: Int, activity: LibraryInfoActivity, nameField: EditText) : this(15, statusCode, activity, nameField)

    /**
     * Builds state 1, which saves an edited book. It needs only the activity.
     */
    constructor(activity: AddEditBookActivity) : this(1, 0, activity, null)

    constructor(payload: Any?, stateIndex: Int) : this(stateIndex, 0, null, payload)

    /**
     * General form for any state. The caller must match the host and payload types to the branch
     * that stateIndex selects.
     */
    constructor(host: Any?, payload: Any?, stateIndex: Int) : this(stateIndex, 0, host, payload)

    /**
     * Any index without its own branch, for example 4 or 7, reaches the else branch, which expects
     * a UserInfoActivity as payload.
     */
    override suspend fun invoke(receiver: CoroutineScope) {
        when (stateIndex) {
            // State 0 only resets the save screen: it hides loading, allows saving again and
            // re-enables the button passed as payload.
            0 -> {
                val addEditBookActivity = host as AddEditBookActivity
                addEditBookActivity.finishLoading()
                addEditBookActivity.isSaving = false
                (payload as Button).isEnabled = true
                Unit
            }
            1 -> {
                val addEditBookActivity = host as AddEditBookActivity
                try {
                    val bookJson = addEditBookActivity.buildBookJson(useEntryKeys = true)
                    val book = addEditBookActivity.book
                    // A book that is null gives id 0.
                    val editResult = addEditBookActivity.editBookWithCover(book?.id ?: 0, bookJson, addEditBookActivity.coverUri)
                    // An unsuccessful result shows nothing here; only the finally block runs.
                    if (editResult.success) {
                        addEditBookActivity.showMessage(
                            editResult.message
                                ?: "\u0418\u0437\u043c\u0435\u043d\u0435\u043d\u0438\u044f \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u044b!"
                        )
                        // FormTask state 3 runs on Main after the success message.
                        withContext(Dispatchers.Main, FormTask(addEditBookActivity, null, 3))
                    }
                } finally {
                    // The loading indicator is hidden, and saving allowed again, on success, failure
                    // and cancellation alike.
                    addEditBookActivity.finishLoading()
                    addEditBookActivity.isSaving = false
                }
                Unit
            }
            2 -> {
                val spinner = payload as Spinner
                val addEditBookActivity = host as AddEditBookActivity
                addEditBookActivity.loadShelves(addEditBookActivity, spinner, addEditBookActivity.placeId)
                withContext(Dispatchers.Main, ScreenTask(addEditBookActivity, spinner, null, 1))
                Unit
            }
            3 -> {
                val addEditBookActivity = host as AddEditBookActivity
                // The list is fetched only while the activity's cache is empty. A failed load
                // stores an empty list, so the next run tries again.
                if (addEditBookActivity.cachedItems.isEmpty()) {
                    val books: List<BookEntry> = try {
                        val response = HttpClientHolder.get(addEditBookActivity.getString(R.string.host) + "/references/bible-books")
                        // A non-success status closes the response and throws, so the catch below
                        // turns it into an empty list.
                        if (!response.isSuccessful) {
                            response.close()
                            throw Exception("HTTP " + response.code)
                        }
                        val body = response.body
                        // A missing body is parsed as "[]", giving no entries.
                        val arrayJson = JSONArray(body?.string() ?: "[]")
                        val items = mutableListOf<BookEntry>()
                        for (i in 0 until arrayJson.length()) {
                            val entryJson = arrayJson.getJSONObject(i)
                            // getInt throws when "id" is absent, which fails the whole load, not
                            // just that entry.
                            val bookId = entryJson.getInt("id")
                            val russianName = entryJson.optString("ru")
                            val abbreviation = entryJson.optString("abbreviation")
                            // optString gives "" for a missing key, and a blank abbreviation is
                            // stored as null. For example {"id":1,"ru":"A","abbreviation":" "}
                            // becomes BookEntry(1, "A", null).
                            val entry = BookEntry(bookId, russianName, if (abbreviation.isBlank()) null else abbreviation)
                            items.add(entry)
                        }
                        items
                    } catch (e: Exception) {
                        Log.e("bibleBooks", "Failed to load Bible books", e)
                        addEditBookActivity.showMessage("Не удалось загрузить книги Писания")
                        emptyList<BookEntry>()
                    }
                    addEditBookActivity.cachedItems = books
                }
                // ScreenTask state 2 is started only when at least one entry exists.
                if (addEditBookActivity.cachedItems.isNotEmpty()) {
                    withContext(Dispatchers.Main, ScreenTask(addEditBookActivity, payload, null, 2))
                }
                Unit
            }
            5 -> {
                val coverLoader = host as BookButton
                // The payload URL is passed to ScreenTask state 6 on IO. Its result is cast to a
                // nullable Bitmap and then handed to state 5 on Main, even when it is null.
                val bitmap = withContext(Dispatchers.IO, ScreenTask(coverLoader, payload as String, null, 6)) as Bitmap?
                withContext(Dispatchers.Main, ScreenTask(coverLoader, bitmap, null, 5))
                Unit
            }
            6 -> {
                val bookInfoActivity = payload as BookInfoActivity
                try {
                    // Any exception from the DELETE or from parseResponse skips the success steps
                    // and goes to the catch.
                    BaseLibraryActivity.parseResponse(
                        bookInfoActivity,
                        HttpClientHolder.delete(bookInfoActivity.getString(R.string.host) + "/library/books/" + bookInfoActivity.getBook().id)
                    )
                    bookInfoActivity.showMessage("\u041a\u043d\u0438\u0433\u0430 \u0443\u0434\u0430\u043b\u0435\u043d\u0430.")
                    // The list that opened this screen reloads on RESULT_OK.
                    bookInfoActivity.setResult(Activity.RESULT_OK)
                    bookInfoActivity.finish()
                } catch (e: Exception) {
                    bookInfoActivity.showMessage("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0443\u0434\u0430\u043b\u0438\u0442\u044c \u043a\u043d\u0438\u0433\u0443. \u041f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u0435\u0449\u0451 \u0440\u0430\u0437.")
                    Log.e("deleteBook", e.toString())
                }
                Unit
            }
            // State 9 forwards a value to the host lambda.
            9 -> (host as suspend (Any?) -> Any?).invoke(payload)
            15 -> {
                val libraryInfoActivity = host as LibraryInfoActivity
                // statusCode is the HTTP status of the library creation request.
                when (statusCode) {
                    201 -> {
                        val libraryId = libraryInfoActivity.libraryId
                        libraryInfoActivity.isOwner = libraryId == libraryId
                        // The creator now owns the library, as the server says.
                        SessionStore.preferences(libraryInfoActivity).edit().putString("role", libraryInfoActivity.ownerStatus).apply()
                        MainActivity.userRole = libraryInfoActivity.ownerStatus
                        libraryInfoActivity.isAdmin = true
                        // The current library is saved and switched only when it differs from the
                        // one already selected.
                        if (MainActivity.currentLibraryId != libraryId) {
                            saveCurrentLibrary(libraryInfoActivity, libraryId)
                            MainActivity.currentLibraryId = libraryId
                        }
                        // Content is hidden and progress shown before reload.
                        libraryInfoActivity.findViewById<View>(R.id.library_info_content).visibility = View.GONE
                        libraryInfoActivity.findViewById<View>(R.id.library_info_progress).visibility = View.VISIBLE
                        libraryInfoActivity.showMessage(libraryInfoActivity.getString(R.string.library_created))
                        libraryInfoActivity.reload()
                    }
                    403 -> libraryInfoActivity.showMessage(libraryInfoActivity.getString(R.string.library_creation_unavailable))
                    // A 409 status marks the name field passed as payload, rather than showing a
                    // message.
                    409 -> (payload as EditText).error = libraryInfoActivity.getString(R.string.library_name_taken)
                    else -> libraryInfoActivity.showMessage(libraryInfoActivity.getString(R.string.library_creation_failed))
                }
                Unit
            }
            16 -> {
                val listActivity = payload as ListActivity
                try {
                    // A response without a "data" array throws and is handled by the generic error
                    // message.
                    val jsonArray = BaseLibraryActivity.parseResponse(listActivity, HttpClientHolder.get(listActivity.getString(R.string.host) + "/librarians"))
                        .getJSONArray("data")
                    // ScreenTask state 12 receives the array on Main.
                    withContext(Dispatchers.Main, ScreenTask(listActivity, jsonArray, null, 12))
                } catch (e: Exception) {
                    listActivity.showMessage("\u0427\u0442\u043e-\u0442\u043e \u043f\u043e\u0448\u043b\u043e \u043d\u0435 \u0442\u0430\u043a!")
                    Log.e("getLibList", e.toString())
                }
                Unit
            }
            18 -> {
                val notificationSettingsActivity = payload as NotificationSettingsActivity
                try {
                    // The nested try makes finishLoading run after success, after a handled error,
                    // and also if the handler throws or the job is cancelled.
                    try {
                        val settings = BaseLibraryActivity.parseResponse(
                            notificationSettingsActivity,
                            HttpClientHolder.get(notificationSettingsActivity.getString(R.string.host) + "/notifications/settings")
                        )
                        // Missing keys default to 0 days and false, and the numbers are turned
                        // into strings.
                        val beforeDays = settings.optInt("notify_before_days", 0).toString()
                        val afterDays = settings.optInt("notify_after_days", 0).toString()
                        val everyDay = settings.optBoolean("is_every_day", false)
                        // UI values are applied through runOnUiThread, not withContext.
                        notificationSettingsActivity.runOnUiThread(
                            NotificationSettingsApplier(notificationSettingsActivity, beforeDays, afterDays, everyDay)
                        )
                    } catch (e: Exception) {
                        notificationSettingsActivity.showMessage("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0437\u0430\u0433\u0440\u0443\u0437\u0438\u0442\u044c \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438")
                        Log.e("NotificationSettings", "load error", e)
                    }
                } finally {
                    notificationSettingsActivity.finishLoading()
                }
                Unit
            }
            20 -> {
                val messageRes: Int? = try {
                    // The host lambda runs on IO and returns a string resource id, or null for no
                    // message.
                    withContext(Dispatchers.IO, host as suspend CoroutineScope.() -> Int?)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Log.e("SyncQueueActivity", "Could not change sync queue", e)
                    R.string.sync_update_failed
                }
                // When the result is null, no message is shown.
                if (messageRes != null) {
                    val syncQueueActivity = payload as SyncQueueActivity
                    syncQueueActivity.showMessage(syncQueueActivity.getString(messageRes))
                }
                Unit
            }
            else -> {
                val userInfoActivity = payload as UserInfoActivity
                try {
                    val url = userInfoActivity.getString(R.string.host) + "/users/dismiss"
                    // A POST with an empty form. onResigned handles success and onResignFailed
                    // handles failure, both on Main.
                    BaseLibraryActivity.parseResponse(userInfoActivity, HttpClientHolder.request(url, FormBody.Builder().build(), "POST", null))
                    withContext(Dispatchers.Main) { userInfoActivity.onResigned() }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) { userInfoActivity.onResignFailed() }
                    Log.e("UserInfo", "dismiss error: $e")
                }
                Unit
            }
        }
    }
}
