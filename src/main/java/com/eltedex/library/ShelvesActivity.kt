/*
 * Shows the shelves of one library place and lets the user add a shelf, edit or delete the place,
 * and view its details, through HTTP calls under /library/places/{placeId} on the host in
 * R.string.host. onCreate reads the place id and name from the launching intent, and onResume then
 * clears the list and launches a load that builds one button per shelf. Network work runs in
 * suspend functions started from scope, and every view change is switched to Dispatchers.Main and
 * routed through the numbered shelvesStep cases. showShelves only appends, so each reload must be
 * preceded by a clear. When the shelves request throws, the last body saved in BookCache for this
 * place is shown instead.
 */
package com.eltedex.library

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import unnamed.PlaceFieldsListener
import unnamed.ShelfPlaceDialog
import androidx.appcompat.app.AlertDialog
import unnamed.BaseLibraryActivity
import unnamed.BookCache
import unnamed.DialogClickListener
import unnamed.DismissListener
import okhttp3.FormBody
import unnamed.HttpClientHolder

class ShelvesActivity : BaseLibraryActivity() {
    /**
     * Filled from the "placeId" extra in onCreate, and -1 when the extra is absent. Every URL and
     * the cache key embed it, so it must be set before any task runs, which the
     * onCreate-then-onResume order provides.
     */
    private var placeId: Int = -1
    /**
     * Set from the intent and replaced only after a successful edit. It is read for the action bar
     * title and passed on to LibraryActivity.
     */
    @JvmField var placeName: String = ""

    /**
     * Posts the new shelf as form fields to the place's shelves collection. On 200 it first clears
     * the buttons and label on the main thread and then launches a fresh load; without the clear
     * every existing shelf would appear twice, since showShelves only appends. Other statuses and
     * thrown exceptions only pass a message to loadData and log it.
     */
    suspend fun addShelf(shelfName: String, description: String) {
        try {
            val body = FormBody.Builder()
                .add("shelf_name", shelfName)
                .add("description", description)
                .build()
            val url = "${getString(R.string.host)}/library/places/$placeId/shelves"
            val res = HttpClientHolder.request(url, body, "POST", null)
            // Only the status is read, so the response is closed at once.
            res.close()

            when (res.code) {
                200 -> {
                    loadData("Полка успешно добавлена!")
                    withContext(Dispatchers.Main) { shelvesStep(0) }
                    scope.launch { shelvesTask(0) }
                }

                500 -> {
                    loadData("Ошибка сервера при добавлении полки")
                    Log.e("addShelf", "Server error: 500")
                }

                else -> {
                    loadData("Ошибка при добавлении полки: ${res.code}")
                    Log.e("addShelf", "HTTP error: ${res.code}")
                }
            }
        } catch (e: Exception) {
            loadData("Ошибка при добавлении полки")
            Log.e("addShelf", e.toString())
        }
    }

    /**
     * Sends DELETE for the whole place. On 200 the activity finishes through step 1, because the
     * shelves it lists belong to the removed place; any failure leaves the screen as it is.
     */
    suspend fun deletePlace() {
        try {
            val url = "${getString(R.string.host)}/library/places/$placeId"
            val res = HttpClientHolder.delete(url)
            // Only the status is read, so the response is closed at once.
            res.close()

            when (res.code) {
                200 -> {
                    loadData("Место успешно удалено!")
                    withContext(Dispatchers.Main) { shelvesStep(1) }
                }

                500 -> {
                    loadData("Ошибка сервера при удалении места")
                    Log.e("deletePlace", "Server error: 500")
                }

                else -> {
                    loadData("Ошибка при удалении места: ${res.code}")
                    Log.e("deletePlace", "HTTP error: ${res.code}")
                }
            }
        } catch (e: Exception) {
            loadData("Ошибка при удалении места")
            Log.e("deletePlace", e.toString())
        }
    }

    /**
     * Sends the new name and description with PUT. placeName is assigned before step 2 runs
     * because that step reads the field for the title; in the other order the title would keep
     * showing the old name.
     */
    suspend fun editPlace(newName: String, description: String) {
        try {
            val body = FormBody.Builder()
                .add("place_name", newName)
                .add("description", description)
                .build()
            val url = "${getString(R.string.host)}/library/places/$placeId"
            val res = HttpClientHolder.put(url, body)
            // Only the status is read, so the response is closed at once.
            res.close()

            when (res.code) {
                200 -> {
                    loadData("Место успешно обновлено!")
                    placeName = newName
                    withContext(Dispatchers.Main) { shelvesStep(2) }
                }

                500 -> {
                    loadData("Ошибка сервера при редактировании места")
                    Log.e("editPlace", "Server error: 500")
                }

                else -> {
                    loadData("Ошибка при редактировании места: ${res.code}")
                    Log.e("editPlace", "HTTP error: ${res.code}")
                }
            }
        } catch (e: Exception) {
            loadData("Ошибка при редактировании места")
            Log.e("editPlace", e.toString())
        }
    }

    /**
     * Fetches the place as a JSON object for the info and edit dialogs, returning null on any
     * non-200 status or exception so that shelvesTask can stop. A 200 with no body becomes an
     * empty string, which JSONObject rejects with an exception, so that case also ends in the
     * catch and returns null.
     */
    suspend fun getPlaceInfo(): JSONObject? {
        try {
            val url = "${getString(R.string.host)}/library/places/$placeId"
            val res = HttpClientHolder.get(url)

            return when (res.code) {
                200 -> {
                    JSONObject(res.body?.string() ?: "")
                }

                500 -> {
                    loadData("Ошибка сервера при получении информации")
                    Log.e("getPlaceInfo", "Server error: 500")
                    null
                }

                else -> {
                    loadData("Ошибка при получении информации: ${res.code}")
                    Log.e("getPlaceInfo", "HTTP error: ${res.code}")
                    null
                }
            }
        } catch (e: Exception) {
            loadData("Ошибка при получении информации о месте")
            Log.e("getPlaceInfo", e.toString())
            return null
        }
    }

    /**
     * Turns each array entry into a borderless, left-aligned button and appends it to shelves_ll
     * on the main thread; existing views are not removed here. An empty array only sets the
     * empty-list label, which matters for the cache fallback, where the stored array may be empty.
     */
    suspend fun showShelves(jArray: JSONArray) {
        if (jArray.length() == 0) {
            withContext(Dispatchers.Main) { shelvesStep(3) }
            return
        }

        for (i in 0 until jArray.length()) {
            val shelf = jArray.getJSONObject(i)
            // A missing key yields the fallback text. An empty value is replaced by the same text
            // on the button only, while the raw empty name still goes into the intent.
            val name = shelf.optString("shelve_name", "Не указано")
            // getInt throws when id is missing, which aborts the loop; buttons already added stay
            // on screen.
            val id = shelf.getInt("id")

            val button = Button(this).apply {
                text = name.ifEmpty { "Не указано" }
                setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#00F81B1B")))
                textAlignment = View.TEXT_ALIGNMENT_TEXT_START
                isAllCaps = false
                setTextAppearance(R.style.Widget_AppCompat_Button_Borderless)
                setStateListAnimator(null)

                // The click opens LibraryActivity for this shelf and carries the place id and name
                // as well. shelfFilter is the same id as text, so id 12 gives "12".
                setOnClickListener {
                    val intent = Intent(this@ShelvesActivity, LibraryActivity::class.java)
                    intent.putExtra("shelfId", id)
                    intent.putExtra("shelfName", name)
                    intent.putExtra("table", availableStatus)
                    intent.putExtra("placeId", placeId)
                    intent.putExtra("placeName", placeName)
                    intent.putExtra("shelfFilter", id.toString())
                    startActivity(intent)
                }
            }

            // Buttons are added one at a time, so they appear in array order.
            withContext(Dispatchers.Main) { shelfButtonStep(button, 16) }
        }
    }

    /**
     * Gets the place's shelves and shows them, with BookCache as a fallback. The response is
     * closed by use, and a 200 body is parsed, shown and then stored under "shelves:{placeId}".
     * Statuses 403, 500 and others only report a message and leave the cache untouched. Errors
     * inside the inner try, such as a body that does not parse, are handled there, so only
     * failures outside it, such as a failed request, fall back to the cache.
     */
    suspend fun loadShelves() {
        val cache = BookCache(this.applicationContext)
        val cacheKey = "shelves:$placeId"
        try {
            val url = "${getString(R.string.host)}/library/places/$placeId/shelves"
            HttpClientHolder.get(url).use { res ->
                when (res.code) {
                    200 -> {
                        try {
                            val body = res.body!!.string()
                            val arr = JSONArray(body)
                            // An empty array sets the label through step 4 instead of calling
                            // showShelves. In both cases the body is still cached.
                            if (arr.length() != 0) {
                                showShelves(arr)
                            } else withContext(Dispatchers.Main) { shelvesStep(4) }
                            // The raw body is cached once it has been shown, so the cache holds
                            // exactly the text the server returned for this place, never a body that fails.
                            cache.put(cacheKey, body)
                        } catch (e: Exception) {
                            Log.e("loadShelvesList", "Ошибка при парсинге списка полок: $e")
                            loadData("Не удалось загрузить список полок")
                        }
                    }

                    403 -> {
                        loadData("Вы не наняты!")
                        Log.e("loadShelvesList", "Access denied: 403")
                    }

                    500 -> {
                        loadData("Ошибка сервера")
                        Log.e("loadShelvesList", "Server error: 500")
                    }

                    else -> {
                        loadData("Ошибка сети: ${res.code}")
                        Log.e("loadShelvesList", "HTTP error: ${res.code}")
                    }
                }
            }
        } catch (e: Exception) {
            // Request failed: fall back to the last cached shelves list
            val cached = cache.get(cacheKey)
            // With a cached copy its buttons are shown and the user is told that this is a saved
            // version. Without one the original exception is logged.
            if (cached != null) {
                val jsonArr = JSONArray(cached)
                showShelves(jsonArr)
                loadData("Показана последняя сохранённая версия каталога.")
            } else {
                loadData("Эти данные ещё не были сохранены на устройстве.")
                Log.e("loadShelvesList", e.toString())
            }
        }
    }

    /**
     * No load starts here; the first load comes from onResume, which follows onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shelves)

        placeId = intent.getIntExtra("placeId", -1)
        placeName = intent.getStringExtra("placeName") ?: ""

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = placeName
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.shelves_menu, menu)
        return true
    }

    /**
     * Info and edit both fetch the place first through shelvesTask, so their dialogs open only
     * after that request succeeds. Delete and add-shelf build their dialogs here on the main
     * thread and hand the input to listener objects.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_info -> {
                scope.launch { shelvesTask(4) }
                true
            }

            R.id.menu_edit -> {
                scope.launch { shelvesTask(3) }
                true
            }

            R.id.menu_delete -> {
                val builder = AlertDialog.Builder(this)
                builder.setTitle("Удалить место")
                builder.setMessage(
                    "При удалении этого места будут удалены все связанные с ним полки и книги. Вы уверены?")

                builder.setPositiveButton("Удалить", DialogClickListener(this, 1))
                builder.setNegativeButton("Отмена", DismissListener(4))

                builder.show()
                true
            }

            R.id.action_add_shelf -> {
                val builder = AlertDialog.Builder(this)
                builder.setTitle("Добавить полку")
                val layout = LinearLayout(this)
                layout.orientation = LinearLayout.VERTICAL
                layout.setPadding(50, 40, 50, 40)

                val shelfName = EditText(this).apply {
                    hint = "Название полки"
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        bottomMargin = 20
                    }
                }

                val description = EditText(this).apply {
                    hint = "Описание (опционально)"
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
                layout.addView(shelfName)
                layout.addView(description)
                builder.setView(layout)
                builder.setPositiveButton("Добавить", PlaceFieldsListener(shelfName, description, this, 0))
                builder.setNegativeButton("Отмена", DismissListener(5))

                builder.show()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Runs on first show and again on each return, for example back from LibraryActivity. The list
     * and the label are cleared before the reload so that no duplicate buttons or stale empty-list
     * text remain.
     */
    override fun onResume() {
        super.onResume()
        val shelvesLayout = findViewById<LinearLayout>(R.id.shelves_ll)
        shelvesLayout.removeAllViews()
        findViewById<TextView>(R.id.info_shelf_label).text = ""
        scope.launch { shelvesTask(1) }
    }

    /**
     * Up finishes this activity rather than starting a parent, returning to whichever screen
     * opened it.
     */
    override fun onSupportNavigateUp(): Boolean {
        this.finish()
        return true
    }

    /** The activity's numbered background tasks: 0 and 1 (re)load the shelves, 3 opens the place edit dialog, 4 the place info dialog. */
    suspend fun shelvesTask(task: Int) {
        // Task 0 is launched after a shelf is added and task 1 from onResume, and both run the
        // same load. For tasks 3 and 4 a null info ends the task without a dialog, and the
        // dialog's last argument is 0 for task 3 and 1 for task 4.
        when (task) {
            0, 1 -> loadShelves()
            3, 4 -> {
                val info = getPlaceInfo() ?: return
                withContext(Dispatchers.Main) {
                    // The dialog is created and run inside the main-thread context because it
                    // builds views.
                    ShelfPlaceDialog(this@ShelvesActivity, info, null, if (task == 3) 0 else 1).invokeSuspend(Unit)
                }
            }
        }
    }

    /** Main-thread steps: 0 clears the shelf buttons and the empty-list label, 1 closes the deleted place, 2 shows the new place name, 3 and 4 mark an empty list. */
    private fun shelvesStep(step: Int) {
        // Step 3 comes from showShelves and step 4 from loadShelves. Both fall into the else
        // branch and set the same label.
        when (step) {
            0 -> {
                findViewById<LinearLayout>(R.id.shelves_ll).removeAllViews()
                findViewById<TextView>(R.id.info_shelf_label).text = ""
            }
            1 -> finish()
            2 -> supportActionBar?.title = placeName
            else -> findViewById<TextView>(R.id.info_shelf_label).text = "Список полок пуст"
        }
    }

    /** Adds one shelf button to shelves_ll (main thread). */
    private fun shelfButtonStep(button: Button, @Suppress("UNUSED_PARAMETER") step: Int) {
        findViewById<LinearLayout>(R.id.shelves_ll).addView(button)
    }
}
