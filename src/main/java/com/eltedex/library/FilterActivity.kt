/*
 * Loads the library's places into the place spinner when the screen opens. Each place selection
 * clears the shelf spinner and loads that place's shelves, and the apply button reads both
 * selections. The places and shelves lists back the two spinners by position, so spinner position
 * i is always list item i. Every adapter change made after a load runs on the main thread, after
 * its list is stored.
 */
package com.eltedex.library

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import unnamed.BaseLibraryActivity
import unnamed.HttpClientHolder
import unnamed.IdItem
import unnamed.OptionSpinnerAdapter
import unnamed.ReferenceKind

/**
 * The book list's filter options: a place of the library and, optionally, one of its shelves. Its
 * button opens the available books of that place (and shelf) and closes this screen.
 */
class FilterActivity : BaseLibraryActivity() {
    /**
     * Both lists are replaced whole rather than edited, so a spinner adapter never reads a list
     * that is still changing.
     */
    private var places: List<IdItem> = emptyList()
    private var shelves: List<IdItem> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter)
        supportActionBar?.title = "Фильтр"

        findViewById<Spinner>(R.id.filter_place_spinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The listener fires only after loadPlaces has set the adapter, and places is
                // assigned before that, so position is always a valid index here.
                val placeId = places[position].id
                // The old shelves are dropped before the reload. During the load, showBooks finds
                // no shelf (position -1 gives null from getOrNull) and sends the place alone,
                // never a shelf of the previous place.
                shelves = emptyList()
                findViewById<Spinner>(R.id.filter_shelf_spinner).adapter = null
                scope.launch { loadShelves(placeId) }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        findViewById<View>(R.id.filter_apply_button).setOnClickListener { showBooks() }
        scope.launch { loadPlaces() }
    }

    private suspend fun loadPlaces() {
        try {
            places = ReferenceKind.PLACES.load(applicationContext)
            withContext(Dispatchers.Main) {
                findViewById<Spinner>(R.id.filter_place_spinner).adapter = OptionSpinnerAdapter(this@FilterActivity, places)
            }
        } catch (e: Exception) {
            // On failure places stays empty and the spinner has no adapter, so the apply button
            // does nothing.
            Log.e("FilterActivity", "places: $e")
            showMessage("Не удалось загрузить список мест")
        }
    }

    /** The place's shelves after the "all shelves" entry (GET /library/places/{id}/shelves, as ShelvesActivity loads them). */
    private suspend fun loadShelves(placeId: Int?) {
        try {
            val array = HttpClientHolder.get("${getString(R.string.host)}/library/places/$placeId/shelves").use { response ->
                if (!response.isSuccessful) throw Exception("HTTP code is ${response.code}")
                JSONArray(response.body!!.string())
            }
            // For a body [{"id":7,"shelve_name":"A"}] this gives [IdItem(null, "Все полки"),
            // IdItem(7, "A")], so spinner position 1 is shelf 7; a missing name becomes "".
            val items = listOf(IdItem(null, "Все полки")) +
                (0 until array.length()).map { IdItem(array.getJSONObject(it).getInt("id"), array.getJSONObject(it).optString("shelve_name")) }
            withContext(Dispatchers.Main) {
                // The list and its adapter are set together on the main thread, where showBooks
                // also reads them.
                shelves = items
                findViewById<Spinner>(R.id.filter_shelf_spinner).adapter = OptionSpinnerAdapter(this@FilterActivity, items)
            }
        } catch (e: Exception) {
            Log.e("FilterActivity", "shelves: $e")
            showMessage("Не удалось загрузить список полок")
        }
    }

    /** Opens the available books of the chosen place, and of the chosen shelf when one is chosen. */
    private fun showBooks() {
        // With no place chosen, the button does nothing.
        val place = places.getOrNull(findViewById<Spinner>(R.id.filter_place_spinner).selectedItemPosition) ?: return
        val intent = Intent(this, LibraryActivity::class.java)
            .putExtra("table", availableStatus)
            .putExtra("placeFilter", place.id.toString())
            .putExtra("placeName", place.name)
        val shelf = shelves.getOrNull(findViewById<Spinner>(R.id.filter_shelf_spinner).selectedItemPosition)
        // The leading "all shelves" entry has a null id, so choosing it sends only the place
        // extras.
        if (shelf?.id != null) {
            intent.putExtra("shelfFilter", shelf.id.toString()).putExtra("shelfName", shelf.name)
        }
        startActivity(intent)
        finish()
    }
}
