/*
 * Shows a paged list of library books from the server, filtered by one chosen field and its text
 * and by the place and shelf passed in the intent, in a mode chosen by the "table" extra. Each
 * reload clears the cards and launches runFilteredRequests(6), which calls getBook on the
 * coroutine scope, then draws the cards and refreshes the page buttons on the main thread. getBook
 * posts the filters as JSON, caches each raw page under a key built from page, mode and filters,
 * and falls back to that cache on any exception. When opened for a shelf, the menu shows, renames
 * or deletes that shelf through one shelf URL; the rename and delete paths end in steps 1 and 0 of
 * runFilteredRequests.
 */
package com.eltedex.library

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import org.json.JSONArray
import org.json.JSONObject
import unnamed.HttpClientHolder
import unnamed.ScreenTask
import unnamed.BaseLibraryActivity
import unnamed.BookCache
import unnamed.EditTextUtils
import okhttp3.FormBody
import unnamed.ResultUnwrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LibraryActivity : BaseLibraryActivity() {

    /**
     * One-based page number: filter_on resets it to 1, and next_page and previous_page move it. It
     * is sent as "page" and is part of the cache key.
     */
    var currentPage = 1
    /**
     * Overwritten by "pages" from each response, or from the cached page (1 when missing there);
     * until the first load it stays 1, so both page buttons are hidden.
     */
    var totalPages = 1
    /**
     * Mode of the screen, compared with onHandsStatus and autofillTag; it picks the title, the
     * request URL and one part of the cache key.
     */
    var table: String = ""

    /**
     * Sent as the "location" and "shelve" filters when not empty.
     */
    var placeFilter: String = ""
    var shelfFilter: String = ""
    var placeName: String = ""
    var shelfName: String = ""
    /**
     * -1 means no place or shelf was passed; shelfId other than -1 enables the shelf menu, and
     * both ids form the shelf URLs.
     */
    var placeId: Int = -1
    var shelfId: Int = -1

    /**
     * Used only in autofill mode to prefill the spinner and search text before the first load.
     */
    var initialFilterLabel: String = ""
    var initialFilterValue: String = ""

    val launcher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // In autofill mode the book chosen on its info screen goes back to the add/edit form.
            if (table == autofillTag && result.data?.getStringExtra("autofillBookId") != null) { setResult(Activity.RESULT_OK, result.data); finish(); return@registerForActivityResult }
            // The cards of the old page go first, as on every reload, so a deleted book leaves the list.
            findViewById<LinearLayout>(R.id.books_ll).removeAllViews()
            // currentPage is kept, so the same page is reloaded after the returned screen reports
            // success.
            scope.launch { runFilteredRequests(6) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_library)

        // A missing "table" key falls back to autofillTag.
        table = intent.extras?.getString("table", autofillTag)!!
        placeFilter = intent.getStringExtra("placeFilter") ?: ""
        shelfFilter = intent.getStringExtra("shelfFilter") ?: ""
        placeName = intent.getStringExtra("placeName") ?: ""
        shelfName = intent.getStringExtra("shelfName") ?: ""
        placeId = intent.getIntExtra("placeId", -1)
        shelfId = intent.getIntExtra("shelfId", -1)
        initialFilterLabel = intent.getStringExtra("initialFilterLabel") ?: ""
        initialFilterValue = intent.getStringExtra("initialFilterValue") ?: ""

        // The first matching case wins: issued mode, autofill, then shelf, then place. For
        // example, placeName "Hall" with shelfName "A" gives the title "Hall - A".
        when {
            table == onHandsStatus -> {
                supportActionBar?.title = "Выданные книги"
            }
            table == autofillTag -> {
                supportActionBar?.title = "Автозаполнение"
            }
            shelfName.isNotEmpty() -> {
                supportActionBar?.title = "$placeName - $shelfName"
            }
            placeName.isNotEmpty() -> {
                supportActionBar?.title = placeName
            }
            else -> {
                supportActionBar?.title = "Доступные книги"
            }
        }

        val filterEdit = findViewById<EditText>(R.id.filter_edit)
        // The keyboard's search action runs the same search as the search button; other actions
        // are left to the default handling.
        filterEdit.setOnEditorActionListener { _, actionId, _ ->
            return@setOnEditorActionListener if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                filterEdit.clearFocus()
                filter_on(filterEdit)
                true
            } else {
                false
            }
        }

        findViewById<View>(R.id.run_search_button).setOnClickListener { filter_on(it) }

        val filterSpinner = findViewById<Spinner>(R.id.filter_spin)
        filterSpinner.setSelection(0)
        // Choosing a field only moves the cursor to the end of the text; it does not start a new
        // search.
        filterSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                val textEnd = filterEdit.text.length

                filterEdit.setSelection(textEnd)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        findViewById<View>(R.id.filter_options_button).setOnClickListener {
            startActivity(Intent(this, FilterActivity::class.java))
        }

        // This must run before the first filter_on below so the first request uses the prefilled
        // field and text. A label not found in the spinner array leaves the first entry selected.
        if (table == autofillTag && !initialFilterValue.isNullOrBlank()) {
            val spinner = findViewById<Spinner>(R.id.filter_spin)
            val labels = resources.getStringArray(R.array.filter_spinner)
            val index = labels.indexOf(initialFilterLabel)
            if (index >= 0) {
                spinner.setSelection(index)
            }
            findViewById<EditText>(R.id.filter_edit).setText(initialFilterValue)
        }

        // With currentPage 1 and totalPages 1 this hides both page buttons until the first
        // response sets totalPages.
        updatePageButtons()
        // The list (or the prefilled autofill search) loads as the screen opens.
        filter_on(filterEdit)

        // Adding a book is not offered in autofill mode.
        if (this.table == autofillTag) {
            findViewById<Button>(R.id.add_button).visibility = View.GONE
        }
    }

    fun updatePageButtons() {
        // INVISIBLE keeps the buttons' space in the layout. For page 2 of 3 both show; for page 3
        // of 3 only "previous" shows.
        val nextVisible = if (currentPage < totalPages) View.VISIBLE else View.INVISIBLE
        val prevVisible = if (currentPage > 1) View.VISIBLE else View.INVISIBLE

        findViewById<View>(R.id.previous_button).visibility = prevVisible
        findViewById<View>(R.id.next_button).visibility = nextVisible
    }

    fun filter_on(view: View) {
        // A new search always starts from the first page.
        currentPage = 1
        updatePageButtons()

        // In autofill mode the text is trimmed first, so "ab " counts as 2 characters and sends no
        // request; the list is cleared and a hint shown instead.
        if (table == autofillTag && findViewById<EditText>(R.id.filter_edit).text.toString().trim().length < 3) {
            findViewById<LinearLayout>(R.id.books_ll).removeAllViews()
            findViewById<TextView>(R.id.info_label).text = "Введите не менее 3 символов для поиска"

            return
        }

        findViewById<LinearLayout>(R.id.books_ll).removeAllViews()
        reloadBooks()
    }

    /**
     * Opens the form in add mode with this screen's mode, and passes the place and shelf ids only
     * when they are set.
     */
    fun go_to_add_book(view: View) {
        intent = Intent(this, AddEditBookActivity::class.java)

        intent.putExtra("cmd", "add")
        intent.putExtra("table", table)

        if (placeId != -1) {
            intent.putExtra("placeId", placeId)
        }

        if (shelfId != -1) {
            intent.putExtra("shelfId", shelfId)
        }

        startActivity(intent)
    }

    fun next_page(view: View) {
        // The guard uses totalPages from the last response or cache, so no request goes past the
        // last known page.
        if (currentPage == totalPages) return
        currentPage++
        updatePageButtons()
        findViewById<LinearLayout>(R.id.books_ll).removeAllViews()
        reloadBooks()
    }

    fun previous_page(view: View) {
        if (currentPage == 1) return
        currentPage--
        updatePageButtons()
        findViewById<LinearLayout>(R.id.books_ll).removeAllViews()
        reloadBooks()
    }

    fun reloadBooks(){
        // Clears any message left by a previous load before the new one starts.
        findViewById<TextView>(R.id.info_label).text = ""

        // The loading view is shown here and closed by finishLoading at the end of step 6.
        showLoadingFragment()
        scope.launch { runFilteredRequests(6) }
    }

    /**
     * The screen's steps run from its coroutines (the scope runs on IO): 6 loads the current page
     * and draws its cards, 0 closes the screen after its shelf was deleted, 1 shows the renamed
     * shelf in the title.
     */
    suspend fun runFilteredRequests(step: Int) {
        when (step) {
            6 -> {
                val books = getBook(PAGE_SIZE)
                // When getBook returns null no cards are drawn, but the buttons are still
                // refreshed and loading still ends.
                if (books != null) {
                    // ScreenTask runs on the main thread with the loaded books and this activity.
                    withContext(Dispatchers.Main, ScreenTask(books, this, null, 10))
                }
                // Runs after getBook because getBook has just replaced totalPages.
                withContext(Dispatchers.Main) { updatePageButtons() }
                finishLoading()
            }
            0 -> withContext(Dispatchers.Main) { finish() }
            else -> withContext(Dispatchers.Main) { supportActionBar?.title = "$placeName - $shelfName" }
        }
    }

    /**
     * take is the page size sent with the request; step 6 passes PAGE_SIZE.
     */
    suspend fun getBook(take: Int): JSONArray? {
        val bookCache = BookCache(this@LibraryActivity.applicationContext)

        var filters = mutableMapOf<String, String>()

        val filterText = EditTextUtils.textOf(findViewById<EditText>(R.id.filter_edit))

        if (!filterText.isNullOrBlank()) {
            val items = listOf(
                "Инвентарный номер" to "inventory_num",
                "Заглавие (RU)" to "title_ru",
                "Заглавие (оригинал)" to "title_original",
                "Серия" to "series",
                "Язык" to "lang_of_book",
                "Язык оригинала" to "lang_original",
                "Автор (RU)" to "author_ru",
                "Автор (в оригинале)" to "author_in_original_lang",
                "Тема" to "topic",
                "Ключевое слово" to "keyword",
                "Текст Писания" to "bible",
                "Издательство" to "publishing_house",
                "ISBN1" to "isbn1",
                "ISBN2" to "isbn2",
                "Тип" to "document_type",
                "Жанр" to "genre",
                "Количество" to "quantity",
                "Место(-а) хранения" to "location",
                "Состояние" to "condition"
            );
            val filterTable = items.toMap();
            val onlyNumbers = setOf("isbn1", "isbn2", "quantity");
            val filterSpinner = this@LibraryActivity.findViewById<Spinner>(R.id.filter_spin);
            // The selected spinner label is looked up by its exact text, so each label in
            // R.array.filter_spinner must be a key of the table above.
            val fieldKey = filterTable[filterSpinner.selectedItem.toString()]!!;

            // Numeric fields are only sent when the text parses as a whole number (a Long, so a
            // 13-digit ISBN fits). Otherwise the filter is
            // dropped and the request runs without it, for example "12a" for quantity.
            if (onlyNumbers.contains(fieldKey)) {
                if (filterText.toLongOrNull() != null) {
                    filters.put(fieldKey, filterText)
                }
            } else {
                filters.put(fieldKey, filterText)
            }
        }

        // A later put on the same key replaces the earlier one: with placeFilter set, a text
        // search on "Место(-а) хранения" is replaced by the place filter.
        if (placeFilter != "") {
            filters.put("location", placeFilter)
        }

        if (shelfFilter != "") {
            filters.put("shelve", shelfFilter)
        }

        val cacheFilter = table
        // The filters are sorted first so the same set of filters always yields the same key,
        // whatever order they were added in.
        val cacheKey = ResultUnwrapper.buildCacheKey(currentPage, cacheFilter, JSONObject(filters.toSortedMap()).toString())

        try {
            // page and take go as request params, while the filters go in the form body.
            val params = mapOf("page" to currentPage, "take" to take)
            val httpBody = FormBody.Builder().apply {
                add("filters", JSONObject(filters as Map<String, String>).toString())
            }.build()
            val url: String
            when (table) {
                onHandsStatus -> url = this@LibraryActivity.getString(R.string.host) + "/library/books/issued/all"
                autofillTag -> url = this@LibraryActivity.getString(R.string.host) + "/library/books/autofill/all"
                else -> url = this@LibraryActivity.getString(R.string.host) + "/library/books/all"
            }
            val response = HttpClientHolder.request(url, httpBody, "POST", params)
            val statusCode = response.code
            // A 500 throws into the catch below and so falls back to the cache; 403 and 404 show a
            // message and return null without using the cache. Any other code falls through and
            // its body is parsed as if it were a success.
            when (statusCode) {
                200 -> {}
                500 -> throw Exception("HTTP code is $statusCode")
                403 -> {
                    this@LibraryActivity.loadData("Вы не наняты!")
                    return null
                }
                404 -> {
                    this@LibraryActivity.loadData("Библиотека не найдена!")
                    return null
                }
                else -> {
                }
            }
            // A missing body becomes an empty string, which JSONObject rejects, so this also ends
            // in the cache fallback.
            var rawJson = response.body?.string()
            if (rawJson == null) {
                rawJson = ""
            }
            val root = JSONObject(rawJson)
            // The raw page is cached only after it has parsed as a JSON object.
            bookCache.put("list:$cacheKey", rawJson)
            this@LibraryActivity.totalPages = root.getInt("pages")
            val books = root.getJSONArray("data")
            val bookCount = books.length()
            var i = 0
            while (i < bookCount) {
                // Each book is also saved on its own in BookCache.
                bookCache.save(books.getJSONObject(i));
                ++i
            }
            return books
        } catch (e: Exception) {
            // Any failure above, network or parsing, lands here and looks up the same page and
            // filters in the cache.
            val fromCache = bookCache.get("list:$cacheKey")
            if (fromCache != null) {
                var root = JSONObject(fromCache)
                // A cached page without "pages" counts as one page.
                this@LibraryActivity.totalPages = root.optInt("pages", 1)
                this@LibraryActivity.loadData("Показана последняя сохранённая версия каталога.")
                return root.getJSONArray("data")
            }
            // With nothing cached the result is null, so step 6 draws no cards.
            this@LibraryActivity.loadData("Эти данные ещё не были сохранены на устройстве.")
            Log.e("getBook", e.toString())
            return null
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The shelf menu exists only for a shelf; true is returned in every case.
        if (shelfId != -1) {
            menuInflater.inflate(R.menu.shelf_menu, menu)
        }
        return true
    }

    /**
     * Info and edit both fetch the shelf first and open the dialog only when that fetch returns an
     * object; delete asks for confirmation first.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_info -> {
                scope.launch { getShelfInfo()?.let { withContext(Dispatchers.Main) { showShelfDialog(it, false) } } }
                true
            }
            R.id.menu_edit -> {
                if (shelfId == -1) {
                    Toast.makeText(this, "Ошибка: ID полки не найден", Toast.LENGTH_SHORT).show()
                    return true
                }
                scope.launch { getShelfInfo()?.let { withContext(Dispatchers.Main) { showShelfDialog(it, true) } } }
                true
            }
            R.id.menu_delete -> {
                if (shelfId == -1) {
                    Toast.makeText(this, "Ошибка: ID полки не найден", Toast.LENGTH_SHORT).show()
                    return true
                }
                AlertDialog.Builder(this)
                    .setTitle("Удалить полку")
                    .setMessage("При удалении этой полки будут удалены все связанные с ней книги. Вы уверены?")
                    .setPositiveButton("Удалить") { _, _ ->
                        scope.launch { deleteShelf() }
                    }
                    .setNegativeButton("Отмена") { dialog, _ -> dialog.dismiss() }
                    .show()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Only a 200 returns the parsed body; every other code and any exception shows a message and
     * returns null, so no dialog opens.
     */
    suspend fun getShelfInfo(): JSONObject? {
        try {
            val response = HttpClientHolder.get(
                "${getString(R.string.host)}/library/places/$placeId/shelves/$shelfId"
            )
            val statusCode = response.code

            when (statusCode) {
                200 -> {
                    val rawJson = response.body?.string() ?: ""
                    Log.d("getShelfInfo", "Response body: $rawJson")
                    return JSONObject(rawJson)
                }
                500 -> {
                    loadData("Ошибка сервера при получении информации")

                    Log.e("getShelfInfo", "Server error: 500")
                }
                else -> {
                    loadData("Ошибка при получении информации: $statusCode")
                    Log.e("getShelfInfo", "HTTP error: $statusCode")
                }
            }
            return null
        } catch (e: Exception) {
            loadData("Ошибка при получении информации о полке")
            Log.e("getShelfInfo", "${e.toString()}")
            return null
        }
    }

    /** The shelf's info dialog, or (edit) its rename dialog whose "Сохранить" sends the new name and description. */
    fun showShelfDialog(info: JSONObject, edit: Boolean) {
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(50, 40, 50, 40)
        val name = if (edit) EditText(this) else TextView(this)
        val description = if (edit) EditText(this) else TextView(this)
        // When the response has no "shelve_name", the name passed in the intent is shown.
        name.text = (if (edit) "" else "Название: ") + info.optString("shelve_name", shelfName)
        description.text = (if (edit) "" else "Описание: ") + info.optString("description", "").trim()
        layout.addView(name)
        layout.addView(description)
        val builder = AlertDialog.Builder(this).setTitle(if (edit) "Редактировать полку" else "Информация о полке").setView(layout)
        if (edit) {
            builder.setPositiveButton("Сохранить") { _, _ ->
                val newName = name.text.toString().trim()
                // Both values are trimmed before being sent.
                val newDescription = description.text.toString().trim()
                scope.launch { editShelf(newName, newDescription) }
            }.setNegativeButton("Отмена", null)
        } else {
            builder.setPositiveButton("Ок", null)
        }
        builder.show()
    }

    /**
     * Deletes the shelf at the same URL that getShelfInfo reads.
     */
    suspend fun deleteShelf() {
        try {
            val apiResponse = HttpClientHolder.delete(
                "${getString(R.string.host)}/library/places/$placeId/shelves/$shelfId"
            )

            val statusCode = apiResponse.code

            when (statusCode) {
                200 -> {
                    loadData("Полка успешно удалена!")
                    // Step 0 closes this screen, since the shelf it lists no longer exists.
                    withContext(Dispatchers.IO) { runFilteredRequests(0) }
                }
                500 -> {
                    loadData("Ошибка сервера при удалении полки")
                    Log.e("deleteShelf", "Server error: 500")
                }
                else -> {
                    loadData("Ошибка при удалении полки: $statusCode")
                    Log.e("deleteShelf", "HTTP error: $statusCode")
                }
            }
        } catch (e: Exception) {
            loadData("Ошибка при удалении полки")
            Log.e("deleteShelf", "${e.toString()}")
        }
    }

    /**
     * Sends the new name and description as form fields to the shelf's URL.
     */
    suspend fun editShelf(newShelfName: String, description: String) {
        try {
            val httpBody = FormBody.Builder().apply {
                add("shelve_name", newShelfName)
                add("description", description)
            }.build()

            val url = "${getString(R.string.host)}/library/places/$placeId/shelves/$shelfId"
            val response = HttpClientHolder.put(url, httpBody)
            val statusCode = response.code

            when (statusCode) {
                200 -> {
                    loadData("Полка успешно обновлена!")
                    // shelfName is set before step 1 so the title shows the new name; placeName
                    // stays unchanged.
                    this.shelfName = newShelfName
                    withContext(Dispatchers.IO) { runFilteredRequests(1) }
                }
                500 -> {
                    loadData("Ошибка сервера при редактировании полки")
                    Log.e("editShelf", "Server error: 500")
                }
                else -> {
                    loadData("Ошибка при редактировании полки: $statusCode")
                    Log.e("editShelf", "HTTP error: $statusCode")
                }
            }
        } catch (e: Exception) {
            loadData("Ошибка при редактировании полки")
            Log.e("editShelf", "${e.toString()}")
        }
    }
    companion object {
        const val ZERO_CONSTANT: Int = 0

        /** Books per page; CatalogMirrorWorker mirrors pages of the same size. */
        const val PAGE_SIZE: Int = 10
    }
}
