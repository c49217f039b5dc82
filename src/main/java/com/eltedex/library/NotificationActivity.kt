/*
 * Shows the notifications fetched from the server in a RecyclerView, with an empty-state panel
 * that appears only when the adapter holds no items. onCreate wires the adapter's three row
 * callbacks and launches the first load on scope. loadData parses the response's "data" array into
 * JSON objects and hands them to the adapter on the main thread. Dismissing a row removes it
 * locally and then launches NotificationActionHandler for that id.
 */
package com.eltedex.library

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import unnamed.BaseLibraryActivity
import unnamed.HttpClientHolder
import unnamed.NotificationActionHandler
import unnamed.MixedListAdapter as NotificationAdapter

class NotificationActivity : BaseLibraryActivity() {
    lateinit var adapter: NotificationAdapter
    companion object {
        private const val DEFAULT_VALUE = 0
    }
    override fun finish() {
        // Set on every finish, whether or not any notification changed.
        MainActivity.notificationsUpdated = true
        super.finish()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)
        supportActionBar?.apply {
            title = "Уведомления"
        }
        val recyclerView = findViewById<RecyclerView>(R.id.notifications_recycler)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.setHasFixedSize(true)
        // The first two callbacks both go to dismiss; the third runs NotificationActionHandler
        // without removing the row.
        adapter = NotificationAdapter(
            { id: Int -> dismiss(id) },
            { id: Int -> dismiss(id) },
            { id: Int -> scope.launch { NotificationActionHandler(id, this@NotificationActivity).invoke(this) } }
        )
        recyclerView.adapter = adapter
        scope.launch {
            loadData()
        }
    }
    /** Reloads the list from the server (NotificationRefreshContinuation). */
    suspend fun loadNotifications() = loadData()

    /** OK (onRead) and decline (onDelete): the row goes at once and the notification is deleted on the server. */
    private fun dismiss(id: Int) {
        adapter.removeAt(id)
        updateEmptyState()
        scope.launch { NotificationActionHandler(this@NotificationActivity, id).invoke(this) }
    }

    private suspend fun loadData() {
        try {
            val data = HttpClientHolder.get(getString(R.string.host) + "/notifications/").use { response ->
                if (!response.isSuccessful) throw Exception("HTTP ${response.code}")
                // A missing body becomes an empty string, which JSONObject rejects, so the failure
                // ends in the catch below.
                response.body?.string() ?: ""
            }
            // A reply without a "data" array gives an empty list, so the empty state shows.
            val jsonArray = JSONObject(data).optJSONArray("data") ?: JSONArray()
            val items = (0 until jsonArray.length()).map { index ->
                jsonArray.getJSONObject(index)
            }
            // Adapter and view updates run on the main thread whatever dispatcher scope uses.
            withContext(Dispatchers.Main) {
                adapter.updateData(items)
                updateEmptyState()
            }
        } catch (e: Exception) {
            // HTTP, network and parse failures all end here; the adapter keeps its previous rows.
            showMessage("Что-то пошло не так!")
            Log.e("getNotifications", e.toString())
        }
    }
    fun refreshState() = updateEmptyState()

    fun updateEmptyState() {
        val emptyView = findViewById<LinearLayout>(R.id.empty_state)
        // For example, dismissing the last remaining row brings itemCount to 0 and shows the
        // panel.
        emptyView.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
    }
}
