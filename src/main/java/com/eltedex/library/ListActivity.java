/*
 * Shows one of two lists, chosen by the "cmd" string extra of the launching Intent. "librarians"
 * sets the title to "Работники" and launches an ActivityCoroutine on scope to fill the screen.
 * "themes" adds one borderless button per entry of themes to list_ll, and each button's click goes
 * to a ClickHandler holding that theme's value. A missing or other cmd leaves the default title
 * "Список..." and adds nothing. The Up arrow just finishes the activity.
 */
package com.eltedex.library;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.List;

import unnamed.ActivityCoroutine;
import unnamed.BaseLibraryActivity;
import unnamed.ClickHandler;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class ListActivity extends BaseLibraryActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        // добавляем кнопку назад
        var actionBar = getSupportActionBar();
        // getSupportActionBar can return null when the theme has no action bar, so each use is
        // guarded.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // устанавливаем заглавие по умолчанию
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Список...");
        }

        // загружаем аргументы из Intent
        var bundle = getIntent().getExtras();
        // определяемся какой список отрисовывать
        var cmd = bundle != null ? bundle.getString("cmd") : null;

        // формирование списка библиотекарей
        if (Intrinsics.areEqual(cmd, "librarians")) {
            // изменяем заглавие ActionBar
            actionBar = getSupportActionBar();
            if (actionBar != null) actionBar.setTitle("Работники");
            // запуск корутины отрисовки списка библиотекарей
            BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ActivityCoroutine(this, null, 12));
        } else if (Intrinsics.areEqual(cmd, "themes")) { // формирование списка тем
            // формируем список тем

            var linearLayout = (LinearLayout)findViewById(R.id.list_ll);
            // идём по массиву названий тем (1-ый элемент) и их значений (2-ой)
            for (var pair : this.themes) {
                // The first element is the label shown and the second is the value passed to the
                // ClickHandler; for example, the button labelled "Океан" carries "ocean".
                var title = (String) pair.getFirst();
                var queryValue = (String) pair.getSecond();

                // создаём макет темы
                var button = new Button(this);
                button.setText(title);
                // A transparent tint and no state animator make the button look like a flat text
                // row, not a raised button.
                button.setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
                button.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                button.setAllCaps(false);
                button.setTextAppearance(R.style.Widget_AppCompat_Button_Borderless);
                button.setStateListAnimator(null);
                // устанавливаем слушатель кнопки
                button.setOnClickListener(new ClickHandler(this, queryValue, 0));

                // Buttons are appended in the order of themes, so that list sets the order on
                // screen.
                linearLayout.addView(button);
            }
        }
    }
    // кнопка назад - закрытие ListActivity
    @Override
    public boolean onSupportNavigateUp() {
        // Returns true to mark Up as handled; finishing goes back to whichever activity started
        // this one.
        this.finish();
        return true;
    }

    /**
     * The initializer runs during construction, before onCreate, so the themes loop can use it
     * even though it is declared last.
     */
    public final List<Pair<String, String>> themes = CollectionsKt.listOf(new Pair<>("Library", "library"), new Pair<>("Шалфей", "sage"), new Pair<>("Океан", "ocean"), new Pair<>("Слива", "plum"));
}
