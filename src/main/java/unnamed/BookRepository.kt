/*
 * Sends book edits to the library server and reads book data back. Edits go out as a multipart
 * request: a JSON part, plus a cover image when one is given. Reads go through executeRequest,
 * which turns a response into JSON that is then decoded into BookModel. loadBook and getIssuedBook
 * store the raw JSON in BookCache and, when the request or decoding fails, fall back to a copy
 * cached under the book's resource id. Failures are shown with showMessage and logged, and end in
 * an ApiResult with success false. loadReferences instead fills a Spinner on the main thread.
 */
package unnamed

import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log
import android.widget.Spinner
import com.eltedex.library.AddEditBookActivity
import com.eltedex.library.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.util.concurrent.CancellationException
import unnamed.HttpClientHolder as HttpClients
import unnamed.IdItem as ValueHolder
import okhttp3.Response

abstract class BookRepository : BaseLibraryActivity() {
    /**
     * The message of the first entry in the response's "warnings" array becomes the success
     * message when it is non-blank. When the request fails, the server's "error" text or a fixed
     * fallback is shown.
     */
    suspend fun editBookWithCover(id: Int, json: String, uri: Uri?): ApiResult {
        return try {
            val requestBody = MultipartBody.Builder()
                .setType(MultipartBody.MIXED)
                .addFormDataPart("data", null, json.toRequestBody())

            if (uri != null) {
                // If openInputStream returns null, the cover part is left out and the request is
                // still sent with only the "data" part.
                contentResolver.openInputStream(uri)?.use { input ->
                    val fileName = getFileName(uri) ?: "cover.jpg"
                    val coverType = contentResolver.getType(uri) ?: "image/*"
                    // The whole image is read into memory, and use closes the stream once the part
                    // has been added.
                    val coverBytes = input.readBytes()

                    requestBody.addFormDataPart(
                        "cover-photo",
                        fileName,
                        coverBytes.toRequestBody(coverType.toMediaType()),
                    )
                }
            }

            val response = HttpClients.postForm(
                getString(R.string.host) + "/library/books/$id",
                requestBody.build(),
            )
            // A response body can be consumed only once, so each branch below reads it a single
            // time.
            val responseBody = response.body

            if (response.isSuccessful) {
                val responseString = responseBody?.string().orEmpty()
                // runCatching turns a non-JSON body or a missing array into null, so success does
                // not depend on the body's shape. Example: {"warnings":[{"message":"x"}]} gives
                // "x", and {"warnings":[]} gives null.
                val warningMessage = runCatching {
                    JSONObject(responseString)
                        .optJSONArray("warnings")
                        ?.optJSONObject(0)
                        ?.optString("message")
                        ?.takeIf { it.isNotBlank() }
                }.getOrNull()

                ApiResult(true, message = warningMessage)
            } else {
                val responseString = responseBody?.string().orEmpty()

                // optString falls back only when the key is absent, takeIf also replaces a blank
                // value, and the catch covers a body that is not JSON.
                val errorMessage = try {
                    JSONObject(responseString).optString("error", "Не удалось обновить книгу")
                        .takeIf { it.isNotBlank() } ?: "Не удалось обновить книгу"
                } catch (e: Exception) {
                    "Не удалось обновить книгу"
                }

                showMessage(errorMessage)
                ApiResult(false)
            }
        } catch (e: Exception) {
            // This is reached when opening the stream, the network call or building the request
            // throws.
            showMessage("Не удалось обновить книгу!")
            Log.e("editBookWithCover", e.toString())
            ApiResult(false)
        }
    }

    suspend fun getAutofillBook(libraryWebResourceId: String): ApiResult {
        try {
            // executeRequest throws on a non-2xx status, so HTTP errors and decoding errors both
            // end in the catch. Autofill data is not cached.
            val bookSource = executeRequest(
                HttpClients.get(getString(R.string.host) + "/library/books/autofill/$libraryWebResourceId"),
            ).toString()

            val book = Json.decodeFromString<BookModel>(bookSource)
            return ApiResult(true, book)
        } catch (e: Exception) {
            showMessage("Не удалось загрузить данные книги")
            Log.e("getAutofillBook", e.toString())
            return ApiResult(false)
        }
    }

    suspend fun loadBook(libraryWebResourceId: String): ApiResult {
        try {
            val bookSource = executeRequest(
                HttpClients.get(getString(R.string.host) + "/library/books/$libraryWebResourceId"),
            ).toString()
            // The raw text is cached before it is decoded, so a body that fails to decode is still
            // stored, and the catch then falls back to the cache.
            BookCache(applicationContext).put("detail:$libraryWebResourceId", bookSource)

            val book = Json.decodeFromString<BookModel>(bookSource)
            return ApiResult(true, book)
        } catch (e: Exception) {
            val cachedBookSource = BookCache(applicationContext).find(libraryWebResourceId)

            return if (cachedBookSource == null) {
                showMessage("Эти данные ещё не были сохранены на устройстве.")
                Log.e("loadBook", e.toString())
                ApiResult(false)
            } else {
                showMessage("Показана последняя сохранённая версия книги.")
                // The result still reports success when the cached JSON no longer decodes, but its
                // book is then null.
                ApiResult(true, runCatching { Json.decodeFromString<BookModel>(cachedBookSource) }.getOrNull())
            }
        }
    }

    /**
     * A content URI's display name is preferred; otherwise the last segment of the path is used.
     * Example: "/storage/pics/a.jpg" gives "a.jpg", a path without '/' is returned whole, and no
     * path gives null.
     */
    fun getFileName(uri: Uri): String? {
        var result: String? = null
        if (uri.scheme == "content") {
            contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    // getColumnIndex returns -1 when the provider has no display-name column.
                    if (index >= 0) result = cursor.getString(index)
                }
            }
        }

        return result ?: uri.path?.let { path ->
            val cutIndex = path.lastIndexOf('/')
            if (cutIndex != -1) path.substring(cutIndex + 1) else path
        }
    }

    suspend fun getIssuedBook(
        libraryWebIssuedResourceId: String,
        libraryWebResourceId: String,
    ): ApiResult {
        try {
            val bookSource = executeRequest(
                HttpClients.get(getString(R.string.host) + "/library/books/issued/$libraryWebIssuedResourceId"),
            ).toString()
            // The issued-book data is cached under the book's own resource id, so this method and
            // loadBook read and write the same cache entry.
            BookCache(applicationContext).put("detail:$libraryWebResourceId", bookSource)

            val json = Json

            val book = json.decodeFromString<BookModel>(bookSource)
            return ApiResult(true, book)
        } catch (e: Exception) {
            val cachedBookSource = BookCache(applicationContext).find(libraryWebResourceId)

            return if (cachedBookSource == null) {
                showMessage("Эти данные ещё не были сохранены на устройстве.")
                Log.e("getIssuedBook", e.toString())
                ApiResult(false)
            } else {
                showMessage("Показана последняя сохранённая версия книги.")
                ApiResult(true, runCatching { Json.decodeFromString<BookModel>(cachedBookSource) }.getOrNull())
            }
        }
    }

    suspend fun loadReferences(
        activity: AddEditBookActivity,
        spinner: Spinner,
        type: ReferenceKind,
        selectedId: ValueHolder? = null,
    ) {
        val entries = try {
            type.load(applicationContext)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine stops instead of being treated as a failed
            // load.
            throw e
        } catch (e: Exception) {
            Log.e("Loading Reference", "Failed to load ${type.label}", e)

            // Without a selection to restore there is nothing to show, so only report the error
            if (selectedId == null) {
                showMessage(
                    when (type) {
                        ReferenceKind.CONDITIONS -> "Ошибка загрузки данных: references/conditions"
                        ReferenceKind.DOCUMENT_TYPES -> "Не удалось загрузить типы документов."
                        ReferenceKind.GENRES -> "Не удалось загрузить жанры."
                        ReferenceKind.LIBRARY_MAKE -> "Эти данные ещё не были сохранены на устройстве."
                    },
                )
                return
            }
            // When there is a selection, an empty list is passed on instead of returning early.
            emptyList()
        }

        // The Spinner is a view, so it is filled on Dispatchers.Main.
        withContext(Dispatchers.Main) {
            populateReferences(selectedId, entries, spinner, activity, this@BookRepository as AddEditBookActivity)
        }
    }

    /** The answer as JSON; throws on a non-2xx status (BaseLibraryActivity.parseResponse). */
    fun executeRequest(response: Response): JSONObject = parseResponse(this, response)
}
