package unnamed

import android.content.DialogInterface
import android.widget.EditText
import com.eltedex.library.ShelvesActivity
import kotlinx.coroutines.launch

/**
 * "Add"/"Save" button of the ShelvesActivity dialogs with a name and a description field:
 * kind 0 adds a shelf to the place, kind 1 saves the edited place.
 */
class PlaceFieldsListener(
    private val nameField: EditText,
    private val descriptionField: EditText,
    private val activity: ShelvesActivity,
    private val kind: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val name = nameField.text.toString()
        val description = descriptionField.text.toString()
        activity.scope.launch {
            if (kind == 0) activity.addShelf(name, description) else activity.editPlace(name, description)
        }
    }
}
