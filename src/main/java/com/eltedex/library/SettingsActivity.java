/*
 * Settings screen handlers wired from the layout's views: each public method taking a View opens
 * another screen, shows a dialog or ends the session. onCreate hides owner-only controls and fills
 * the checkboxes and the font size label from stored values. Confirmation dialogs pass the
 * activity and a numeric tag to DialogActionListener, so the chosen action runs only when the
 * positive button is pressed. The font size arrays in onCreate and chooseFontSize are both indexed
 * by AppUtils.getFontSizeIndex and must keep the same order. Logging out clears the session
 * preferences and restarts at HelloActivity in a fresh task.
 */
package com.eltedex.library;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONArray;

import unnamed.BaseLibraryActivity;
import unnamed.CompoundChangeListener;
import unnamed.AppUtils;
import unnamed.DialogActionListener;
import unnamed.HireConfirmListener;
import unnamed.LogoutCompleteListener;
import unnamed.LibraryCoroutine;
import unnamed.SessionStore;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import androidx.appcompat.app.AlertDialog;
import android.content.Context;

public final class SettingsActivity extends BaseLibraryActivity {

    /**
     * The role the owner has after deleting or handing over the library (SettingsActions).
     */
    public final String role = librarianStatus;

    /**
     * Shows the librarians the library can be handed to (LibraryCoroutine 16), on Main.
     */
    public final void showLibrarians(JSONArray names) {
        BuildersKt.launch(scope, Dispatchers.getMain(), CoroutineStart.DEFAULT, new LibraryCoroutine(names, this, null, 16));
    }

    public final void chooseTheme(View view) {
        Intent intent = new Intent(this, ListActivity.class);
        // The "cmd" extra tells ListActivity which list to show; getLibrariansList uses the same
        // key with "librarians".
        intent.putExtra("cmd", "themes");
        startActivity(intent);
    }

    public final void log_out(View view) {
        String userId = SessionStore.readUserId(this);
        // Missing values become empty strings, so the blank checks below skip the push token
        // cleanup instead of failing on null.
        if (userId == null) {
            userId = "";
        }
        String token = SessionStore.readToken(this);
        if (token == null) {
            token = "";
        }
        // Token cleanup needs a user id, a session token and an initialised Firebase app; without
        // any of them logout still clears local state and restarts.
        if (!StringsKt.isBlank(userId) && !StringsKt.isBlank(token) && FirebaseApp.initializeApp(this) != null) {
            FirebaseMessaging messaging;
            synchronized (FirebaseMessaging.class) {
                messaging = FirebaseMessaging.getInstance();
            }
            // The listener runs asynchronously once getToken succeeds, possibly after the
            // preferences below are cleared, which is why userId and token are read and passed in
            // first.
            messaging.getToken().addOnSuccessListener(new LogoutCompleteListener(userId, token, this, 1));
        }
        SharedPreferences.Editor editor = SessionStore.preferences(this).edit();
        // Removes every key from the preferences returned by SessionStore.preferences; apply
        // writes them to disk in the background.
        editor.clear();
        editor.apply();
        // Finishes this activity and those below it in the task with the same affinity, so Back
        // cannot return to signed-in screens.
        finishAffinity();
        Intent intent = new Intent(getApplicationContext(), HelloActivity.class);
        // Started from the application context, so it needs a new task as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Настройки");
        }
        // The library management section stays visible only when the current role is the
        // owner role.
        if (!Intrinsics.areEqual(MainActivity.userRole, ownerStatus)) {
            ((LinearLayout) this.findViewById(R.id.library_management_section)).setVisibility(View.GONE);
        }

        // Кэширование обложек
        CompoundButton checkBox = (CheckBox) this.findViewById(R.id.cache_covers_checkbox);
        // Both checkboxes default to checked when the key has never been written, and each
        // listener (tags 0 and 1) is attached after setChecked, so restoring the stored state does
        // not fire it.
        boolean checked = this.getSharedPreferences("LibrarySettings", Context.MODE_PRIVATE).getBoolean("cache_book_covers", true);
        checkBox.setChecked(checked);
        checkBox.setOnCheckedChangeListener(new CompoundChangeListener(this, 0));

        // Выделение карточек книг фоном
        TextView bookCardBackgroundLabel = this.findViewById(R.id.book_card_background_label);
        bookCardBackgroundLabel.setText("Выделять карточки книг фоном");
        checkBox = (CheckBox) this.findViewById(R.id.book_card_background_checkbox);
        checked = this.getSharedPreferences("LibrarySettings", Context.MODE_PRIVATE).getBoolean("book_card_background", true);
        checkBox.setChecked(checked);
        checkBox.setOnCheckedChangeListener(new CompoundChangeListener(this, 1));

        // Размер текста
        String[] fontSizes = new String[]{"Обычный", "Крупный", "Очень крупный", "Максимальный"};
        Button fontSizeButton = (Button) this.findViewById(R.id.font_size_button);
        // The index must lie from 0 to 3 to fit fontSizes; for example index 2 gives the label
        // "Размер текста: Очень крупный".
        int fontSizeIndex = AppUtils.getFontSizeIndex(this);
        fontSizeButton.setText("Размер текста: " + fontSizes[fontSizeIndex]);
    }

    public final void getLibrariansList(View view) {
        Intent intent = new Intent(this, ListActivity.class);
        intent.putExtra("cmd", "librarians");
        startActivity(intent);
    }

    public final void showHireDialog(View view) {
        EditText nicknameEdit = new EditText(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Офферта");
        builder.setMessage("Введите никнейм библиотекаря:");
        builder.setView(nicknameEdit);
        // HireConfirmListener receives the EditText itself, so it can read the nickname when Ок is
        // pressed rather than when the dialog is built.
        builder.setPositiveButton("Ок", new HireConfirmListener(this, nicknameEdit, 0));
        builder.setNegativeButton("Отмена", null);
        builder.show();
    }

    public final void chooseFontSize(View view) {
        String[] fontSizes = new String[]{"Обычный", "Крупный", "Очень крупный", "Максимальный"};
        int fontSizeIndex = AppUtils.getFontSizeIndex(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Размер текста");
        // The stored index preselects the matching entry; picking an item is handled by
        // DialogActionListener with tag 4.
        builder.setSingleChoiceItems(fontSizes, fontSizeIndex, new DialogActionListener(this, 4));
        builder.setNegativeButton("Отмена", null);
        builder.show();
    }

    public final void clearCoversCache(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Очистить кэш");
        builder.setMessage("Вы уверены, что хотите удалить все сохранённые обложки? Это освободит место на диске.");
        // Tag 3 selects the cache clearing action, run only on the positive button; Отмена just
        // closes the dialog.
        builder.setPositiveButton("Удалить", new DialogActionListener(this, 3));
        builder.setNegativeButton("Отмена", null);
        builder.show();
    }

    public final void openNotificationSettings(View view) {
        startActivity(new Intent(this, NotificationSettingsActivity.class));
    }

    public final void delAccountConfirm(View view) {
        // An owner gets a toast and no dialog, so account deletion is offered only once the role
        // is no longer ownerStatus.
        if (Intrinsics.areEqual(MainActivity.userRole, ownerStatus)) {
            Toast.makeText(this, "Сначала удалите библиотеку!", Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Вы уверены, что хотите удалить свой аккаунт?");
        builder.setPositiveButton("Да", new DialogActionListener(this, 0));
        builder.setNegativeButton("Нет", null);
        builder.show();
    }

    public final void transferLibraryConfirm(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Вы уверены, что хотите передать библиотеку? Тогда вы станете просто библиотекарем.");
        // Tag 1 marks the hand-over, while delLibraryConfirm uses tag 2 with the same listener
        // class.
        builder.setPositiveButton("Да", new DialogActionListener(this, 1));
        builder.setNegativeButton("Нет", null);
        builder.show();
    }

    public final void delLibraryConfirm(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Вы уверены, что хотите удалить библиотеку? Тогда вы станете просто библиотекарем.");
        builder.setPositiveButton("Да", new DialogActionListener(this, 2));
        builder.setNegativeButton("Нет", null);
        builder.show();
    }
}
