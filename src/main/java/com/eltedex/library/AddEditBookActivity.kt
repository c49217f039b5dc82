/*
 * Runs the screen for adding a book, editing one, or reopening a queued draft, and turns the form
 * into a JSON string for saving. onCreate reads the intent, attaches listeners and picks one flow,
 * each started as a coroutine on activityScope. The edit and autofill loaders call fillForm, which
 * copies a BookModel into the text fields and into the topic, keyword and Bible reference lists.
 * setupSpinners and loadShelves fill the reference and shelf spinners, and restoreSelections then
 * selects values in them. buildBookJson and the getters read the form back, falling back to the
 * loaded book only while draft is null.
 */
package com.eltedex.library

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import unnamed.AddBookCoroutine
import unnamed.AddRowClickListener
import unnamed.ApiResult
import unnamed.BackgroundTask
import unnamed.BibleReferenceRow
import unnamed.BookEntry
import unnamed.Book
import unnamed.BookCommand
import unnamed.BookModel
import unnamed.BookRepository
import unnamed.DialogButtonListener
import unnamed.DialogEntryCallback
import unnamed.DialogShowListener
import unnamed.ErrorResult
import unnamed.FillFormCoroutine
import unnamed.FillShelvesCoroutine
import unnamed.FormLoadCoroutine
import unnamed.HttpClientHolder as HttpClient
import unnamed.IntRef
import unnamed.KeywordRow
import unnamed.LauncherCallback
import unnamed.LibraryBookOperations
import unnamed.LoadEditCoroutine
import unnamed.OptionSpinnerAdapter
import unnamed.RemoveItemAction
import unnamed.RestoreDraftCoroutine
import unnamed.RestoreFailedBookCoroutine
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import unnamed.RowAction
import unnamed.RowTextProvider
import unnamed.BookCache as ShelfCache
import unnamed.ShowMessageCoroutine
import unnamed.SpinnerSelectionListener
import unnamed.SpinnerType
import unnamed.SyncDatabase
import unnamed.TextChangeListener
import unnamed.EditableTopic as TopicRow
import unnamed.UiUpdateCoroutine
import unnamed.IdItem as ValueHolder
import unnamed.parse
import unnamed.EditTextUtils.textOf

/** Adds a new book, edits an existing one, or reopens a queued draft. */
class AddEditBookActivity : BookRepository() {
    /**
     * Id of the book being edited; filled from the intent only for the EDIT command.
     */
    var bookId = ""
    /**
     * Read from the intent; the value autofillTag makes onSupportNavigateUp leave without
     * asking to save.
     */
    var tableName = ""
    /**
     * Set at the start of onCreate, before anything reads it; an EDIT value sends addBook on to
     * editBook.
     */
    lateinit var command: BookCommand
    /**
     * Book whose values fill the form and act as fallbacks in buildBookJson, the spinner getters
     * and restoreSelections; fillForm replaces it.
     */
    var book: BookModel? = null
    /**
     * Queued book while draft mode is on; when non-null, most fallbacks to book are turned off so
     * that cleared fields stay cleared.
     */
    var draft: Book? = null
    @JvmField
    var cachedItems: List<BookEntry> = emptyList()
    /**
     * Set by addBook before its save coroutine starts; while true, further addBook calls return at
     * once.
     */
    var isSaving = false
    /**
     * Location id that getShelfId compares with the shown location to decide whether the shelf
     * spinner still counts in draft mode.
     */
    var savedLocationId: Int? = null
    /**
     * Place and shelf ids from the intent, with -1 meaning none; restoreSelections uses them when
     * the book gives no location or when a shelf was passed in.
     */
    var placeId = -1
    @JvmField
    var shelfId = -1
    /**
     * Id of a book to copy into a new form; an empty string means no autofill on start.
     */
    var autofillBookId = ""
    var hasChanges = false
    /**
     * Set in onCreate when a queued book id is found; while true, addBook does nothing and the
     * options menu stays hidden.
     */
    var isFailedBook = false
    /**
     * Cover image the user picked; a non-null value takes precedence over the draft's stored cover
     * in updateCoverName.
     */
    var coverUri: Uri? = null
    /**
     * Both launchers are created as field initializers, so they already exist during construction,
     * before onCreate runs.
     */
    val coverPicker = registerForActivityResult(ActivityResultContracts.GetContent(), LauncherCallback(this, 0))
    val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), LauncherCallback(this, 1))
    /**
     * These three lists back both the rows drawn by setupListContainers and the arrays written by
     * buildBookJson; fillForm replaces their contents.
     */
    val topics = arrayListOf<TopicRow>()
    val keywords = arrayListOf<KeywordRow>()
    val bibleReferences = arrayListOf<BibleReferenceRow>()

    /** Keeps the draft form and cover across recreation. */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The queued book id is stored for any open draft, but the form and cover are stored only
        // while isFailedBook is false.
        draft?.let {
            outState.putString("failed_book_id", it.id)
            if (!isFailedBook) {
                outState.putString("draft_form", buildBookJson(useEntryKeys = false))
                outState.putString("draft_cover", coverUri?.toString())
                // Fingerprint of the queued record, computed the same way in openFailedBook; a
                // null formJson or coverPath hashes to 0 there. For example, hashes 5 and 7 give 5
                // * 31 + 7 = 162. Int overflow wraps the same way on both sides.
                outState.putInt("draft_source", it.formJson.hashCode() * 31 + it.coverPath.hashCode())
            }
        }
    }

    /** Dispatches to the restore, edit, or add flow. */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_edit_book)
        // Locale.ROOT keeps the uppercase mapping independent of the device language. valueOf
        // throws when the extra names no BookCommand; a missing extra means ADD.
        command = BookCommand.valueOf(
            (intent.getStringExtra("cmd") ?: "ADD").uppercase(Locale.ROOT)
        )

        // In all these reads a missing extra yields "", -1 or "", which the rest of the class
        // treats as "not given".
        tableName = intent.extras?.getString("table", "") ?: ""
        placeId = intent.getIntExtra("placeId", -1)
        shelfId = intent.getIntExtra("shelfId", -1)
        autofillBookId = intent.getStringExtra("autofillBookId") ?: ""

        // Watchers are attached before any loader runs, so the setText calls in fillForm reach
        // them as well.
        addTextWatchers(findViewById<View>(R.id.sll_add_edit))
        findViewById<View>(R.id.add_topic_button).setOnClickListener(AddRowClickListener(this, 0))
        findViewById<View>(R.id.add_keyword_button).setOnClickListener(AddRowClickListener(this, 1))
        findViewById<View>(R.id.add_bible_reference_button).setOnClickListener(AddRowClickListener(this, 2))
        // Draws the three lists while they are still empty, so the containers start cleared.
        setupListContainers()

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // An id kept in the saved state wins over the intent, so a recreated screen reopens the
        // same queued record.
        val failedBookId = savedInstanceState?.getString("failed_book_id")
            ?: intent.getStringExtra("failed_book_id")
        if (failedBookId != null) {
            isFailedBook = true
            // Spinner state saving is turned off before the restore starts, and the save button
            // stays disabled.
            disableSpinnerStateSaving()
            findViewById<Button>(R.id.add_save_button).isEnabled = false
            scope.launch(block = RestoreFailedBookCoroutine(this, failedBookId, savedInstanceState, 0))
            // The draft flow returns here, so the EDIT and ADD setup and the final
            // FormLoadCoroutine launch below never run for it.
            return
        }
        if (command == BookCommand.EDIT) {
            bookId = intent.extras!!.getString("bookId", "")!!
            supportActionBar?.setTitle("Редактирование книги")
            findViewById<Button>(R.id.add_save_button).text = "Сохранить"
            scope.launch(block = FormLoadCoroutine(this, 2))
        } else {
            supportActionBar?.setTitle("Добавление книги")
            findViewById<Button>(R.id.add_save_button).text = "Добавить"
            // A new book starts with a quantity of 1.
            findViewById<EditText>(R.id.quantity_edit).setText("1")
            if (autofillBookId.isNotEmpty()) scope.launch(block = FormLoadCoroutine(this, 3))
        }
        // Launched for both the edit and the add flow, after the flow-specific coroutine has been
        // started.
        scope.launch(block = FormLoadCoroutine(this, 4))
    }

    /** Shows the autofill search only outside draft mode. */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning false hides the menu. disableSpinnerStateSaving calls invalidateOptionsMenu,
        // so this check runs again once draft mode begins.
        if (!isFailedBook && draft == null) menuInflater.inflate(R.menu.add_edit_book_menu, menu)
        return !isFailedBook && draft == null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_find_book) {
            // The dialog body is built in code: a filter spinner filled from
            // R.array.filter_spinner above a free-text search field.
            val layout = LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(48, 24, 48, 0)
            }
            val spinner = Spinner(this).apply {
                adapter = ArrayAdapter(
                    this@AddEditBookActivity,
                    android.R.layout.simple_spinner_dropdown_item,
                    resources.getStringArray(R.array.filter_spinner)
                )
            }
            val findBook = EditText(this).apply {
                hint = "Введите не менее 3 символов"
                inputType = InputType.TYPE_CLASS_TEXT
            }
            layout.addView(spinner)
            layout.addView(findBook)
            val dialog = AlertDialog.Builder(this).apply {
                setTitle("Поиск для автозаполнения")
                setView(layout)
                // The buttons get no listener here; DialogShowListener receives the dialog, the
                // field, the spinner and this activity once the dialog is shown.
                setPositiveButton("Найти", null)
                setNegativeButton("Отмена", null)
            }.create()

            dialog.setOnShowListener(DialogShowListener(dialog, findBook, this, spinner, 0))
            dialog.show()
            return true
        }
        // BaseLibraryActivity would finish on Up; the unsaved-changes prompt comes first.
        if (item.itemId == android.R.id.home) return onSupportNavigateUp()

        return super.onOptionsItemSelected(item)
    }

    /** Asks whether to save before leaving when the form has unsaved changes. */
    override fun onSupportNavigateUp(): Boolean {
        // With no pending changes, or when the screen was opened for the autofill table, the
        // screen closes without a prompt.
        if (!hasChanges) {
            finish()
            return true
        }
        if (tableName == autofillTag) {
            finish()
            return true
        }
        // Yes and No are DialogButtonListener with selectors 0 and 1; returning true means the up
        // action is handled whether or not the dialog finishes the screen.
        AlertDialog.Builder(this).apply {
            setTitle("Выход")
            setMessage("Сохранить данные?")
            setPositiveButton("Да", DialogButtonListener(this@AddEditBookActivity, 0))
            setNegativeButton("Нет", DialogButtonListener(this@AddEditBookActivity, 1))
        }.show()
        return true
    }

    /** Lets the user pick a cover image. */
    fun chooseCoverPhoto(view: View) {
        coverPicker.launch("image/*")
    }

    /** Validates the form and starts saving a new book. */
    fun addBook(view: View) {
        // The isSaving guard stops a second tap from starting a second save while the first
        // coroutine is running.
        if (isFailedBook || isSaving) return
        // In EDIT mode editBook runs instead, which has its own validation.
        if (command == BookCommand.EDIT) return editBook(view)
        val validationError = validateRequiredFields()
        // Only the first missing required field is reported; nothing is saved until
        // validateRequiredFields returns null.
        if (validationError != null) return showEntryDialog(validationError)

        // The draft and the JSON are captured now, on the main thread, so the coroutine works on
        // the form as it was when the button was tapped.
        val submittedDraft = draft
        val json = buildBookJson(useEntryKeys = false)
        // Because putNonEmpty leaves out empty fields, a missing title_original yields the
        // default. For example, title_ru "  " is present but blank, so title_original "Bible" is
        // used; with both absent the result is the default text.
        val displayTitle = JSONObject(json).let { object1 ->
            val russianTitle = object1.optString("title_ru")
            if (russianTitle.isBlank()) {
                object1.optString("title_original", "Новая книга")
            } else {
                russianTitle
            }
        }
        val imageUri = coverUri
        isSaving = true
        // The save button is disabled and handed to the coroutine, together with the captured
        // values.
        val saveButton = findViewById<Button>(R.id.add_save_button).apply { isEnabled = false }
        onSaveStarted()
        scope.launch(
            block = AddBookCoroutine(
                submittedDraft,
                this,
                json,
                imageUri,
                displayTitle,
                saveButton
            )
        )
    }

    /** Loads a queued book and fills the form, preferring the form kept in the saved state. */
    suspend fun openFailedBook(failedBookId: String, savedInstanceState: Bundle?) {
        try {
            // With no active account, bookToRestore is null and the user sees the "record changed"
            // message.
            val bookToRestore = LibraryBookOperations.getActiveAccount(applicationContext)?.let { account ->
                synchronized(LibraryBookOperations.lock) {
                    SyncDatabase(applicationContext.applicationContext, account).use { db ->
                        db.findFailedAddBook(failedBookId)
                    }
                }
            }
            if (bookToRestore == null) {
                withContext(
                    Dispatchers.Main,
                    ShowMessageCoroutine(this, "Запись изменилась. Откройте её снова из очереди.", 0)
                )
                return
            }
            // The saved form is only reused while the queued record is unchanged.
            val restoredForm = savedInstanceState?.takeIf {
                // getInt returns 0 when the key is absent. A saved form is reused only when its
                // stored fingerprint matches one computed from the freshly loaded record;
                // otherwise the queued formJson is parsed instead.
                it.getInt("draft_source") ==
                    bookToRestore.formJson.hashCode() * 31 + bookToRestore.coverPath.hashCode()
            }
            // A null formJson makes checkNotNull throw; the generic catch below turns that into
            // the "could not open" message.
            val form = parse(restoredForm?.getString("draft_form") ?: checkNotNull(bookToRestore.formJson))
            withContext(Dispatchers.Main, RestoreDraftCoroutine(this, bookToRestore, restoredForm, form, 0))
            // setupSpinners runs only after the restore step on Main has returned, since
            // withContext suspends until then.
            setupSpinners()
            withContext(Dispatchers.Main, UiUpdateCoroutine(this, 4))
        } catch (error: CancellationException) {
            // Cancellation is rethrown so that the broad Exception catch below does not swallow
            // coroutine cancellation.
            throw error
        } catch (error: Exception) {
            Log.e("AddEditBookActivity", "Could not open failed book", error)
            withContext(
                Dispatchers.Main,
                ShowMessageCoroutine(this, "Не удалось открыть данные книги из очереди.", 0)
            )
        }
    }

    /** Loads the book being edited and fills the form with it. */
    suspend fun loadEdit() {
        val result = loadBookForEdit(bookId)
        val loaded = result.book
        // On a failed or empty result nothing is filled and no message is shown here.
        if (loaded != null && result.success) {
            withContext(Dispatchers.Main, FillFormCoroutine(this, loaded, 1))
        }
    }

    /** Loads the book chosen for autofill and copies its data into the form. */
    suspend fun loadAutofill() {
        val result = loadAutofillBook(autofillBookId)
        val loaded = result.book
        // Autofill and edit both go through FillFormCoroutine and differ only in the selector (0
        // versus 1).
        if (loaded != null && result.success) {
            withContext(Dispatchers.Main, FillFormCoroutine(this, loaded, 0))
        }
    }

    /** Validates the form and starts saving the edited book. */
    fun editBook(view: View) {
        // addBook checks isSaving before it hands over; this path sets it until the save ends.
        val validationError = validateRequiredFields()
        if (validationError != null) return showEntryDialog(validationError)
        isSaving = true
        onSaveStarted()
        scope.launch(block = LoadEditCoroutine(this))
    }

    /** Builds the book JSON; empty fields fall back to the loaded book unless a draft is open. */
    fun buildBookJson(useEntryKeys: Boolean): String {
        // Fallbacks come from the loaded book only outside draft mode. For example, when editing,
        // clearing title_ru still sends the book's old title; in a draft the key is simply left
        // out.
        val existing = if (draft == null) book else null
        val json = JSONObject().apply {
            // inventory_num, location_id and shelve_id are always written, as "" or 0 when nothing
            // is chosen.
            put("inventory_num", getInventoryNumber())
            put("location_id", getLocationId())
            put("shelve_id", getShelfId())
            putNonEmpty("title_ru", getFieldText(R.id.title_ru_edit).ifEmpty { existing?.titleRu })
            putNonEmpty("title_original", getFieldText(R.id.title_original_edit).ifEmpty { existing?.titleOriginal })
            putNonEmpty("series", getFieldText(R.id.series_edit).ifEmpty { existing?.series })
            putNonEmpty("lang_of_book", getFieldText(R.id.lang_of_book_edit).ifEmpty { existing?.langOfBook })
            putNonEmpty("lang_original", getFieldText(R.id.lang_original_edit).ifEmpty { existing?.langOriginal })
            putNonEmpty("author_ru", getFieldText(R.id.author_ru_edit).ifEmpty { existing?.authorRu })
            putNonEmpty("author_in_original_lang", getFieldText(R.id.author_in_original_lang_edit).ifEmpty { existing?.authorInOriginalLang })
            putNonEmpty("translators", getFieldText(R.id.translators_edit).ifEmpty { existing?.translators })
            putNonEmpty("explanation_ru", getFieldText(R.id.explanation_ru_edit).ifEmpty { existing?.explanationRu })
            putNonEmpty("applications", getFieldText(R.id.applications_edit).ifEmpty { existing?.applications })
            putNonEmpty("dimensions", getFieldText(R.id.dimensions_edit).ifEmpty { existing?.dimensions })
            putNonEmpty("publishing_house", getFieldText(R.id.publishing_house_edit).ifEmpty { existing?.publishingHouse })
            putNonEmpty("isbn1", getFieldText(R.id.isbn1_edit).ifEmpty { existing?.isbn1 })
            putNonEmpty("isbn2", getFieldText(R.id.isbn2_edit).ifEmpty { existing?.isbn2 })
            putNonEmpty("abstract", getFieldText(R.id.abstract_edit).ifEmpty { existing?.abstractText })
            putNonEmpty("age_of_reader", getFieldText(R.id.age_of_reader_edit).ifEmpty { existing?.ageOfReader })
            // A year or count that does not parse, such as "12a", counts as empty and falls back
            // like an empty field.
            putIntOpt("writing_year", getFieldText(R.id.writing_year_edit).toIntOrNull() ?: existing?.writingYear)
            putIntOpt("transfer_year", getFieldText(R.id.transfer_year_edit).toIntOrNull() ?: existing?.transferYear)
            putIntOpt("publication_year", getFieldText(R.id.publication_year_edit).toIntOrNull() ?: existing?.publicationYear)
            putIntOpt("edition_num", getFieldText(R.id.edition_num_edit).toIntOrNull() ?: existing?.editionNum)
            putIntOpt("quantity", getFieldText(R.id.quantity_edit).toIntOrNull() ?: existing?.quantity)
            putIntOpt("pages_quantity", getFieldText(R.id.pages_quantity_edit).toIntOrNull() ?: existing?.pagesQuantity)
            // useEntryKeys only changes the genre key ("book_genre_id" versus "genre_id"); spinner
            // fallbacks read book directly, and getSpinnerValue decides whether they apply.
            getSpinnerValue(R.id.book_genre_spinner, book?.genre?.id)
                ?.let { put(if (useEntryKeys) "book_genre_id" else "genre_id", it) }
            getSpinnerValue(R.id.book_type_spinner, book?.documentType?.id)?.let { put("document_type_id", it) }
            getSpinnerValue(R.id.condition_spinner, book?.condition?.id)?.let { put("condition_id", it) }
            put("keywords", JSONArray().also { array ->
                keywords.forEach { keyword ->
                    array.put(JSONObject().apply {
                        // Rows without an id, such as ones just added in the dialog, are written
                        // without an "id" key.
                        keyword.id?.let { put("id", it) }
                        put("keyword", keyword.keyword)
                        put("pages", keyword.pages)
                    })
                }
            })

            put("topics", JSONArray().also { array ->
                topics.forEach { topic ->
                    array.put(JSONObject().apply {
                        topic.id?.let { put("id", it) }
                        put("name", topic.name)
                        put("pages", topic.pages)
                    })
                }
            })

            put("bible_references", JSONArray().also { array ->
                bibleReferences.forEach { ref ->
                    array.put(JSONObject().apply {
                        ref.id?.let { put("id", it) }
                        put("bibleBookId", ref.bibleBookId)
                        // A chapter or verse that is not an integer is left out, while bibleBookId
                        // and pages are always written.
                        ref.chapter.toIntOrNull()?.let { put("chapter", it) }
                        ref.verse.toIntOrNull()?.let { put("verse", it) }
                        put("pages", ref.pages)
                    })
                }
            })
        }
        return json.toString()
    }

    /** Puts a text value only when it is neither null nor empty. */
    private fun JSONObject.putNonEmpty(key: String, value: String?) {
        // ifEmpty maps "" to null, so both null and "" leave the key absent.
        val text = value?.ifEmpty { null }
        if (text != null) put(key, text)
    }

    /**
     * Writes the key only for a non-null value; 0 is still written.
     */
    private fun JSONObject.putIntOpt(key: String, value: Int?) {
        value?.let { put(key, it) }
    }

    /** Switches the screen to draft mode and keeps spinners from restoring stale selections. */
    fun disableSpinnerStateSaving() {
        // The title and button text switch to the draft strings, and a re-inflation of the menu is
        // requested.
        supportActionBar?.let { it.setTitle(it.themedContext.getString(R.string.sync_draft_title)) }
        findViewById<Button>(R.id.add_save_button).setText(R.string.sync_draft_send)
        // With saving disabled, Android does not restore these spinners' own selections after
        // recreation, so restoreSelections and the restored form decide what is selected.
        listOf(
            R.id.book_genre_spinner,
            R.id.book_type_spinner,
            R.id.condition_spinner,
            R.id.location_spinner,
            R.id.shelve_spinner
        ).forEach { findViewById<Spinner>(it).isSaveEnabled = false }
        invalidateOptionsMenu()
    }

    /** Loads the reference spinners and then restores their selections. */
    suspend fun setupSpinners() {
        val genreSpinner = findViewById<Spinner>(R.id.book_genre_spinner)
        val typeSpinner = findViewById<Spinner>(R.id.book_type_spinner)
        val conditionSpinner = findViewById<Spinner>(R.id.condition_spinner)
        val locationSpinner = findViewById<Spinner>(R.id.location_spinner)
        // -1 is the starting "previous position" shared with the location listener, so its first
        // selection is not mistaken for an earlier one.
        val previousLocationPosition = IntRef().apply { value = -1 }
        locationSpinner.onItemSelectedListener =
            SpinnerSelectionListener(locationSpinner, previousLocationPosition, this)
        // Outside draft mode withDefaultItem returns null, so the fourth argument is null. In
        // draft mode it is the book's value or an empty ValueHolder.
        loadReferences(this, genreSpinner, SpinnerType.GENRES, book?.genre.withDefaultItem())
        loadReferences(this, typeSpinner, SpinnerType.DOCUMENT_TYPES, book?.documentType.withDefaultItem())
        loadReferences(this, conditionSpinner, SpinnerType.CONDITIONS, book?.condition.withDefaultItem())
        loadReferences(this, locationSpinner, SpinnerType.PLACES, book?.location.withDefaultItem())
        // UiUpdateCoroutine with selector 5 runs on Main only after all four reference loads have
        // returned.
        withContext(Dispatchers.Main, UiUpdateCoroutine(this, 5))
    }

    /** Loads the shelves of a place from the server, falling back to the cached list. */
    suspend fun loadShelves(activity: AddEditBookActivity, spinner: Spinner, placeId: Int) {
        ShelfCache(applicationContext).use { cache ->
            try {
                // The body is parsed before it is cached, so a body that is not a JSON array is
                // never written to the cache.
                val shelves = HttpClient.get(getString(R.string.host) + "/library/places/" + placeId + "/shelves")
                    .use { response ->
                        if (!response.isSuccessful) {
                            throw Exception("HTTP " + response.code)
                        }
                        val body = response.body!!.string()
                        val array = JSONArray(body)
                        cache.put("shelves:" + placeId, body)
                        array
                    }
                // fillShelves is inside the try, so a shelf without an "id" in server data also
                // leads to the cache fallback below.
                fillShelves(activity, spinner, placeId, shelves)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                // The cache key is "shelves:" plus the place id, for example "shelves:12",
                // matching the put above.
                val cached = cache.get("shelves:" + placeId)
                if (cached == null) {
                    // In draft mode a missing cache silently gives an empty shelf list; otherwise
                    // the error is logged, a message is shown and the spinner is left as it was.
                    if (draft != null) {
                        fillShelves(activity, spinner, placeId, JSONArray())
                        return
                    }
                    Log.e("loadShelves", "Error loading shelves", error)
                    showMessage("Эти данные ещё не были сохранены на устройстве.")
                    return
                }
                fillShelves(activity, spinner, placeId, JSONArray(cached))
                // The "last saved version" message appears only outside draft mode.
                if (draft == null) {
                    showMessage("Показана последняя сохранённая версия каталога.")
                }
            }
        }
    }

    /** Reads shelf names and ids from the JSON array and hands them to the shelf spinner. */
    suspend fun fillShelves(activity: AddEditBookActivity, spinner: Spinner, placeId: Int, array: JSONArray) {
        // names and ids are parallel lists: names[i] is shown for the shelf whose id is ids[i].
        val names = ArrayList<String>()
        val ids = ArrayList<Int>()
        for (index in 0 until array.length()) {
            val jsonObject = array.getJSONObject(index)
            // A missing name becomes "Shelf" plus its index, such as "Shelf 2"; a missing id
            // throws a JSONException.
            names.add(jsonObject.optString("shelve_name", "Shelf $index"))
            ids.add(jsonObject.getInt("id"))
        }
        withContext(Dispatchers.Main, FillShelvesCoroutine(this, placeId, ids, names, activity, spinner))
    }

    /** Selects the loaded book's references, or the place and shelf passed in the intent. */
    fun restoreSelections() {
        selectSpinnerValue(R.id.book_genre_spinner, book?.genre?.id)
        selectSpinnerValue(R.id.book_type_spinner, book?.documentType?.id)
        selectSpinnerValue(R.id.condition_spinner, book?.condition?.id)
        // The location comes from the book first, then from the intent's placeId; -1 is turned
        // into null so nothing is selected.
        selectSpinnerValue(R.id.location_spinner, book?.location?.id ?: placeId.takeIf { it != -1 })
        // A shelf passed in the intent takes precedence over the book's shelf.
        if (shelfId != -1) {
            val spinner = findViewById<Spinner>(R.id.shelve_spinner)
            // Shelf ids come from the spinner tag. A null result means no list has been stored
            // there yet.
            val shelfIds = getSpinnerIntValues(spinner)
            if (shelfIds == null && placeId != -1) {
                // With no shelf list but a known place, the shelf spinner is handed to
                // LoadEditCoroutine (selector 2) and the shelf is left unselected for now.
                scope.launch(block = LoadEditCoroutine(this, spinner, 2))
                return
            }
            // A shelf id that is not in the list is ignored and the current selection is kept.
            if (shelfIds != null && shelfIds.contains(shelfId)) {
                spinner.setSelection(shelfIds.indexOf(shelfId), false)
            }
            return
        }
        selectSpinnerValue(R.id.shelve_spinner, book?.shelf?.id)
    }

    /** In draft mode supplies an empty item when none is set; otherwise returns null. */
    fun ValueHolder?.withDefaultItem(): ValueHolder? {
        // Returning null outside draft mode keeps the reference spinners without an extra empty
        // item.
        if (draft == null) return null
        return this ?: ValueHolder()
    }

    /** Marks the inventory number when the queued book failed because that number already exists. */
    fun showInventoryNumberConflict(failedBook: Book) {
        val inventory = findViewById<EditText>(R.id.inventory_num_edit)
        // A null formJson gives null, which never equals the field text, so no error is set in
        // that case.
        val existingNumber = failedBook.formJson?.let { form -> JSONObject(form).optString("inventory_num") }
        // The error is shown only when the stored error text matches exactly and the field still
        // holds the same number that was queued; once the user changes the number, the mark is not
        // set.
        if (failedBook.lastError == "Книга не добавлена: такой инвентарный номер уже есть в библиотеке." &&
            inventory.text.toString() == existingNumber) {
            inventory.error = getString(R.string.sync_draft_inventory_conflict)
        }
    }

    /** Shows the chosen cover's name, or that the draft already has a saved cover. */
    fun updateCoverName() {
        val imageUri = coverUri
        val name = findViewById<TextView>(R.id.cover_photo_name)
        when {
            // A newly picked image wins. A content URI with no readable name shows the "cover
            // saved" text. With neither a picked image nor a draft cover path, the label is left
            // unchanged.
            imageUri != null -> name.text = getDisplayName(imageUri) ?: getString(R.string.sync_draft_cover_saved)
            draft?.coverPath != null -> name.setText(R.string.sync_draft_cover_saved)
        }
    }

    /** Returns the display name of a content URI, or the last segment of the URI path. */
    fun getDisplayName(uri: Uri): String? = when {
        // For content URIs the resolver's "_display_name" column is read from the first row. A
        // null cursor, an empty cursor or a missing column falls through to the path below.
        uri.scheme == "content" -> contentResolver.query(uri, null, null, null, null)
            ?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val nameIndex = cursor.getColumnIndex("_display_name")
                    if (nameIndex >= 0) cursor.getString(nameIndex) else null
                } else {
                    null
                }
            }
        else -> null
    } ?: uri.path?.let { path ->
        val separator = path.lastIndexOf('/')
        if (separator == -1) path else path.substring(separator + 1)
    }

    /** Returns the selected item's id; otherwise the fallback, unless a draft's spinner is already loaded. */
    fun getSpinnerValue(spinnerId: Int, fallback: Int?): Int? {
        val spinner = findViewById<Spinner>(spinnerId)
        // selectedItemPosition is negative when nothing is selected, and then no value is read. A
        // spinner with a different adapter type also gives null.
        val selectedValue = (spinner.adapter as? OptionSpinnerAdapter)
            ?.takeIf { spinner.selectedItemPosition >= 0 }
            ?.items?.get(spinner.selectedItemPosition)?.id
        val rendered = findViewById<Spinner>(spinnerId)
        // The fallback applies outside draft mode, or in a draft whose spinner has no adapter yet.
        // Once a draft's spinner is loaded, an empty selection returns null and the key is left
        // out of the JSON.
        return selectedValue ?: fallback.takeIf { draft == null || rendered.adapter == null }
    }

    /** Selects the spinner item with the given id, if present. */
    fun selectSpinnerValue(spinnerId: Int, value: Int?) {
        // A null id, an adapter of another type, or an id absent from the list leaves the
        // selection unchanged; the first matching position is used.
        if (value == null) return
        val spinner = findViewById<Spinner>(spinnerId)
        val adapter = spinner.adapter as? OptionSpinnerAdapter ?: return
        for (position in 0 until adapter.count) {
            if (adapter.items[position].id == value) {
                spinner.setSelection(position, false)
                return
            }
        }
    }

    /** Returns an error message for the first missing required field, or null. */
    fun validateRequiredFields(): String? {
        // The checks run in form order and stop at the first failure; 0 is the value getLocationId
        // and getShelfId use for "none".
        if (getInventoryNumber().isBlank()) {
            return "Заполните инвентарный номер"
        }
        if (getLocationId() == 0) {
            return "Выберите место хранения"
        }
        if (getShelfId() == 0) return "Выберите полку"

        return null
    }

    fun getFieldText(viewId: Int): String = textOf(findViewById<EditText>(viewId))

    fun setFieldText(value: String?, viewId: Int) {
        findViewById<EditText>(viewId).setText(value ?: "")
    }

    /** Returns the typed inventory number, or the loaded book's one when no draft is open. */
    fun getInventoryNumber(): String {
        val text = getFieldText(R.id.inventory_num_edit)
        if (text.isEmpty()) {
            // In draft mode an empty field stays empty rather than taking the loaded book's
            // number.
            val saved = book?.inventoryNum?.takeIf { draft == null }
            return saved ?: ""
        }
        return text
    }

    /** Returns the selected location id, or 0. */
    fun getLocationId(): Int {
        // Falls back to the book's location under the rules of getSpinnerValue, and to 0 when that
        // gives null.
        return getSpinnerValue(R.id.location_spinner, book?.location?.id) ?: 0
    }

    /** Returns the selected shelf id, else the loaded book's shelf, else 0. */
    fun getShelfId(): Int {
        // For a draft the shelf spinner only counts while the draft's original location is selected.
        val readShelfSpinner = if (draft != null) {
            val locationSpinner = findViewById<Spinner>(R.id.location_spinner)
            val displayedLocationId = (locationSpinner.adapter as? OptionSpinnerAdapter)
                ?.takeIf { locationSpinner.selectedItemPosition >= 0 }
                ?.items?.get(locationSpinner.selectedItemPosition)?.id
            // For example, with savedLocationId 5 and location 7 now shown, the shelf spinner is
            // skipped, and the book's shelf is used only if the book's location equals
            // getLocationId(), else 0.
            displayedLocationId == savedLocationId
        } else {
            true
        }
        if (readShelfSpinner) {
            val shelfSpinner = findViewById<Spinner>(R.id.shelve_spinner)
            val shelfIds = getSpinnerIntValues(shelfSpinner)
            // getOrNull turns an out-of-range or -1 position into null, which moves on to the book
            // fallback.
            val selectedValue = shelfIds?.getOrNull(shelfSpinner.selectedItemPosition)
            if (selectedValue != null) return selectedValue
        }
        val selectedLocationId = book?.location?.id
        // Outside draft mode the book's shelf is always the fallback; in a draft it applies only
        // while its location is the one currently selected.
        val selected = book?.shelf?.id?.takeIf {
            if (draft == null) return@takeIf true
            selectedLocationId != null && selectedLocationId == getLocationId()
        }
        return selected ?: 0
    }

    /** Copies a book into the form; inventory number and quantity are kept when skipInventory is set. */
    fun fillForm(source: BookModel, skipInventory: Boolean) {
        // book is replaced before the fields are set, so the fallbacks and spinner selections that
        // follow use the new source.
        book = source
        // When skipInventory is true, the inventory number and quantity already typed are kept.
        if (!skipInventory) {
            setFieldText(source.inventoryNum, R.id.inventory_num_edit)
            // Every setFieldText call also fires the text watchers attached in onCreate.
            setFieldText(source.quantity?.toString(), R.id.quantity_edit)
        }
        setFieldText(source.titleRu, R.id.title_ru_edit)
        setFieldText(source.titleOriginal, R.id.title_original_edit)
        setFieldText(source.series, R.id.series_edit)
        setFieldText(source.langOfBook, R.id.lang_of_book_edit)
        setFieldText(source.langOriginal, R.id.lang_original_edit)
        setFieldText(source.authorRu, R.id.author_ru_edit)
        setFieldText(source.authorInOriginalLang, R.id.author_in_original_lang_edit)
        setFieldText(source.writingYear?.toString(), R.id.writing_year_edit)
        setFieldText(source.transferYear?.toString(), R.id.transfer_year_edit)
        setFieldText(source.translators, R.id.translators_edit)
        setFieldText(source.explanationRu, R.id.explanation_ru_edit)
        setFieldText(source.applications, R.id.applications_edit)
        setFieldText(source.dimensions, R.id.dimensions_edit)
        setFieldText(source.publicationYear?.toString(), R.id.publication_year_edit)
        setFieldText(source.editionNum?.toString(), R.id.edition_num_edit)
        setFieldText(source.publishingHouse, R.id.publishing_house_edit)
        setFieldText(source.isbn1, R.id.isbn1_edit)
        setFieldText(source.isbn2, R.id.isbn2_edit)
        setFieldText(source.abstractText, R.id.abstract_edit)
        setFieldText(source.ageOfReader, R.id.age_of_reader_edit)
        setFieldText(source.pagesQuantity?.toString(), R.id.pages_quantity_edit)
        val current = book ?: return
        // The three lists are replaced, not merged, so rows from the previous source disappear.
        topics.clear()
        topics.addAll(current.topics.map { TopicRow(it.id, it.name, it.pages ?: "") })
        keywords.clear()
        keywords.addAll(current.keywords.map { KeywordRow(it.id, it.keyword, it.pages ?: "") })
        bibleReferences.clear()
        bibleReferences.addAll(current.bibleReferences.mapNotNull { reference ->
            val bibleBookId = reference.bibleBookId ?: return@mapNotNull null
            BibleReferenceRow(
                reference.id,
                bibleBookId,
                reference.name ?: getString(R.string.sync_draft_bible_reference, bibleBookId),
                reference.chapter?.toString() ?: "",
                reference.verse?.toString() ?: "",
                reference.pages ?: ""
            )
        })
        // The containers are redrawn so the rows match the lists just replaced.
        setupListContainers()
    }

    /** Attaches the change listener to every EditText inside the view tree. */
    fun addTextWatchers(view: View) {
        // Depth-first walk: each EditText gets its own TextChangeListener, and the walk recurses
        // through every ViewGroup child. Other views are ignored.
        if (view is EditText) {
            view.addTextChangedListener(TextChangeListener(this, 0))
            return
        }
        if (view is ViewGroup) {
            for (index in 0 until view.childCount) {
                addTextWatchers(view.getChildAt(index))
            }
        }
    }

    /** Renders the topic, keyword and Bible reference lists. */
    fun setupListContainers() {
        // Each list gets its own label provider and an edit and delete RowAction pair; the
        // selector numbers tie each pair to its list.
        addListRows(R.id.topics_container, topics, RowTextProvider(1), RowAction(this, 4), RowAction(this, 5))
        addListRows(R.id.keywords_container, keywords, RowTextProvider(2), RowAction(this, 0), RowAction(this, 1))
        addListRows(R.id.bible_references_container, bibleReferences, RowTextProvider(0), RowAction(this, 2), RowAction(this, 3))
    }

    /** Fills a container with one row per item, each with edit and delete buttons. */
    fun <T> addListRows(
        containerId: Int,
        items: ArrayList<T>,
        label: (T) -> CharSequence,
        openItem: (T) -> Unit,
        discardItem: (T) -> Unit,
    ) {
        val container = findViewById<LinearLayout>(containerId)
        // Clearing first lets this be called again after any list change without rows piling up.
        container.removeAllViews()
        items.forEach { item ->
            val row = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                minimumHeight = dp(40)
                setPadding(dp(12), dp(4), dp(4), dp(4))
                background = GradientDrawable().apply {
                    setColor(attrColor(R.attr.book_button_color))
                    cornerRadius = dp(8).toFloat()
                }
            }
            row.addView(TextView(this).apply {
                text = label(item)
                textSize = 15f
                gravity = Gravity.CENTER_VERTICAL
                isSingleLine = false
                maxLines = Int.MAX_VALUE
                setTextColor(attrColor(R.attr.body_text_color))
                // Zero width with weight 1 lets the label take all the space left beside the two
                // 36dp buttons and wrap over several lines.
                layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            })
            // Both buttons capture the item object itself, so edit and delete act on that row's
            // element.
            val editAction = { openItem(item) }
            row.addView(ImageButton(this).apply {
                setImageResource(R.drawable.ic_edit)
                imageTintList = ColorStateList.valueOf(attrColor(R.attr.colorSecondary))
                contentDescription = "Изменить"
                styleIconButton()
                setOnClickListener { editAction() }
            })
            val removeAction = RemoveItemAction(discardItem, item, this, 0)
            row.addView(ImageButton(this).apply {
                setImageResource(R.drawable.ic_delete)
                imageTintList = ColorStateList.valueOf(attrColor(R.attr.colorSecondary))
                contentDescription = "Удалить"
                styleIconButton()
                setOnClickListener { removeAction() }
            })
            container.addView(row, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                bottomMargin = dp(4)
            })
        }
    }

    /** Opens the topic dialog for a new topic (null) or an existing one. */
    fun showTopicDialog(topic: TopicRow?) {
        // A null row opens the dialog with empty fields; DialogEntryCallback receives the same
        // row, or null, along with the entered values.
        val name = topic?.name ?: ""
        val pages = topic?.pages ?: ""
        editItem("Тема", "Название темы", name, pages, DialogEntryCallback(topic, this, 1))
    }

    /** Opens the keyword dialog for a new keyword (null) or an existing one. */
    fun showKeywordDialog(keyword: KeywordRow?) {
        val value = keyword?.keyword ?: ""
        val pages = keyword?.pages ?: ""
        editItem("Ключевое слово", "Ключевое слово", value, pages, DialogEntryCallback(keyword, this, 0))
    }

    /** Shows a dialog with a text field and an optional pages field. */
    fun editItem(
        title: String,
        primaryHint: String,
        primaryValue: String,
        secondaryValue: String,
        onSave: (String, String) -> Unit,
    ) {
        val content = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 16, 48, 0)
        }
        val primary = EditText(this).apply {
            hint = primaryHint
            setText(primaryValue)
        }
        val secondary = EditText(this).apply {
            hint = "Страницы (необязательно)"
            setText(secondaryValue)
        }
        content.addView(primary)
        content.addView(secondary)
        val dialog = AlertDialog.Builder(this).apply {
            setTitle(title)
            setView(content)
            setPositiveButton("Сохранить", null)
            setNegativeButton("Отмена", null)
        }.create()
        // The buttons get no listener at build time. DialogShowListener receives both fields and
        // onSave once the dialog is shown.
        dialog.setOnShowListener(DialogShowListener(dialog, primary, onSave, secondary, 1))
        dialog.show()
    }

    fun ImageButton.styleIconButton() {
        // Makes a square 36dp button with a transparent background and 6dp padding, spaced 2dp
        // from the view before it.
        val size = dp(36)
        layoutParams = LinearLayout.LayoutParams(size, size).apply {
            marginStart = dp(2)
        }
        setBackgroundColor(Color.TRANSPARENT)
        setPadding(dp(6), dp(6), dp(6), dp(6))
    }

    /** Size in pixels of a dp value (BaseLibraryActivity.dpToPx). */
    fun dp(value: Int): Int = dpToPx(value)

    /** Color of a theme attribute (BaseLibraryActivity.resolveThemeAttr). */
    fun attrColor(attr: Int): Int = resolveThemeAttr(attr)

    /** Shows the loading dialog while a save runs (BaseLibraryActivity.showLoadingFragment). */
    fun onSaveStarted() = showLoadingFragment()

    /** GET /library/books/{id} (BookRepository.loadBook). */
    suspend fun loadBookForEdit(id: String): ApiResult = loadBook(id)

    /** GET /library/books/autofill/{id} (BookRepository.getAutofillBook). */
    suspend fun loadAutofillBook(id: String): ApiResult = getAutofillBook(id)

    /** Tells the user what to fill in before saving. */
    fun showEntryDialog(message: String) {
        AlertDialog.Builder(this).apply {
            setMessage(message)
            setPositiveButton("Ок", null)
        }.show()
    }

    /** Opens the "Текст Писания" dialog for a new (null) or an existing Bible reference (BackgroundTask state 3). */
    fun showBibleReferenceDialog(row: BibleReferenceRow?) {
        scope.launch(block = BackgroundTask(this, row, 3))
    }

    /** After a save ends, however it ended: hides the loading dialog and enables the button again (BackgroundTask state 0). */
    suspend fun setSubmitOnscribeButton(button: Button) {
        coroutineScope { BackgroundTask(this@AddEditBookActivity, button, 0).invoke(this) }
    }

    /**
     * The server refused the new book and the queue keeps it as a refused draft: the screen stays
     * open as that draft, so the user can correct the data and send it again.
     */
    fun onBookQueued(result: ErrorResult, @Suppress("UNUSED_PARAMETER") formJson: String) {
        val queued = result.book ?: return
        draft = queued
        savedLocationId = getLocationId()
        disableSpinnerStateSaving()
        updateCoverName()
        showInventoryNumberConflict(queued)
        showEntryDialog(result.message)
    }

    companion object {
        const val DEFAULT_ID = 0

        /** Reads the integer ids stored in the spinner's tag, or null when there is no list. */
        @JvmStatic
        fun getSpinnerIntValues(spinner: Spinner): ArrayList<Int>? {
            // A tag that is not a List gives null, and non-Int entries are dropped. For example, a
            // tag of listOf(3, 8) gives [3, 8].
            return (spinner.tag as? List<*>)?.mapNotNullTo(ArrayList()) { it as? Int }
        }
    }
}
