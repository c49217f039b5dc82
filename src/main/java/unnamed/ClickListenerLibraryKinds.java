// Click branches moved out of ActionClickListener.java and ClickHandler.java unchanged; no job runs
// them, so this file stays out of the build. ActionClickListener's were appcompat/material handlers
// (0 ActionMode close, 1 AlertController buttons, 2 NavigationMenu item, default Toolbar collapse);
// ClickHandler's kinds 0-4 and 6 had no caller and their types do not exist (2 and 6 are Material
// TextInputLayout end-icon delegates).
package unnamed;

import android.os.Message;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.eltedex.library.AddEditBookActivity;
import com.google.android.material.internal.NavigationMenuItemView;

/**
 * Routes a click to the object in target by kind, casting target to the type that branch expects,
 * so a kind paired with a target of another type throws ClassCastException.
 */
final class ClickListenerLibraryKinds {
    /**
     * The same number picks different work in the two methods: kind 0 finishes an action mode in
     * onClick but confirms an action in onClickHandler.
     */
    public final int kind;
    public final Object target;

    ClickListenerLibraryKinds(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    // ActionClickListener
    @Override
    public final void onClick(View v) {
        // Every kind other than 0, 1 and 2 falls to the default branch, so the target must then be
        // a Toolbar.
        switch (kind) {
            case 0:
                ((ToolbarActionMode) target).finish();
                break;
            case 1: {
                DialogButtonsController ctrl = (DialogButtonsController) target;
                Message m = null;
                // Message.obtain sends a copy of the stored button message, so the stored one
                // stays unsent and can be copied again on a later click.
                if (v == ctrl.positiveButton && ctrl.positiveMessage != null) {
                    m = Message.obtain(ctrl.positiveMessage);
                } else if (v == ctrl.negativeButton && ctrl.negativeMessage != null) {
                    m = Message.obtain(ctrl.negativeMessage);
                } else if (v == ctrl.neutralButton && ctrl.neutralMessage != null) {
                    m = Message.obtain(ctrl.neutralMessage);
                }
                if (m != null) {
                    m.sendToTarget();
                }
                // This runs whichever button matched, even when none did, and after the button's
                // own message, so the handler gets message 1 with the dialog on every click.
                ctrl.handler.obtainMessage(1, ctrl.dialog).sendToTarget();
                break;
            }
            case 2: {
                NavigationMenuItemView child = (NavigationMenuItemView) v;
                NavigationMenuPresenter2 presenter = (NavigationMenuPresenter2) target;
                MenuCallbackGuard cbGuard = presenter.adapter;
                if (cbGuard != null) {
                    // The guard's flag stays set while the item action runs and the checked item
                    // changes, and is cleared only afterwards.
                    cbGuard.updateSuspended = true;
                }
                MenuItemData item = child.getItemData();
                boolean fired = presenter.menu.performItemAction(item, presenter, 0);
                // The check moves only when the action fired and the item is checkable; a plain
                // item runs its action but leaves the check and the menu view as they were.
                boolean checked = fired && item != null && item.isCheckable();
                if (checked) {
                    presenter.adapter.setCheckedItem(item);
                }
                // The adapter is read again here, so the flag is cleared on whatever adapter the
                // presenter holds once the action has run.
                MenuCallbackGuard cbGuard2 = presenter.adapter;
                if (cbGuard2 != null) {
                    cbGuard2.updateSuspended = false;
                }
                if (checked) {
                    // The menu view refreshes only after the flag is cleared, so the refresh is
                    // not held back.
                    presenter.updateMenuView();
                }
                break;
            }
            default: {
                Toolbar tb = (Toolbar) target;
                ToolbarMenuHolder holder = tb.N;
                MenuItemData data = holder == null ? null : holder.expandedItem;
                // With no holder or no expanded item, the click does nothing.
                if (data != null) {
                    data.collapseActionView();
                }
                break;
            }
        }
    }

    // ClickHandler
    public final void onClickHandler(View view) {
        // Kinds outside 0 to 4 and 6, such as 5, fall through and do nothing.
        switch (kind) {
            case 0: {
                ConfirmAction action = (ConfirmAction) target;
                // reading the static field forces the activity class to initialize
                int unused = AddEditBookActivity.REQUEST_NONE;
                action.confirm();
                break;
            }
            case 1: {
                DeleteHandler handler = (DeleteHandler) target;
                // reading the static field forces the activity class to initialize
                int unused = AddEditBookActivity.REQUEST_NONE;
                handler.delete();
                break;
            }
            case 2: {
                SearchFieldController controller = (SearchFieldController) target;
                EditText field = controller.searchField;
                // With no search field, nothing happens, and update is not called either.
                if (field != null) {
                    Editable editable = field.getText();
                    // Focus moves to the field only when the clicked view had it, so the cursor
                    // stays in the search box after clearing.
                    if (view.hasFocus()) {
                        controller.searchField.requestFocus();
                    }
                    if (editable != null) {
                        editable.clear();
                    }
                    controller.update();
                }
                break;
            }
            case 3: {
                ((ReaderController) target).reload();
                break;
            }
            case 4: {
                ((ActionRunner) target).run();
                break;
            }
            case 6: {
                PasswordToggleController toggleController = (PasswordToggleController) target;
                TextView passwordView = toggleController.passwordView;
                if (passwordView != null) {
                    // The cursor position is saved before the switch and put back afterwards; a
                    // negative value means no cursor, and then nothing is restored.
                    int selectionEnd = passwordView.getSelectionEnd();
                    boolean isHidden = toggleController.passwordView != null
                            && toggleController.passwordView.getTransformationMethod() instanceof PasswordTransformationMethod;
                    // Hidden text is shown as typed by removing the transformation, and visible
                    // text is masked again with the password transformation.
                    if (isHidden) {
                        toggleController.passwordView.setTransformationMethod(null);
                    } else {
                        toggleController.passwordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (selectionEnd >= 0) {
                        toggleController.passwordView.setSelection(selectionEnd);
                    }
                    toggleController.update();
                }
                break;
            }
        }
    }
}
