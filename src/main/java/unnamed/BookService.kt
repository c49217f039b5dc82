/*
 * Base activity for book screens that loads reference lists, book details and ISBN autofill data
 * from the host named by R.string.host, and sends book edits with an optional cover image. Each
 * network method catches its own exceptions and passes a message to loadData, returning
 * LoadResult(false) or a cached fallback. Only fetchList rethrows, and populateReference catches
 * that. Places lists and book details are written to BookCache on success and read back by the
 * catch branches when a request fails.
 */
package unnamed

import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log
import android.widget.Spinner
import com.eltedex.library.AddEditBookActivity
import com.eltedex.library.R
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import unnamed.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

// Mixes cover upload, book detail load and autofill request. Shared methods for book screens.
@Suppress("DEPRECATION")
abstract class BookService : BaseLibraryActivity() {
    /**
     * Fills a spinner from fetchList. The blocking fetch runs in the caller's coroutine context,
     * and only the adapter assignment is moved to the main dispatcher, because views must be
     * changed there. Any failure, including a missing offline copy of places, ends in loadData:
     * places get the not-yet-saved text, and other endpoints get an error that names the endpoint.
     */
    suspend fun populateReference(activity: AddEditBookActivity, spinner: Spinner, endpoint: String) {
        try {
            val items = fetchList(endpoint)
            val adapter = IdSpinnerAdapter(activity, items)
            withContext(Dispatchers.Main) {
                spinner.adapter = adapter
            }
        } catch (e: Exception) {
            Log.e("Loading Reference", e.message.toString())
            loadData(
                if (endpoint == "library/places") {
                    "Эти данные ещё не были сохранены на устройстве."
                } else {
                    "Ошибка загрузки данных: $endpoint"
                }
            )
        }
    }

    /**
     * Performs a blocking GET of a JSON array of IdItem from host + "/" + endpoint; for example,
     * the endpoint library/places gives <host>/library/places. A non-success HTTP code is turned
     * into an exception so it reaches the same fallback as a network error.
     */
    fun fetchList(endpoint: String): List<IdItem> {
        val cache = BookCache(applicationContext)
        return try {
            HttpClientHolder.get(getString(R.string.host) + "/" + endpoint).use { response ->
                if (!response.isSuccessful) throw Exception("HTTP code is ${response.code}")
                val text = response.body.string()
                // The raw text is cached before decoding, so the stored copy is replaced even if
                // decoding this body then fails.
                if (endpoint == "library/places") cache.put("places", text)
                Json.decodeFromString(ListSerializer(IdItem.serializer()), text)
            }
        } catch (e: Exception) {
            // Only the places list has an offline copy
            if (endpoint == "library/places") {
                cache.get("places")?.let {
                    return Json.decodeFromString(ListSerializer(IdItem.serializer()), it)
                }
            }
            // Reached for every endpoint other than places, or when no places copy is cached; the
            // original exception goes to the caller.
            throw e
        }
    }

    /**
     * Requests book data for an ISBN the caller has already cleaned. The result of parseResponse
     * is converted with toString and decoded with the shared JsonHolder.json. No cache is
     * involved, so any failure yields LoadResult(false) after loadData.
     */
    suspend fun getAutofillBook(cleanIsbn: String): LoadResult {
        return try {
            val response = HttpClientHolder.get(
                getString(R.string.host) + "/library/books/autofill/" + cleanIsbn
            )
            val responseBody = BaseLibraryActivity.parseResponse(this, response).toString()
            LoadResult(
                true,
                JsonHolder.json.decodeFromString(Book.serializer(), responseBody)
            )
        } catch (e: Exception) {
            loadData("Не удалось загрузить данные книги")
            Log.e("getAutofillBook", e.toString())
            LoadResult(false)
        }
    }

    /**
     * Loads one book by id and stores the raw text under detail:<bookId>, for example detail:42,
     * before decoding it. On any failure it falls back to BookCache.find(bookId). A hit is
     * returned as success with a notice sent through loadData, so the success flag alone does not
     * tell fresh data from cached data.
     */
    suspend fun loadBook(bookId: String): LoadResult {
        return try {
            val response = HttpClientHolder.get(getString(R.string.host) + "/library/books/" + bookId)
            val text = BaseLibraryActivity.parseResponse(this, response).toString()
            BookCache(applicationContext).put("detail:$bookId", text)
            LoadResult(true, JsonHolder.json.decodeFromString(Book.serializer(), text))
        } catch (e: Exception) {
            BookCache(applicationContext).find(bookId)?.let {
                loadData("Показана последняя сохранённая версия книги.")

                LoadResult(true, it)
            } ?: run {
                loadData("Эти данные ещё не были сохранены на устройстве.")
                Log.e("loadBook", e.toString())
                LoadResult(false)
            }
        }
    }

    /**
     * Follows the same flow as loadBook but fetches by issue id. The cache key and the fallback
     * both use bookId, so this response overwrites that book's detail entry.
     */
    suspend fun getIssuedBook(issueId: String, bookId: String): LoadResult {
        return try {
            val response = HttpClientHolder.get(
                getString(R.string.host) + "/library/books/issued/" + issueId
            )
            val text = BaseLibraryActivity.parseResponse(this, response).toString()
            BookCache(applicationContext).put("detail:$bookId", text)
            LoadResult(true, JsonHolder.json.decodeFromString(Book.serializer(), text))
        } catch (e: Exception) {
            BookCache(applicationContext).find(bookId)?.let {
                loadData("Показана последняя сохранённая версия книги.")

                LoadResult(true, it)
            } ?: run {
                loadData("Эти данные ещё не были сохранены на устройстве.")
                Log.e("getIssuedBook", e.toString())
                LoadResult(false)
            }
        }
    }

    /**
     * Resolves a display name. For content URIs it reads DISPLAY_NAME from the first row. If that
     * yields nothing, or the URI is not a content URI, it uses the last path segment.
     */
    fun getFileName(uri: Uri): String? {
        var result: String? = null
        if (uri.scheme == "content") {
            contentResolver.query(uri, null, null, null, null).use { cursor ->
                if (cursor != null && cursor.moveToFirst()) {
                    val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    if (index >= 0) {
                        result = cursor.getString(index)
                    }
                }
            }
        }
        if (result == null) {
            result = uri.path
            // For example, the path /storage/pics/cover.png gives cover.png. A path without a
            // slash is kept whole, and a null path stays null.
            val cut = result?.lastIndexOf('/') ?: -1
            if (cut != -1) {
                result = result?.substring(cut + 1)
            }
        }
        return result
    }

    // Uploads the book JSON together with an optional cover picture as a multipart PUT
    suspend fun editBookWithCover(bookId: Int, jsonText: String, pictureUri: Uri?): LoadResult {
        // The method returns inside the let only on an HTTP success. Server errors and exceptions
        // both fall through to LoadResult(false) at the end.
        try {
            val multipartStart = MultipartBody.Builder().setType(MultipartBody.FORM)
            multipartStart.a(jsonText)
            if (pictureUri != null) {
                // The whole picture is read into memory, with available() used as a size hint of
                // at least DEFAULT_BUFFER_SIZE. If openInputStream returns null, no cover part is
                // added.
                contentResolver.openInputStream(pictureUri)?.use { inputStream ->
                    val bufferSize = Math.max(DEFAULT_BUFFER_SIZE, inputStream.available())
                    val byteArrayOutputStream = ByteArrayOutputStream(bufferSize)
                    inputStream.copyTo(byteArrayOutputStream)
                    val photoBytes = byteArrayOutputStream.toByteArray()
                    multipartStart.addFormDataPart(
                        "cover-photo", getFileName(pictureUri) ?: "cover.jpg",
                        photoBytes.toRequestBody((contentResolver.getType(pictureUri) ?: "image/*").toMediaTypeOrNull())
                    )
                }
            }
            HttpClientHolder.request(
                getString(R.string.host) + "/library/books/" + bookId,
                multipartStart.build(), "PUT"
            ).let { response ->
                val body = response.body?.string() ?: ""
                if (response.isSuccessful) {
                    // Only the first entry of the warnings array is passed on, and only if its
                    // message is non-blank. A body that cannot be parsed simply means no warning.
                    val warning = try {
                        JSONObject(body).optJSONArray("warnings")
                            ?.optJSONObject(0)
                            ?.optString("message")
                            ?.takeIf { it.isNotBlank() }
                    } catch (e: Exception) {
                        null
                    }
                    return LoadResult(true, message = warning)
                } else {
                    // Uses the server's error field when it is present and non-blank; otherwise,
                    // including when the body is not JSON, it uses the fixed text.
                    val message = try {
                        JSONObject(body).optString("error", "Не удалось обновить книгу")
                            .takeIf { it.isNotBlank() } ?: "Не удалось обновить книгу"
                    } catch (e: Exception) {
                        "Не удалось обновить книгу"
                    }
                    loadData(message)
                }
            }
        } catch (e: Exception) {
            // Covers failures while reading the picture, building the body or sending the request.
            loadData("Не удалось обновить книгу!")

            Log.e("editBookWithCover", e.toString())
        }
        
        return LoadResult(false)
    }
}
