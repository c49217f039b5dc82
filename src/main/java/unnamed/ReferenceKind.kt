package unnamed

import android.content.Context
import android.widget.Spinner
import com.eltedex.library.AddEditBookActivity
import com.eltedex.library.R
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import org.json.JSONArray
import org.json.JSONObject

/** The add/edit form's name for the reference lists. */
typealias SpinnerType = ReferenceKind

/**
 * A reference list of the add/edit form, read from the server as `[{id, name}]`. Each list is also
 * kept in BookCache under its label (the places list under "places", as PlacesActivity keeps it)
 * and read back from there when offline.
 */
enum class ReferenceKind(val label: String) {
    GENRES("references/genres"),
    DOCUMENT_TYPES("references/document-types"),
    CONDITIONS("references/conditions"),
    LIBRARY_MAKE("library/places");

    /** Blocking; call off the main thread. Throws when the list can neither be loaded nor read from the cache. */
    fun load(context: Context): List<IdItem> {
        val cache = BookCache(context)
        return try {
            HttpClientHolder.get(context.getString(R.string.host) + "/" + label).use { response ->
                if (!response.isSuccessful) throw Exception("HTTP code is ${response.code}")
                val text = response.body!!.string()
                val items = referenceJson.decodeFromString(ListSerializer(IdItem.serializer()), text)
                cache.put(cacheKey, text)
                items
            }
        } catch (e: Exception) {
            cache.get(cacheKey)?.let {
                return referenceJson.decodeFromString(ListSerializer(IdItem.serializer()), it)
            }
            throw e
        }
    }

    private val cacheKey: String get() = if (this == LIBRARY_MAKE) "places" else label

    companion object {
        /** The places list under the form's name. */
        @JvmField
        val PLACES = LIBRARY_MAKE
    }
}

/** Places carry a description the spinners do not need. */
val referenceJson = Json { ignoreUnknownKeys = true }

/**
 * Sets the loaded entries on the spinner (main thread). With a selection to keep (draft mode) the
 * list starts with an empty choice, and the kept value is added when the loaded list lacks it.
 */
fun populateReferences(
    selectedId: IdItem?,
    entries: List<IdItem>,
    spinner: Spinner,
    activity: AddEditBookActivity,
    @Suppress("UNUSED_PARAMETER") host: AddEditBookActivity,
) {
    val items = ArrayList<IdItem>()
    if (selectedId != null) items.add(IdItem())
    items.addAll(entries)
    if (selectedId?.id != null && entries.none { it.id == selectedId.id }) items.add(selectedId)
    spinner.adapter = OptionSpinnerAdapter(activity, items)
}

/** Result of a book load or save: the book, or the server's warning, when success is true. */
class ApiResult(
    @JvmField val success: Boolean,
    @JvmField val book: BookModel? = null,
    @JvmField val message: String? = null,
)

/**
 * Reads the form JSON that buildBookJson wrote (a queued draft) back into a BookModel: the
 * reference ids become IdItems without names.
 */
fun parse(json: String): BookModel {
    val form = JSONObject(json)
    fun text(key: String): String? = if (form.has(key) && !form.isNull(key)) form.getString(key) else null
    fun number(key: String): Int? = if (form.has(key) && !form.isNull(key)) form.optInt(key) else null
    fun ref(key: String): IdItem? = number(key)?.takeIf { it != 0 }?.let { IdItem(it) }
    fun rows(key: String): List<JSONObject> {
        val array = form.optJSONArray(key) ?: JSONArray()
        return (0 until array.length()).map { array.getJSONObject(it) }
    }
    fun JSONObject.intOrNull(key: String): Int? = if (has(key) && !isNull(key)) optInt(key) else null
    return BookModel(
        id = 0,
        inventoryNum = text("inventory_num"),
        titleRu = text("title_ru"),
        titleOriginal = text("title_original"),
        series = text("series"),
        langOfBook = text("lang_of_book"),
        langOriginal = text("lang_original"),
        authorRu = text("author_ru"),
        authorInOriginalLang = text("author_in_original_lang"),
        writingYear = number("writing_year"),
        transferYear = number("transfer_year"),
        translators = text("translators"),
        explanationRu = text("explanation_ru"),
        applications = text("applications"),
        dimensions = text("dimensions"),
        publicationYear = number("publication_year"),
        editionNum = number("edition_num"),
        publishingHouse = text("publishing_house"),
        isbn1 = text("isbn1"),
        isbn2 = text("isbn2"),
        abstractText = text("abstract"),
        ageOfReader = text("age_of_reader"),
        quantity = number("quantity"),
        pagesQuantity = number("pages_quantity"),
        genre = ref("genre_id") ?: ref("book_genre_id"),
        documentType = ref("document_type_id"),
        condition = ref("condition_id"),
        location = ref("location_id"),
        shelf = ref("shelve_id"),
        topics = rows("topics").map { TopicRow(it.intOrNull("id"), it.optString("name"), it.optString("pages")) },
        keywords = rows("keywords").map { KeywordRow(it.intOrNull("id"), it.optString("keyword"), it.optString("pages")) },
        bibleReferences = rows("bible_references").map {
            BibleRefRow(it.intOrNull("id"), it.intOrNull("bibleBookId"), null, it.intOrNull("chapter"), it.intOrNull("verse"), it.optString("pages"))
        },
    )
}
