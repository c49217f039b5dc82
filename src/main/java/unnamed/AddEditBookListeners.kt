package unnamed

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.app.AlertDialog
import com.eltedex.library.AddEditBookActivity
import com.eltedex.library.LibraryActivity
import com.eltedex.library.R
import kotlinx.coroutines.launch

/** Spinner adapter over reference values; shows their names, items[i].id is the chosen id. */
class OptionSpinnerAdapter(context: Context, @JvmField val items: List<IdItem>) :
    ArrayAdapter<IdItem>(context, android.R.layout.simple_spinner_dropdown_item, items)

/** The add buttons under the lists: 0 a topic, 1 a keyword, 2 a Bible reference. */
class AddRowClickListener(private val activity: AddEditBookActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> activity.showTopicDialog(null)
            1 -> activity.showKeywordDialog(null)
            else -> activity.showBibleReferenceDialog(null)
        }
    }
}

/** Label of a row in the topic (1), keyword (2) or Bible reference (0) list. */
class RowTextProvider(private val kind: Int) : (Any?) -> CharSequence {
    override fun invoke(item: Any?): CharSequence {
        val (text, pages) = when (kind) {
            1 -> (item as EditableTopic).let { it.name to it.pages }
            2 -> (item as KeywordRow).let { it.keyword to it.pages }
            else -> (item as BibleReferenceRow).let { row ->
                val place = listOf(row.chapter, row.verse).filter { it.isNotBlank() }.joinToString(":")
                (if (place.isEmpty()) row.name else row.name + " " + place) to row.pages
            }
        }
        return if (pages.isNullOrBlank()) text else "$text, стр. $pages"
    }
}

/**
 * Edit (even kind) or delete (odd kind) of a list row: 4/5 topics, 0/1 keywords, 2/3 Bible
 * references.
 */
class RowAction(private val activity: AddEditBookActivity, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(item: Any?) {
        when (kind) {
            4 -> activity.showTopicDialog(item as EditableTopic)
            0 -> activity.showKeywordDialog(item as KeywordRow)
            2 -> activity.showBibleReferenceDialog(item as BibleReferenceRow)
            else -> {
                when (kind) {
                    5 -> activity.topics.remove(item)
                    1 -> activity.keywords.remove(item)
                    else -> activity.bibleReferences.remove(item)
                }
                activity.hasChanges = true
                activity.setupListContainers()
            }
        }
    }
}

/** The delete button of a list row: hands the row to the list's delete action. */
class RemoveItemAction<T>(
    private val discard: (T) -> Unit,
    private val item: T,
    @Suppress("UNUSED_PARAMETER") activity: AddEditBookActivity,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : () -> Unit {
    override fun invoke() {
        discard(item)
    }
}

/**
 * Saves the values of the topic (kind 1) or keyword (kind 0) dialog: a new row is added, an
 * existing one is replaced in place.
 */
class DialogEntryCallback(private val row: Any?, private val activity: AddEditBookActivity, private val kind: Int) :
    (String, String) -> Unit {
    override fun invoke(text: String, pages: String) {
        if (kind == 1) {
            val topic = EditableTopic((row as EditableTopic?)?.id, text, pages)
            val index = activity.topics.indexOf(row)
            if (index >= 0) activity.topics[index] = topic else activity.topics.add(topic)
        } else {
            val keyword = KeywordRow((row as KeywordRow?)?.id, text, pages)
            val index = activity.keywords.indexOf(row)
            if (index >= 0) activity.keywords[index] = keyword else activity.keywords.add(keyword)
        }
        activity.hasChanges = true
        activity.setupListContainers()
    }
}

/**
 * Wires the positive button of a shown dialog. Kind 0 (autofill search): with at least 3 characters
 * it opens the autofill catalogue filtered by the chosen field and closes. Kind 1 (row dialog): with
 * a non-blank first field it hands both fields to the save action; it closes in any case.
 */
class DialogShowListener(
    private val dialog: AlertDialog,
    private val field: EditText,
    private val target: Any,
    private val extra: Any,
    private val kind: Int,
) : DialogInterface.OnShowListener {
    override fun onShow(shown: DialogInterface?) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            val text = field.text.toString().trim()
            if (kind == 0) {
                if (text.length < 3) {
                    field.error = "Введите не менее 3 символов"
                    return@setOnClickListener
                }
                val activity = target as AddEditBookActivity
                val intent = Intent(activity, LibraryActivity::class.java)
                intent.putExtra("table", activity.autofillTag)
                intent.putExtra("initialFilterLabel", (extra as Spinner).selectedItem?.toString() ?: "")
                intent.putExtra("initialFilterValue", text)
                activity.resultLauncher.launch(intent)
            } else {
                @Suppress("UNCHECKED_CAST")
                if (text.isNotEmpty()) (target as (String, String) -> Unit).invoke(text, (extra as EditText).text.toString().trim())
            }
            dialog.dismiss()
        }
    }
}

/** The "save before leaving?" dialog: 0 (yes) saves, 1 (no) leaves without saving. */
class DialogButtonListener(private val activity: AddEditBookActivity, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (kind == 0) {
            activity.addBook(activity.findViewById(R.id.add_save_button))
        } else {
            activity.finish()
        }
    }
}

/** Marks the form as changed on any edit of its fields. */
class TextChangeListener(private val activity: AddEditBookActivity, @Suppress("UNUSED_PARAMETER") kind: Int) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        activity.hasChanges = true
    }
}

/** A newly chosen place loads its shelves into the shelf spinner; "no place" empties it. */
class SpinnerSelectionListener(
    private val spinner: Spinner,
    private val previousPosition: IntRef,
    private val activity: AddEditBookActivity,
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (position == previousPosition.value) return
        previousPosition.value = position
        val placeId = (spinner.adapter as? OptionSpinnerAdapter)?.items?.getOrNull(position)?.id ?: 0
        val shelfSpinner = activity.findViewById<Spinner>(R.id.shelve_spinner)
        if (placeId == 0) {
            shelfSpinner.adapter = OptionSpinnerAdapter(activity, emptyList())
            shelfSpinner.tag = ArrayList<Int>()
            return
        }
        activity.scope.launch { activity.loadShelves(activity, shelfSpinner, placeId) }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}

/**
 * Activity results: kind 0 the picked cover image, kind 1 the book chosen in the autofill catalogue
 * (extra "autofillBookId"), which is then loaded into the form.
 */
class LauncherCallback<O>(private val activity: AddEditBookActivity, private val kind: Int) : ActivityResultCallback<O> {
    override fun onActivityResult(result: O) {
        if (kind == 0) {
            val uri = result as Uri? ?: return
            activity.coverUri = uri
            activity.hasChanges = true
            activity.updateCoverName()
        } else {
            val activityResult = result as ActivityResult
            val id = activityResult.data?.getStringExtra("autofillBookId")
            if (activityResult.resultCode != Activity.RESULT_OK || id.isNullOrEmpty()) return
            activity.autofillBookId = id
            activity.scope.launch(block = FormLoadCoroutine(activity, 3))
        }
    }
}
