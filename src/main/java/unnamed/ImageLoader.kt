package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

/**
 * Loads a cover bitmap by URL: from CoverCache when present, otherwise from the server; a fetched
 * cover is cached when the setting "LibrarySettings"/"cache_book_covers" (default true) is on.
 * Blocking; call off the main thread.
 */
class ImageLoader(context: Context) {
    private val appContext: Context = context.applicationContext
    private val cache = CoverCache(appContext)

    fun load(url: String): Bitmap? {
        cache.get(url)?.let { return it }
        val bitmap = HttpClientHolder.get(url).use { response ->
            if (!response.isSuccessful) return null
            response.body?.byteStream()?.use { BitmapFactory.decodeStream(it) }
        } ?: return null
        if (appContext.getSharedPreferences("LibrarySettings", Context.MODE_PRIVATE).getBoolean("cache_book_covers", true)) {
            cache.put(url, bitmap)
        }
        return bitmap
    }
}
