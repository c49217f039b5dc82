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
    public final int variant;
    public final ShelvesActivity activity;
    public final JSONObject placeJson;

    public ShelfPlaceDialog(ShelvesActivity activity, JSONObject placeJson, Continuation continuation, int variant) {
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
                return new ShelfPlaceDialog(activity, placeJson, continuation, 0);
            default:
                return new ShelfPlaceDialog(activity, placeJson, continuation, 1);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Unit unit = Unit.INSTANCE;
        ShelvesActivity shelvesActivity;
        JSONObject jSONObject;
        AlertDialog.Builder builder;
        switch (variant) {
            case 0:
                ResultKt.throwOnFailure(result);
                shelvesActivity = activity;
                jSONObject = placeJson;
                builder = new AlertDialog.Builder(shelvesActivity);
                builder.setTitle("Редактировать место");
                LinearLayout linearLayout = new LinearLayout(shelvesActivity);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setPadding(50, 40, 50, 40);
                EditText editText = new EditText(shelvesActivity);
                editText.setHint("Название места");
                editText.setText(jSONObject.optString("name", shelvesActivity.placeName));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                layoutParams.bottomMargin = 20;
                editText.setLayoutParams(layoutParams);
                EditText editText2 = new EditText(shelvesActivity);
                editText2.setHint("Описание (опционально)");
                editText2.setText(jSONObject.optString("description", ""));
                editText2.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                linearLayout.addView(editText);
                linearLayout.addView(editText2);
                builder.setView(linearLayout);
                builder.setPositiveButton("Сохранить", new PlaceFieldsListener(editText, editText2, shelvesActivity, 1));
                builder.setNegativeButton("Отмена", new DismissListener(6));
                builder.show();
                return unit;
            default:
                ResultKt.throwOnFailure(result);
                shelvesActivity = activity;
                jSONObject = placeJson;
                builder = new AlertDialog.Builder(shelvesActivity);
                builder.setTitle("Информация о месте");
                LinearLayout linearLayout2 = new LinearLayout(shelvesActivity);
                linearLayout2.setOrientation(LinearLayout.VERTICAL);
                linearLayout2.setPadding(50, 40, 50, 40);
                TextView textView = new TextView(shelvesActivity);
                textView.setText("Название: " + jSONObject.optString("name", shelvesActivity.placeName));
                textView.setTextSize(16.0f);
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
                layoutParams2.bottomMargin = 15;
                textView.setLayoutParams(layoutParams2);
                TextView textView2 = new TextView(shelvesActivity);
                String optString = jSONObject.optString("description");
                String trimmed = StringsKt.trim(optString).toString();
                textView2.setText("Описание: " + (StringsKt.isBlank(trimmed) ? "" : trimmed));
                textView2.setTextSize(16.0f);
                textView2.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                linearLayout2.addView(textView);
                linearLayout2.addView(textView2);
                builder.setView(linearLayout2);
                builder.setPositiveButton("Ок", new DismissListener(7));
                builder.show();
                return unit;
        }
    }
}
