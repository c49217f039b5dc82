package unnamed

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * One book as GET /library/books/{id} (also /autofill/{id}, /issued/{issueId}) answers it; the JSON
 * names are the ones BookSerializer.java reads. The add/edit form uses the constructor names; the
 * info screen's renderer (ActivityDataJob) and BookInfoActivity read the same values under the
 * names of the transient fields at the end.
 */
@Serializable
class BookModel(
    @JvmField val id: Int,
    @JvmField @SerialName("inventory_num") val inventoryNum: String? = null,
    @JvmField @SerialName("title_ru") val titleRu: String? = null,
    @JvmField @SerialName("title_original") val titleOriginal: String? = null,
    @JvmField val series: String? = null,
    @JvmField @SerialName("lang_of_book") val langOfBook: String? = null,
    @JvmField @SerialName("lang_original") val langOriginal: String? = null,
    @JvmField @SerialName("author_ru") val authorRu: String? = null,
    @JvmField @SerialName("author_in_original_lang") val authorInOriginalLang: String? = null,
    @JvmField @SerialName("writing_year") val writingYear: Int? = null,
    @JvmField @SerialName("transfer_year") val transferYear: Int? = null,
    @JvmField val translators: String? = null,
    @JvmField @SerialName("explanation_ru") val explanationRu: String? = null,
    @JvmField val applications: String? = null,
    @JvmField val dimensions: String? = null,
    @JvmField @SerialName("publication_year") val publicationYear: Int? = null,
    @JvmField @SerialName("edition_num") val editionNum: Int? = null,
    @JvmField @SerialName("publishing_house") val publishingHouse: String? = null,
    @JvmField val isbn1: String? = null,
    @JvmField val isbn2: String? = null,
    @JvmField @SerialName("abstract") val abstractText: String? = null,
    @JvmField @SerialName("cover_photo_uuid") val coverPhotoUuid: String? = null,
    @JvmField @SerialName("cover_photo_url") val coverUrl: String? = null,
    @JvmField @SerialName("age_of_reader") val ageOfReader: String? = null,
    @JvmField val quantity: Int? = null,
    @JvmField @SerialName("pages_quantity") val pagesQuantity: Int? = null,
    @JvmField @SerialName("is_on_hand") val isOnHand: Boolean? = null,
    @JvmField val genre: IdItem? = null,
    @JvmField @SerialName("document_type") val documentType: IdItem? = null,
    @JvmField val condition: IdItem? = null,
    @JvmField val location: IdItem? = null,
    @JvmField @SerialName("shelve") val shelf: IdItem? = null,
    @JvmField @SerialName("issue_info") val issueInfo: LoanInfo? = null,
    @JvmField val topics: List<TopicRow> = emptyList(),
    @JvmField val keywords: List<KeywordRow> = emptyList(),
    @JvmField @SerialName("bible_references") val bibleReferences: List<BibleRefRow> = emptyList(),
) {
    // The same values under the names the info screen reads.
    @Transient @JvmField val inventoryNumber: String? = inventoryNum
    @Transient @JvmField val authorOriginal: String? = authorInOriginalLang
    @Transient @JvmField val bookLanguage: String? = langOfBook
    @Transient @JvmField val originalLanguage: String? = langOriginal
    @Transient @JvmField val translationYear: Int? = transferYear
    @Transient @JvmField val editionNumber: Int? = editionNum
    @Transient @JvmField val bookGenre: IdItem? = genre
    @Transient @JvmField val bookType: IdItem? = documentType
    @Transient @JvmField val scriptureTexts: List<BibleRefRow> = bibleReferences
    @Transient @JvmField val loan: LoanInfo? = issueInfo
    // The renderer reads the two ISBNs under these names, right after the publisher.
    @Transient @JvmField val publicationInfo: String? = isbn1
    @Transient @JvmField val publicationExtra: String? = isbn2
}

/** Holds the display text of a reference value (BookInfoActivity reads `text`). */
open class TextRef {
    @JvmField var text: String? = null
}

/** A reference value `{id, name}`: genre, document type, condition, place or shelf. */
@Serializable
class IdItem(@JvmField val id: Int? = null, @JvmField val name: String? = null) : TextRef() {
    init {
        text = name
    }

    /** The spinners show the name. */
    override fun toString(): String = name ?: ""
}

/** `issue_info` of a book on hands. */
@Serializable
class LoanInfo(
    @JvmField val id: Int? = null,
    @JvmField @SerialName("recipient_name") val borrower: String? = null,
    @JvmField @SerialName("issue_date") val issueDate: String? = null,
    @JvmField @SerialName("deadline") val returnDate: String? = null,
)

/** A topic row `{id, name, pages}` of the book JSON (the form's rows are EditableTopic). */
@Serializable
data class TopicRow(@JvmField val id: Int? = null, @JvmField val name: String = "", @JvmField val pages: String? = null) {
    @Transient @JvmField val detail: String? = pages
}

/** A keyword row `{id, keyword, pages}`, of the book JSON and of the form's list. */
@Serializable
data class KeywordRow(@JvmField val id: Int? = null, @JvmField val keyword: String = "", @JvmField val pages: String? = null) {
    @Transient @JvmField val name: String = keyword
    @Transient @JvmField val detail: String? = pages
}

/** A Bible reference of the book JSON `{id, bibleBookId, name, chapter, verse, pages}`. */
@Serializable
class BibleRefRow(
    @JvmField val id: Int? = null,
    @JvmField val bibleBookId: Int? = null,
    @JvmField val name: String? = null,
    @JvmField val chapter: Int? = null,
    @JvmField val verse: Int? = null,
    @JvmField val pages: String? = null,
) {
    @Transient @JvmField val book: String? = name
    @Transient @JvmField val note: String? = pages
}

/** A Bible reference row of the add/edit form; chapter and verse are kept as typed. */
data class BibleReferenceRow(
    @JvmField val id: Int?,
    @JvmField val bibleBookId: Int,
    @JvmField val name: String,
    @JvmField val chapter: String,
    @JvmField val verse: String,
    @JvmField val pages: String,
)
