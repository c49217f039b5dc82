/*
 * Shows notification settings: two day-count fields and an every-day checkbox. The save button is
 * visible only while the inputs differ from the values recorded in the initial* fields. onCreate
 * binds the views, attaches a ClickHandler to the button, shows the loading fragment and starts an
 * ActivityCoroutine on the base class's scope. updateSaveButtonVisibility compares the current
 * inputs with initialBeforeDays, initialAfterDays and initialEveryDay, so those fields must hold
 * the loaded values for the comparison to be meaningful.
 */
package com.eltedex.library;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import unnamed.ActivityCoroutine;
import unnamed.BaseLibraryActivity;
import unnamed.ClickHandler;
import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class NotificationSettingsActivity extends BaseLibraryActivity {

    public static final int DEFAULT_DAYS;

    static {
        DEFAULT_DAYS = 0;
    }

    /**
     * Baselines for updateSaveButtonVisibility. They start as "", "" and false until something
     * assigns them.
     */
    public String initialBeforeDays = "";
    public String initialAfterDays = "";
    public boolean initialEveryDay;

    public EditText notifyBeforeDaysEdit;
    public EditText notifyAfterDaysEdit;
    public CheckBox isEveryDayCheck;
    public Button saveButton;

    /**
     * Compares raw text, not numbers or trimmed text. With initialBeforeDays "3", typing "03" or
     * "3 " counts as a change and shows the button, while restoring exactly "3" with the other
     * inputs unchanged hides it again.
     */
    public final void updateSaveButtonVisibility() {

        String before;
        CompoundButton everyDay;
        String after;
        String beforeDays;
        String afterDays;
        EditText beforeEdit =
                notifyBeforeDaysEdit;

        // Each unbound field throws with its own label, so this must not run before onCreate binds
        // the four views.
        if (beforeEdit == null) {

            Intrinsics.throwUninitializedPropertyAccessException(
                    "notifyBeforeDays"
            );

            throw null;
        }

        before =
                beforeEdit.getText()
                        .toString();

        EditText afterEdit =
                notifyAfterDaysEdit;

        if (afterEdit == null) {

            Intrinsics.throwUninitializedPropertyAccessException(
                    "notifyAfterDays"
            );

            throw null;
        }

        after =
                afterEdit.getText()
                        .toString();

        everyDay =
                isEveryDayCheck;

        if (everyDay == null) {

            Intrinsics.throwUninitializedPropertyAccessException(
                    "isEveryDay"
            );

            throw null;
        }

        boolean checked =
                everyDay.isChecked();

        beforeDays = initialBeforeDays;
        afterDays = initialAfterDays;

        boolean unchanged =
                Intrinsics.areEqual(before, beforeDays)
                        && Intrinsics.areEqual(after, afterDays)
                        && checked == initialEveryDay;

        View saveView =
                saveButton;

        // A GONE button takes no layout space.
        if (unchanged) {

            if (saveView == null) {

                Intrinsics.throwUninitializedPropertyAccessException(
                        "saveButton"
                );

                throw null;
            }

            saveView.setVisibility(View.GONE);

        } else {

            if (saveView == null) {

                Intrinsics.throwUninitializedPropertyAccessException(
                        "saveButton"
                );

                throw null;
            }

            saveView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(
                R.layout.activity_notification_settings
        );

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle("Настройки уведомлений");
        }

        View before =
                findViewById(
                        R.id.notify_before_days
                );

        before.getClass();

        notifyBeforeDaysEdit =
                (EditText) before;

        View after =
                findViewById(
                        R.id.notify_after_days
                );

        after.getClass();

        notifyAfterDaysEdit =
                (EditText) after;

        View everyDay =
                findViewById(
                        R.id.is_every_day
                );

        everyDay.getClass();

        isEveryDayCheck =
                (CheckBox) everyDay;

        View save =
                findViewById(
                        R.id.save_button
                );

        save.getClass();

        saveButton =
                (Button) save;

        saveButton.setOnClickListener(
                new ClickHandler(
                        5,
                        this
                )
        );

        showLoadingFragment();

        // Built with this activity, null and 14, and launched only after the loading fragment is
        // shown.
        ActivityCoroutine action = new ActivityCoroutine(this, null, 14);

        BuildersKt.launch(
                scope,
                EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT,
                action
        );
    }
}
