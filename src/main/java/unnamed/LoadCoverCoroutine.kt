/*
 * Runs ImageLoader.load on the IO dispatcher, then switches to Main to update the views, because
 * ImageLoader blocks and views must be changed on the main thread.
 */
package unnamed

import android.app.Activity
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Loads the book info screen's cover off the main thread, then shows it and hides the progress bar. */
class LoadCoverCoroutine(
    private val loader: ImageLoader,
    private val url: String,
    private val activity: Activity,
    private val progressBar: ProgressBar,
    private val imageView: ImageView,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val bitmap = withContext(Dispatchers.IO) {
            try {
                loader.load(url)
            } catch (e: Exception) {
                Log.e("BookInfoActivity", "Cover load failed: $url", e)
                null
            }
        }
        withContext(Dispatchers.Main) {
            // The progress bar is hidden either way; when the bitmap is null, the image view keeps
            // its earlier visibility.
            progressBar.visibility = View.GONE
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap)
                imageView.visibility = View.VISIBLE
            }
        }
    }
}
