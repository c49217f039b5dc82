/*
 * Coroutine body that shows one of two AlertDialogs for a shelf place held as JSON on a
 * ShelvesActivity. Variant 0 builds an edit form with name and description fields prefilled from
 * the JSON and hands both fields to a PlaceFieldsListener on Save. Any other variant shows a
 * read-only view of the same two values with an OK button. create makes a fresh copy bound to the
 * new continuation, keeping variant, activity and placeJson, and invoke runs that copy's body at
 * once. No step suspends, so the body finishes in a single call.
 */
package unnamed;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltedex.library.ShelvesActivity;

import org.json.JSONObject;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.text.StringsKt;
import androidx.appcompat.app.AlertDialog;

public final class ShelfPlaceDialog extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * 0 selects the edit dialog; every other value selects the information dialog.
     */
    public final int variant;
    public final ShelvesActivity activity;
    public final JSONObject placeJson;

    public ShelfPlaceDialog(ShelvesActivity activity, JSONObject placeJson, Continuation continuation, int variant) {
        // Arity 2 matches the scope and continuation that invoke receives.
        super(2, continuation);
        this.variant = variant;
        this.activity = activity;
        this.placeJson = placeJson;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        Unit unit = Unit.INSTANCE;
        CoroutineScope coroutineScope = (CoroutineScope) scope;
        Continuation continuation = (Continuation) completion;
        // The fresh instance from create runs the body, not this one, so each call starts from its
        // own frame.
        switch (variant) {
            case 0:
                ((ShelfPlaceDialog) create(coroutineScope, continuation)).invokeSuspend(unit);
                return unit;
            default:
                ((ShelfPlaceDialog) create(coroutineScope, continuation)).invokeSuspend(unit);
                return unit;
        }
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        switch (variant) {
            case 0:
                // The scope value is ignored; only the continuation differs from this instance.
                return new ShelfPlaceDialog(activity, placeJson, continuation, 0);
            default:
                return new ShelfPlaceDialog(activity, placeJson, continuation, 1);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Unit unit = Unit.INSTANCE;
        ShelvesActivity shelvesActivity;
        JSONObject place;
        AlertDialog.Builder builder;
        switch (variant) {
            case 0:
                // Rethrows if the coroutine was resumed with a failure, before any UI is built.
                ResultKt.throwOnFailure(result);
                shelvesActivity = activity;
                place = placeJson;
                builder = new AlertDialog.Builder(shelvesActivity);
                builder.setTitle("Редактировать место");
                LinearLayout formLayout = new LinearLayout(shelvesActivity);
                formLayout.setOrientation(LinearLayout.VERTICAL);
                // These padding values are raw pixels, so the visible spacing changes with screen
                // density.
                formLayout.setPadding(50, 40, 50, 40);
                EditText nameEdit = new EditText(shelvesActivity);
                nameEdit.setHint("Название места");
                // Falls back to the activity's placeName when the JSON lacks a name.
                nameEdit.setText(place.optString("name", shelvesActivity.placeName));
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving full width and a height
                // fitted to the content.
                LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(-1, -2);
                nameParams.bottomMargin = 20;
                nameEdit.setLayoutParams(nameParams);
                EditText descriptionEdit = new EditText(shelvesActivity);
                descriptionEdit.setHint("Описание (опционально)");
                descriptionEdit.setText(place.optString("description", ""));
                descriptionEdit.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                formLayout.addView(nameEdit);
                formLayout.addView(descriptionEdit);
                builder.setView(formLayout);
                // The listener receives both fields and the activity, with 1 as its variant
                // argument.
                builder.setPositiveButton("Сохранить", new PlaceFieldsListener(nameEdit, descriptionEdit, shelvesActivity, 1));
                builder.setNegativeButton("Отмена", new DismissListener(6));
                builder.show();
                return unit;
            default:
                ResultKt.throwOnFailure(result);
                shelvesActivity = activity;
                place = placeJson;
                builder = new AlertDialog.Builder(shelvesActivity);
                builder.setTitle("Информация о месте");
                LinearLayout infoLayout = new LinearLayout(shelvesActivity);
                infoLayout.setOrientation(LinearLayout.VERTICAL);
                infoLayout.setPadding(50, 40, 50, 40);
                TextView nameView = new TextView(shelvesActivity);
                nameView.setText("Название: " + place.optString("name", shelvesActivity.placeName));
                nameView.setTextSize(16.0f);
                LinearLayout.LayoutParams nameViewParams = new LinearLayout.LayoutParams(-1, -2);
                nameViewParams.bottomMargin = 15;
                nameView.setLayoutParams(nameViewParams);
                TextView descriptionView = new TextView(shelvesActivity);
                // optString without a fallback returns an empty string when the key is missing, so
                // the label then shows nothing after the colon.
                String description = place.optString("description");
                String trimmed = StringsKt.trim(description).toString();
                // A description of "  shelf A " shows as "Описание: shelf A", and one made only of
                // spaces shows as "Описание: ".
                descriptionView.setText("Описание: " + (StringsKt.isBlank(trimmed) ? "" : trimmed));
                descriptionView.setTextSize(16.0f);
                descriptionView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                infoLayout.addView(nameView);
                infoLayout.addView(descriptionView);
                builder.setView(infoLayout);
                // The information dialog has a single OK button and no input fields.
                builder.setPositiveButton("Ок", new DismissListener(7));
                builder.show();
                return unit;
        }
    }
}
