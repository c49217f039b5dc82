/*
 * Shows the library's storage places as a list of buttons, fetched from the server, and lets the
 * user add a new place through a dialog. onResume clears the list and starts loadPlaces, which
 * fills it through addPlaceButtons; each button opens ShelvesActivity with that place's id and
 * name. When the request throws, the last list cached under the key "places" is shown instead.
 * addPlace lives in the companion and takes the activity explicitly; on success it clears the same
 * views and starts a fresh load. Every view change made from a coroutine goes through
 * withContext(Dispatchers.Main).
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
import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import org.json.JSONArray
import unnamed.HttpClientHolder
import unnamed.BaseLibraryActivity
import unnamed.BookCache

class PlacesActivity : BaseLibraryActivity() {
    companion object {
        /**
         * Sends name and description as form fields, and an empty description is still sent as an
         * empty field. Any exception from the request or the UI calls is caught here and reported
         * with a generic message.
         */
        suspend fun addPlace(activity: PlacesActivity, name: String, description: String) {
            try {
                val placeData = FormBody.Builder().apply {
                    add("name", name)
                    add("description", description)
                }.build()

                val response = HttpClientHolder.request(
                    "${activity.getString(R.string.host)}/library/places",
                    placeData,
                    "POST",
                    null
                )
                // Only the status is read, so the response is closed at once.
                response.close()

                // Only 200 counts as success; for example, a 201 falls into the else branch and is
                // reported as "Ошибка при добавлении места: 201".
                when (response.code) {
                    200 -> {
                        activity.showMessage("Место успешно добавлено!")

                        // Clearing the buttons and the label before reloading keeps the new list
                        // from being appended after the old one. It also keeps a stale "list
                        // empty" text from remaining on screen.
                        withContext(Dispatchers.Main) {
                            activity.findViewById<LinearLayout>(R.id.places_ll).removeAllViews()
                            activity.findViewById<TextView>(R.id.info_pl_label).text = ""
                        }

                        // The reload runs as its own coroutine in the activity's scope and is not
                        // awaited, so addPlace returns once it has been started.
                        activity.scope.launch {
                            activity.loadPlaces()
                        }
                    }

                    500 -> {
                        activity.showMessage("Ошибка сервера при добавлении места")
                        Log.e("addPlace", "Server error: 500")
                    }

                    else -> {
                        activity.showMessage("Ошибка при добавлении места: ${response.code}")
                        Log.e("addPlace", "HTTP error: ${response.code}")
                    }
                }
            } catch (e: Exception) {
                activity.showMessage("Ошибка при добавлении места")
                Log.e("addPlace", "%s".format(e))
            }
        }
    }

    /**
     * Appends one borderless button per array element, in array order, and never clears the
     * container, so callers must clear it first. Each element needs a "name" string and an "id"
     * int, because getString and getInt throw JSONException otherwise. An empty array only sets
     * the label.
     */
    private suspend fun addPlaceButtons(array: JSONArray) {
        if (array.length() == 0) {
            withContext(Dispatchers.Main) {
                findViewById<TextView>(R.id.info_pl_label).text = "Список мест пуст"
            }
            return
        }

        for (i in 0 until array.length()) {
            val jsonObject = array.getJSONObject(i)
            val name = jsonObject.getString("name")
            val id = jsonObject.getInt("id")

            val button = Button(this@PlacesActivity).apply {
                // The placeholder only changes what is displayed; the click still passes the
                // original, possibly empty, name.
                text = if (name.isEmpty()) "Не указано" else name
                // The leading 00 alpha makes the tint fully transparent, so only the text shows.
                backgroundTintList = ColorStateList.valueOf(Color.parseColor("#00F81B1B"))
                textAlignment = View.TEXT_ALIGNMENT_TEXT_START
                isAllCaps = false
                setTextAppearance(androidx.appcompat.R.style.Widget_AppCompat_Button_Borderless)
                stateListAnimator = null

                // The listener captures this iteration's id and name, so each button opens its own
                // place.
                setOnClickListener {
                    startActivity(Intent(this@PlacesActivity, ShelvesActivity::class.java).putExtra("placeId", id).putExtra("placeName", name))
                }
            }

            withContext(Dispatchers.Main) {
                findViewById<LinearLayout>(R.id.places_ll).addView(button)
            }

        }
    }

    /**
     * response.use closes the response on every branch. Only exceptions escaping the inner try,
     * such as network failures or a null body hitting "!!", reach the outer catch and its offline
     * fallback. Non-200 statuses and parse errors show a message but never fall back to the cache.
     */
    private suspend fun loadPlaces() {
        val storage = BookCache(applicationContext)
        try {
                val response = HttpClientHolder.get("${getString(R.string.host)}/library/places")

                response.use {
                    when (response.code) {
                        200 -> {
                            // A null body throws here, outside the inner try, so it ends in the
                            // cached-list fallback.
                            val jsonData = response.body!!.string()

                            try {
                                val content = JSONArray(jsonData)

                                if (content.length() != 0) {
                                    addPlaceButtons(content)
                                } else {
                                    withContext(Dispatchers.Main) {
                                        findViewById<TextView>(R.id.info_pl_label).text = "Список мест пуст"
                                    }
                                }
                                // The raw body is cached once it has been shown, so the offline
                                // fallback later replays exactly this text and never a body that fails.
                                storage.put("places", jsonData)
                            } catch (e: Exception) {
                                Log.e("loadPlacesList", "Ошибка при парсинге списка мест: $e")
                                showMessage("Не удалось загрузить список мест")
                            }
                        }

                        403 -> {
                            showMessage("Вы не наняты!")
                            Log.e("loadPlacesList", "Access denied: 403")
                        }

                        500 -> {
                            showMessage("Ошибка сервера")
                            Log.e("loadPlacesList", "Server error: 500")
                        }

                        else -> {
                            showMessage("Ошибка сети: ${response.code}")
                            Log.e("loadPlacesList", "HTTP error: ${response.code}")
                        }
                    }
                }

        } catch (e: Exception) {
            // Offline fallback: show the last cached list, if any
            val cached = storage.get("places")
            // With nothing cached, the list stays empty and only a message and a log entry are
            // produced.
            if (cached == null) {
                showMessage("Эти данные ещё не были сохранены на устройстве.")
                Log.e("loadPlacesList", e.toString())
                return
            }
            // Unlike the live path, the cached list is not cleared first and relies on onResume or
            // addPlace having emptied the container.
            addPlaceButtons(JSONArray(cached))
            showMessage("Показана последняя сохранённая версия каталога.")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The list is not loaded here; onResume, which follows onCreate on every start, does the
        // loading.
        setContentView(R.layout.activity_places)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Места хранения"
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.places_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_add_place -> {
                val alert = AlertDialog.Builder(this@PlacesActivity).apply {
                    setTitle("Добавить место хранения")

                    val layout = LinearLayout(this@PlacesActivity).apply {
                        orientation = LinearLayout.VERTICAL
                        setPadding(50, 40, 50, 40)
                    }

                    val placeName = EditText(this@PlacesActivity).apply {
                        hint = "Название места"
                        layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        ).apply {
                            bottomMargin = 20
                        }
                    }

                    val placeDescription = EditText(this@PlacesActivity).apply {
                        hint = "Описание (опционально)"
                        layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    }

                    layout.addView(placeName)
                    layout.addView(placeDescription)
                    setView(layout)

                    // The entered texts are read when the button is pressed and sent without any
                    // check, so an empty name is left for the server to accept or reject. The
                    // dialog closes on its own after the click.
                    setPositiveButton("Добавить") { _, _ ->
                        scope.launch {
                            addPlace(
                                this@PlacesActivity,
                                placeName.text.toString(),
                                placeDescription.text.toString()
                            )
                        }
                    }

                    // The empty handler still gives the dialog a cancel button, and pressing it
                    // only dismisses the dialog.
                    setNegativeButton("Отмена") { dialog, _ ->
                    }
                }
                alert.show()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Reloading on every resume refreshes the list whenever the user comes back, for example from
     * ShelvesActivity. The views are cleared synchronously first, so the list is not duplicated.
     */
    override fun onResume() {
        super.onResume()
        findViewById<LinearLayout>(R.id.places_ll).removeAllViews()
        findViewById<TextView>(R.id.info_pl_label).text = ""
        scope.launch {
            loadPlaces()
        }
    }

    /**
     * finish() returns to whatever activity is below this one in the back stack instead of
     * navigating to a declared parent.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()

        return true
    }
}
