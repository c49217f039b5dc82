package com.eltedex.library

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.BackgroundTask
import unnamed.BaseLibraryActivity
import unnamed.Book
import unnamed.DatabaseAction
import unnamed.LibraryBookOperations
import unnamed.MixedListAdapter
import unnamed.SyncSnapshot
import unnamed.OperationAction

/**
 * The queue of operations (the failures dialog's "Открыть очередь"): the active account's queued
 * and sent operations with the pending, failed and synced counts. A row's edit opens a refused
 * added book as a draft, retry puts a failed row back to pending and starts the pending-sync work,
 * cancel drops the row and its cover copy.
 */
class SyncQueueActivity : BaseLibraryActivity() {
    private val adapter = MixedListAdapter(
        OperationAction { startActivity(Intent(this, AddEditBookActivity::class.java).putExtra("failed_book_id", it.id)) },
        OperationAction { change { LibraryBookOperations.retryFailed(this, it.id) } },
        OperationAction { operation ->
            change {
                LibraryBookOperations.runWithDatabase(this, DatabaseAction { db ->
                    db.writableDatabase.delete("sync_operations", "account = ? AND id = ?", arrayOf(db.account, operation.id))
                })
                LibraryBookOperations.deleteCoverFile(operation)
            }
        },
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sync_queue)
        supportActionBar?.title = "Очередь операций"
        val list = findViewById<RecyclerView>(R.id.sync_queue_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
    }

    /** Also runs after onCreate and on the return from a draft sent again, so the list is read anew. */
    override fun onResume() {
        super.onResume()
        scope.launch { showQueue() }
    }

    /** Reads the account's operations in queue order (oldest first) and hands them to the list on the main thread. */
    private suspend fun showQueue() {
        @Suppress("UNCHECKED_CAST")
        val operations = LibraryBookOperations.runWithDatabase(this, DatabaseAction { it.query("1 = 1", arrayOf()) }) as List<Book>? ?: emptyList()
        withContext(Dispatchers.Main) { adapter.submitSyncSnapshot(SyncSnapshot(operations, null)) }
    }

    /** Runs a change of the queue off the main thread (BackgroundTask state 20), then shows the queue again. */
    private fun change(work: () -> Unit) {
        val task: suspend CoroutineScope.() -> Int? = {
            work()
            showQueue()
            null
        }
        scope.launch(block = BackgroundTask(task, this, 20))
    }
}
