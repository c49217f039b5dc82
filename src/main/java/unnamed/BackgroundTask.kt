package unnamed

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
import java.util.ArrayList
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray

class BackgroundTask private constructor(
    private val stateIndex: Int,
    private val statusCode: Int,
    private val host: Any?,
    private val payload: Any?,
) : suspend (Any?) -> Any? {

    /**
     * Always uses state 15 and keeps the HTTP status for that branch.
     */
    constructor(statusCode: Int, activity: LibraryInfoActivity, nameField: EditText) : this(15, statusCode, activity, nameField)

    /**
     * Always uses state 1 with no payload.
     */
    constructor(activity: AddEditBookActivity) : this(1, 0, activity, null)

    constructor(payload: Any?, stateIndex: Int) : this(stateIndex, 0, null, payload)

    constructor(host: Any?, payload: Any?, stateIndex: Int) : this(stateIndex, 0, host, payload)

    override suspend fun invoke(receiver: Any?): Any? {
        // Any index not listed, including negative ones, falls to the last branch, which expects a
        // UserInfoActivity payload.
        return when (stateIndex) {
            0 -> {
                val addEditBookActivity = host as AddEditBookActivity
                addEditBookActivity.hideLoading()
                addEditBookActivity.isSaving = false
                (payload as Button).isEnabled = true
                Unit
            }
            1 -> {
                val addEditBookActivity2 = host as AddEditBookActivity
                try {
                    val buildBookJson = addEditBookActivity2.buildBookJson(isNew = true)
                    val book = addEditBookActivity2.book
                    val editBookWithCover = addEditBookActivity2.editBookWithCover(book?.id ?: 0, buildBookJson, addEditBookActivity2.coverUri)
                    if (editBookWithCover.success) {
                        addEditBookActivity2.showMessage(
                            editBookWithCover.message
                                ?: "\u0418\u0437\u043c\u0435\u043d\u0435\u043d\u0438\u044f \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u044b!"
                        )
                        // Runs only after a successful save. A failure or an exception skips it,
                        // and exceptions are not caught here.
                        withContext(Dispatchers.Main, FormTask(addEditBookActivity2, null, 3))
                    }
                } finally {
                    // The loading indicator is hidden on success, failure and cancellation alike.
                    addEditBookActivity2.hideLoading()
                }
                Unit
            }
            2 -> {
                val spinner = payload as Spinner
                val addEditBookActivity3 = host as AddEditBookActivity
                AddEditBookActivity.loadShelves(addEditBookActivity3, addEditBookActivity3, spinner, addEditBookActivity3.bookId)
                withContext(Dispatchers.Main, ScreenTask(addEditBookActivity3, spinner, null, 1))
                Unit
            }
            3 -> {
                val addEditBookActivity4 = host as AddEditBookActivity
                // Loads only when the cache is empty. A failed load stores an empty list, so the
                // next call tries again.
                if (addEditBookActivity4.cachedItems.isEmpty()) {
                    val books: List<BookEntry> = try {
                        val response = HttpClients.get(addEditBookActivity4.getString(R.string.host) + "/references/bible-books")
                        if (!response.isSuccessful) {
                            throw Exception("HTTP " + response.code)
                        }
                        val body = response.body
                        // A missing body is read as an empty array, which leaves the list empty
                        // and the selector untouched.
                        val arrayJson = JSONArray(body?.string() ?: "[]")
                        val items = mutableListOf<BookEntry>()
                        for (i in 0 until arrayJson.length()) {
                            val obj2 = arrayJson.getJSONObject(i)
                            val intValue = obj2.getInt("id")
                            val optString = obj2.optString("ru")
                            val optString2 = obj2.optString("abbreviation")
                            // optString returns an empty string for a missing key, so a blank
                            // abbreviation is stored as null.
                            val entry = BookEntry(intValue, optString, if (optString2.isBlank()) null else optString2)
                            items.add(entry)
                        }
                        items
                    } catch (e: Exception) {
                        Log.e("bibleBooks", "Failed to load Bible books", e)
                        // The notice is launched in the activity scope, not awaited, so this step
                        // goes on and returns normally.
                        addEditBookActivity4.scope.launch(block = NoticeTask(addEditBookActivity4, null, 1))
                        emptyList<BookEntry>()
                    }
                    addEditBookActivity4.cachedItems = books
                }
                if (addEditBookActivity4.cachedItems.isNotEmpty()) {
                    withContext(Dispatchers.Main, ScreenTask(addEditBookActivity4, payload as BibleBookSelector, null, 2))
                }
                Unit
            }
            4 -> {
                val producer = receiver as ProducerScope<Any?>
                val controller = payload as ce
                val listener = be(controller, producer)
                val tracker = controller.a
                // Adding the listener and testing for the first one happen under one lock, so only
                // one caller reads the initial state and starts tracking. A listener already in
                // the set adds nothing and gets no initial value.
                synchronized(tracker.c) {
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
                // Suspends until the channel is closed or the collector cancels, and then runs the
                // given callback with this listener.
                producer.awaitClose(z2(controller, 1, listener))
                Unit
            }
            5 -> {
                val coverLoader = host as CoverLoader
                // The image is produced on IO and applied on Main, so the view is touched only
                // from the main thread.
                val bitmap = withContext(Dispatchers.IO, ScreenTask(coverLoader, payload as String, null, 6)) as Bitmap
                withContext(Dispatchers.Main, ScreenTask(coverLoader, bitmap, null, 5))
                Unit
            }
            6 -> {
                val bookInfoActivity = payload as BookInfoActivity
                try {
                    ApiResponses.parse(
                        bookInfoActivity,
                        HttpClients.delete(bookInfoActivity.getString(R.string.host) + "/library/books/" + bookInfoActivity.currentBook().id)
                    )
                    bookInfoActivity.showMessage("\u041a\u043d\u0438\u0433\u0430 \u0443\u0434\u0430\u043b\u0435\u043d\u0430.")
                    // Reached only if neither the request nor the parse threw, so on any error the
                    // screen stays open.
                    bookInfoActivity.finish()
                } catch (e: Exception) {
                    bookInfoActivity.showMessage("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0443\u0434\u0430\u043b\u0438\u0442\u044c \u043a\u043d\u0438\u0433\u0443. \u041f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u0435\u0449\u0451 \u0440\u0430\u0437.")
                    Log.e("deleteBook", e.toString())
                }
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
            // States 9, 10 and 12 forward a value to the host lambda and return whatever it
            // returns.
            9 -> (host as suspend (Any?) -> Any?).invoke(payload)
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
                // The flag is checked before it is set, so a nested edit fails at once with error
                // instead of blocking. The finally block clears it even when the write throws.
                // This branch returns the write's result rather than Unit.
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
            15 -> {
                val libraryInfoActivity = host as LibraryInfoActivity
                // statusCode is the HTTP status of the library creation request.
                when (statusCode) {
                    // The content is hidden and the progress view shown before reload, so stale
                    // data is not shown while the screen refreshes.
                    201 -> {
                        val libraryId = libraryInfoActivity.libraryId
                        libraryInfoActivity.isOwner = libraryId == libraryId
                        if (MainActivity.currentLibraryId != libraryId) {
                            saveCurrentLibrary(libraryInfoActivity, libraryId)
                            MainActivity.currentLibraryId = libraryId
                        }
                        libraryInfoActivity.findViewById<View>(R.id.library_info_content).visibility = View.GONE
                        libraryInfoActivity.findViewById<View>(R.id.library_info_progress).visibility = View.VISIBLE
                        libraryInfoActivity.showToast(libraryInfoActivity.getString(R.string.library_created))
                        libraryInfoActivity.reload()
                    }
                    403 -> libraryInfoActivity.showToast(libraryInfoActivity.getString(R.string.library_creation_unavailable))
                    // A name clash is reported on the name field itself, not as a toast.
                    409 -> (payload as EditText).error = libraryInfoActivity.getString(R.string.library_name_taken)
                    else -> libraryInfoActivity.showToast(libraryInfoActivity.getString(R.string.library_creation_failed))
                }
                Unit
            }
            16 -> {
                val listActivity = payload as ListActivity
                try {
                    val jsonArray = ApiResponses.parse(listActivity, HttpClients.get(listActivity.getString(R.string.host) + "/librarians"))
                        .getJSONArray("data")
                    withContext(Dispatchers.Main, ScreenTask(listActivity, jsonArray, null, 12))
                } catch (e: Exception) {
                    listActivity.showMessage("\u0427\u0442\u043e-\u0442\u043e \u043f\u043e\u0448\u043b\u043e \u043d\u0435 \u0442\u0430\u043a!")
                    Log.e("getLibList", e.toString())
                }
                Unit
            }
            17 -> {
                // If the scope is cancelled during the 1000 ms wait, nothing is sent.
                delay(1000L)
                xk0.d().a(
                    wn1.a,
                    "NetworkRequestConstraintController didn't receive neither onCapabilitiesChanged/onLost callback, sending `ConstraintsNotMet` after 1000 ms"
                )
                (payload as ProducerScope<Any?>).trySend(uo(7))
                Unit
            }
            18 -> {
                val notificationSettingsActivity = payload as NotificationSettingsActivity
                try {
                    try {
                        val settings = ApiResponses.parse(
                            notificationSettingsActivity,
                            HttpClients.get(notificationSettingsActivity.getString(R.string.host) + "/notifications/settings")
                        )
                        // Missing keys fall back to 0 and false. The numbers become strings for
                        // the text fields, for example 3 becomes "3".
                        val beforeDays = settings.optInt("notify_before_days", 0).toString()
                        val afterDays = settings.optInt("notify_after_days", 0).toString()
                        val everyDay = settings.optBoolean("is_every_day", false)
                        // The request runs on the calling dispatcher, and only applying the values
                        // is moved to the UI thread.
                        notificationSettingsActivity.runOnUiThread(
                            NotificationSettingsApplier(notificationSettingsActivity, beforeDays, afterDays, everyDay)
                        )
                    } catch (e: Exception) {
                        notificationSettingsActivity.showMessage("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0437\u0430\u0433\u0440\u0443\u0437\u0438\u0442\u044c \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438")
                        Log.e("NotificationSettings", "load error", e)
                    }
                } finally {
                    // Hidden whether loading succeeded or failed.
                    notificationSettingsActivity.hideLoading()
                }
                Unit
            }
            19 -> {
                val worker = payload as i61
                // Requires the pending counter to be above zero on entry, or check throws
                // IllegalStateException. Each received message is handled and then counted down,
                // and the loop stops exactly when the counter reaches zero. ensureActive runs
                // before each receive, so cancelling the worker scope leaves the remaining count
                // untouched.
                check(worker.g.c.get() > 0)
                // Consume queued messages until the pending counter drops to zero.
                while (true) {
                    worker.d.coroutineContext.ensureActive()
                    val value = worker.f.receive()
                    worker.e(value)
                    if (worker.g.c.decrementAndGet() == 0) {
                        break
                    }
                }
                Unit
            }
            20 -> {
                val messageRes: Int? = try {
                    // Cancellation is rethrown so that it does not show the failure toast. Any
                    // other exception maps to the failure message, and a null result shows no
                    // toast.
                    withContext(Dispatchers.IO, WorkTask(host as d60, null, 7)) as Int?
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Log.e("SyncQueueActivity", "Could not change sync queue", e)
                    R.string.sync_update_failed
                }
                if (messageRes != null) {
                    val syncQueueActivity = payload as SyncQueueActivity
                    syncQueueActivity.showToast(syncQueueActivity.getString(messageRes))
                }
                Unit
            }
            21 -> {
                val barrier = payload as d60
                try {
                    jg1.b(host as jg1)
                } finally {
                    // The barrier is released even when the call above throws.
                    barrier.a()
                }
                Unit
            }
            22 -> {
                (payload as x20).k(receiver)
                Unit
            }
            else -> {
                val userInfoActivity = payload as UserInfoActivity
                try {
                    val url = userInfoActivity.getString(R.string.host) + "/users/dismiss"
                    // A POST with empty lists. DismissTask state 0 handles success and state 1
                    // handles failure, both on Main.
                    ApiResponses.parse(userInfoActivity, HttpClients.request(url, p40(ArrayList(), ArrayList()), "POST", null))
                    withContext(Dispatchers.Main, DismissTask(userInfoActivity, null, 0))
                } catch (e: Exception) {
                    withContext(Dispatchers.Main, DismissTask(userInfoActivity, null, 1))
                    Log.e("UserInfo", "dismiss error: $e")
                }
                Unit
            }
        }
    }
}
