/*
 * Sends a book's new condition to the server and passes shelf reloading on to the add/edit screen.
 * updateCondition builds a JSON body from the chosen condition id, sends it as a PATCH to the
 * current book's path under the host resource, runs the reply through
 * BaseLibraryActivity.parseResponse, and then tells the user the outcome. updateSpinner only
 * forwards its arguments to the activity's loadShelves.
 */
package unnamed

import android.util.Log
import android.widget.Spinner
import com.eltedex.library.AddEditBookActivity
import com.eltedex.library.BookInfoActivity
import com.eltedex.library.R
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

class ConditionUpdater(){
    suspend fun updateSpinner(
        activity: AddEditBookActivity,
        fillShelfSpinner: Spinner,
        conditionId: Int
    ){
        activity.loadShelves(
            activity,
            fillShelfSpinner,
            conditionId
        )
    }

    suspend fun updateCondition(
        activity: BookInfoActivity,
        selectedId: Int
    ) {
        try {
            // With selectedId 3 the body is {"condition_id":3}, with the id written as a bare
            // number.
            val json = """{"condition_id":$selectedId}"""
            BaseLibraryActivity.parseResponse(
                activity,
                HttpClientHolder.request(
                    activity.getString(R.string.host) + "/library/books/${activity.currentBook().id}", json.toRequestBody("application/json".toMediaType()), "PATCH", null
                )
            )
            // Reached only when neither the request nor parseResponse threw.
            activity.showMessage("Изменение состояния принято!")
        } catch (e: Exception) {
            // Any exception from the request or the parsing ends here, so the success message is
            // never shown.
            activity.showMessage("Не удалось изменить состояние! Что-то не так!")
            Log.e("changeCond", e.toString())
        }
    }
}
