package unnamed;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eltedex.library.AddEditBookActivity;
import com.eltedex.library.NotificationSettingsActivity;
import com.eltedex.library.UserInfoActivity;

/**
 * Click listener whose action is chosen by {@code kind}.
 */
public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;

    /**
     * kind picks the branch in onClick, and target must be of the type that branch casts to, or
     * the click throws ClassCastException.
     */
    public ClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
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
                if (field != null) {
                    Editable editable = field.getText();
                    // If the clicked view holds focus, focus moves back to the search field before
                    // the field is cleared.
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
            case 5: {
                NotificationSettingsActivity activity = (NotificationSettingsActivity) target;

                EditText beforeEdit = activity.notifyBeforeDaysEdit;
                if (beforeEdit == null) {
                    ObjectUtils.throwUninitialized("notifyBeforeDays");
                    // throwUninitialized is expected to throw; throw null ends this path for the
                    // compiler and raises NullPointerException if the call ever returns.
                    throw null;
                }
                String daysBeforeStr = beforeEdit.getText().toString();
                EditText afterEdit = activity.notifyAfterDaysEdit;
                if (afterEdit == null) {
                    ObjectUtils.throwUninitialized("notifyAfterDays");
                    throw null;
                }
                String daysAfterStr = afterEdit.getText().toString();

                Integer daysBeforeParsed = IntParser.parse(daysBeforeStr);
                // A null parse result counts as 0, which lies inside the allowed range.
                int daysBefore = daysBeforeParsed != null ? daysBeforeParsed : 0;
                Integer daysAfterParsed = IntParser.parse(daysAfterStr);
                int daysAfter = daysAfterParsed != null ? daysAfterParsed : 0;

                // Both values must lie in 0..365 inclusive, so 366 or any negative number fails.
                boolean valid = daysBefore >= 0 && daysBefore < 366 && daysAfter >= 0 && daysAfter < 366;
                if (!valid) {
                    // A duration of 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(
                            activity,
                            "Укажите число дней от 0 до 365",
                            0
                    ).show();
                    // Invalid input stops here, before the loading screen is shown or the save job
                    // starts.
                    break;
                }

                CompoundButton everyDayCheck = activity.isEveryDayCheck;
                if (everyDayCheck == null) {
                    ObjectUtils.throwUninitialized("isEveryDay");
                    throw null;
                }
                boolean notifyEvery = everyDayCheck.isChecked();
                // The loading fragment is shown before the job is launched on the activity's
                // scope.
                activity.showLoadingFragment();
                CoroutineBuilders.launch(activity.scope, null, null,
                        new SaveNotificationSettingsJob(daysBefore, daysAfter, notifyEvery, activity, null), 3);
                break;
            }
            case 6: {
                PasswordToggleController toggleController = (PasswordToggleController) target;
                TextView passwordView = toggleController.passwordView;
                if (passwordView != null) {
                    // The cursor position is read before the transformation swap so it can be put
                    // back afterwards; -1 means no selection and is skipped.
                    int selectionEnd = passwordView.getSelectionEnd();
                    boolean isHidden = toggleController.passwordView != null
                            && toggleController.passwordView.getTransformationMethod() instanceof PasswordTransformationMethod;
                    // A null transformation method shows plain text, while
                    // PasswordTransformationMethod masks it.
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
            // Kind 7 and any unlisted kind open the leave dialog.
            case 7:
            default: {
                UserInfoActivity activity = (UserInfoActivity) target;
                // reading the static field forces the activity class to initialize
                int unused = UserInfoActivity.DEFAULT_VALUE;
                AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity);
                AlertParams params = (AlertParams) dialogBuilder.params;
                params.title = "Уволиться";
                params.message = "Вы действительно хотите покинуть библиотеку?";
                dialogBuilder.setPositiveButton("Да", new DialogClickListener(activity, 2));
                dialogBuilder.setNegativeButton("Отмена", null);
                dialogBuilder.show();
                break;
            }
        }
    }
}
