package unnamed

import android.content.DialogInterface
import android.widget.EditText
import android.widget.Spinner
import com.eltedex.library.AddEditBookActivity

/**
 * "Сохранить" of the "Текст Писания" dialog (LibraryCoroutine label 2): the chosen book of the
 * Bible with chapter, verse and pages becomes a row of the form's Bible references; an edited row
 * is replaced in place, a new one is appended. The lists are then drawn again.
 */
class EditSaveListener(
    private val activity: AddEditBookActivity,
    private val spinner: Spinner,
    private val entry: BibleReferenceRow?,
    private val chapterInput: EditText,
    private val verseInput: EditText,
    private val pagesInput: EditText
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The spinner positions follow cachedItems, so the position picks the book.
        val book = activity.cachedItems.getOrNull(spinner.selectedItemPosition) as? BookEntry ?: return
        val row = BibleReferenceRow(
            entry?.id,
            book.id,
            spinner.selectedItem?.toString() ?: book.title,
            chapterInput.text.toString().trim(),
            verseInput.text.toString().trim(),
            pagesInput.text.toString().trim()
        )
        val index = activity.bibleReferences.indexOfFirst { it === entry }
        if (index >= 0) {
            activity.bibleReferences[index] = row
        } else {
            activity.bibleReferences.add(row)
        }
        activity.hasChanges = true
        activity.setupListContainers()
    }
}
