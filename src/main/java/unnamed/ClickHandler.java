/*
 * Runs a click action picked by kind. Kind 0 saves a theme and recreates a ListActivity. Kind 5
 * checks the notification-day settings of a NotificationSettingsActivity and saves them. Kind 7,
 * and any other kind, asks a UserInfoActivity to confirm leaving. The target must be the activity
 * type that its kind casts to, or onClick throws ClassCastException.
 */
package unnamed;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.eltedex.library.ListActivity;
import com.eltedex.library.NotificationSettingsActivity;
import com.eltedex.library.UserInfoActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import androidx.appcompat.app.AlertDialog;
import android.content.Context;

/**
 * Click listener whose action is chosen by {@code kind}.
 */
public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final String value;

    /**
     * Used for kinds that need no string. Value stays null, and only kind 0 reads it.
     */
    public ClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.value = null;
    }

    /**
     * ListActivity's theme row: value is the theme name ("library", "sage", "ocean", "plum") that
     * BaseLibraryActivity reads from "app_prefs"/"theme" when a screen is created.
     */
    public ClickHandler(ListActivity activity, String value, int kind) {
        this.kind = kind;
        this.target = activity;
        this.value = value;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                ListActivity activity = (ListActivity) target;
                // apply() writes to disk in the background but updates the in-memory preferences
                // at once, so the recreated screen already sees the new theme.
                activity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putString("theme", value).apply();
                // The theme is applied in onCreate, so the screen is created again to show it.
                activity.recreate();
                break;
            }
            case 5: {
                NotificationSettingsActivity activity = (NotificationSettingsActivity) target;

                EditText beforeEdit = activity.notifyBeforeDaysEdit;
                // An unset field throws UninitializedPropertyAccessException naming the property.
                // The throw after it is never reached.
                if (beforeEdit == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("notifyBeforeDays");
                    throw null;
                }
                String daysBeforeStr = beforeEdit.getText().toString();
                EditText afterEdit = activity.notifyAfterDaysEdit;
                if (afterEdit == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("notifyAfterDays");
                    throw null;
                }
                String daysAfterStr = afterEdit.getText().toString();

                // toIntOrNull returns null for empty, non-numeric or out-of-int-range text, and
                // null becomes 0. For example, a blank field gives 0, which passes the check, and
                // "99999999999" also gives 0.
                Integer daysBeforeParsed = StringsKt.toIntOrNull(daysBeforeStr);
                int daysBefore = daysBeforeParsed != null ? daysBeforeParsed : 0;
                Integer daysAfterParsed = StringsKt.toIntOrNull(daysAfterStr);
                int daysAfter = daysAfterParsed != null ? daysAfterParsed : 0;

                // Both values must be in 0..365 inclusive. For example, "400" or "-3" fails and
                // only the toast is shown.
                boolean valid = daysBefore >= 0 && daysBefore < 366 && daysAfter >= 0 && daysAfter < 366;
                if (!valid) {
                    Toast.makeText(
                            activity,
                            "Укажите число дней от 0 до 365",
                            Toast.LENGTH_SHORT
                    ).show();
                    // Nothing is saved and no loading screen appears, so the user can correct the
                    // fields and click again.
                    break;
                }

                CompoundButton everyDayCheck = activity.isEveryDayCheck;
                if (everyDayCheck == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("isEveryDay");
                    throw null;
                }
                boolean notifyEvery = everyDayCheck.isChecked();
                // The loading screen is shown before the job starts. The job receives the parsed
                // day counts and the checkbox state.
                activity.showLoadingFragment();
                BuildersKt.launch(activity.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        new SaveNotificationSettingsJob(daysBefore, daysAfter, notifyEvery, activity, null));
                break;
            }
            // Kind 7 and every kind not listed above share this branch.
            case 7:
            default: {
                UserInfoActivity activity = (UserInfoActivity) target;
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                dialogBuilder.setTitle("Уволиться");
                dialogBuilder.setMessage("Вы действительно хотите покинуть библиотеку?");
                // Only "Да" acts, through DialogClickListener with kind 2. "Отмена" has a null
                // listener, so it just closes the dialog.
                dialogBuilder.setPositiveButton("Да", new DialogClickListener(activity, 2));
                dialogBuilder.setNegativeButton("Отмена", null);
                dialogBuilder.show();
                break;
            }
        }
    }
}
