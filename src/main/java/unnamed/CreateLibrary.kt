/*
 * Creates a library on the server. startCreateLibrary disables the button and launches
 * createLibrary, which posts the trimmed name and description as a form to /users/library and
 * passes only the status code to BackgroundTask on the main thread.
 */
package unnamed

import android.util.Log
import android.widget.Button
import android.widget.EditText
import com.eltedex.library.LibraryInfoActivity
import com.eltedex.library.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import java.util.concurrent.CancellationException

suspend fun createLibrary(
    name: String,
    description: String,
    context: LibraryInfoActivity,
    view: EditText,
    button: Button
) {
    try {
        val form = FormBody.Builder(); form.add("name",name); form.add("description",description)
        val response = HttpClientHolder.request(context.getString(R.string.host) + "/users/library", form.build(), "POST", null)
        val code = response.use { it.code }
        withContext(Dispatchers.Main, BackgroundTask(code, context, view))
    } catch (e: CancellationException) {
        // Cancellation is rethrown so that it ends the coroutine instead of being logged as a
        // failed request.
        throw e
    } catch (e: Exception) {
        Log.e("LibraryInfo", "Could not create library", e)
        withContext(Dispatchers.Main, CoverLoadAction(context, null, 1))
    } finally {
        // NonCancellable lets this main-thread step still run after cancellation, where a plain
        // withContext would throw at once.
        withContext(NonCancellable + Dispatchers.Main, CoverLoadAction(button, null, 2))
    }
}

/** The library screen's create button: sends the typed name and description; the button is enabled again when done. */
fun startCreateLibrary(activity: LibraryInfoActivity, nameEdit: EditText, descriptionEdit: EditText, button: Button) {
    button.isEnabled = false
    activity.scope.launch {
        createLibrary(nameEdit.text.toString().trim(), descriptionEdit.text.toString().trim(), activity, nameEdit, button)
    }
}
