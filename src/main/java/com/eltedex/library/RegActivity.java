/*
 * Registers a new account. onCreate sets the title and attaches a RoleCheckListener to the role
 * checkbox. register, bound to a view click, reads the form, validates it and hands the values to
 * a RegistrationCoroutine. Validation stops at the first failing rule with a short toast, so at
 * most one message shows per attempt. Only after every rule passes is the loading fragment shown
 * and the coroutine launched on the base class's scope.
 */
package com.eltedex.library;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import unnamed.EditTextUtils;
import unnamed.BaseLibraryActivity;
import unnamed.RegistrationCoroutine;
import androidx.appcompat.app.ActionBar;
import unnamed.RoleCheckListener;
import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class RegActivity extends BaseLibraryActivity {

    public static final int DEFAULT_NUMBER;

    static {
        DEFAULT_NUMBER = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(
                savedInstanceState
        );

        setContentView(
                R.layout.activity_reg
        );

        // Установка заголовка Action Bar
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(
                    "Регистрация"
            );
        }

        // Находим чекбокс выбора роли
        // и подключаем слушатель изменения состояния
        ((CheckBox)
                findViewById(
                        R.id.role_cb
                ))
                .setOnCheckedChangeListener(
                        new RoleCheckListener(this ,1)
                );
    }

    /**
     * The rules run in order. The name must be non-empty and at most 20 characters after trimming.
     * The password must be non-empty and equal to its repeat. For an owner, the library name must
     * be non-empty and at most 20 characters. For example, a 21-character name stops at the
     * name-length toast even when the passwords also differ.
     */
    public final void register(View view) {

        view.getClass();

        // Поля ввода данных
        EditText nameEdit =
                (EditText) findViewById(R.id.name_edit);

        EditText passwordEdit =
                (EditText) findViewById(R.id.passw_edit);

        EditText retryPasswordEdit =
                (EditText) findViewById(R.id.retry_passw_edit);

        CheckBox ownerCheck =
                (CheckBox) findViewById(R.id.role_cb);

        EditText libraryNameEdit =
                (EditText) findViewById(R.id.library_name_edit);

        EditText libraryDescriptionEdit =
                (EditText) findViewById(R.id.library_description_edit);

        // Получаем текст из полей
        String name =
                EditTextUtils.getTrimmedText(nameEdit);

        // The password and its repeat are read straight from getText, not through EditTextUtils.getTrimmedText
        // like the other fields, and must match exactly as typed.
        String password =
                passwordEdit.getText().toString();

        String retryPassword =
                retryPasswordEdit.getText().toString();

        // Определяем роль пользователя
        String role =
                ownerCheck.isChecked()
                        ? ownerStatus
                        : librarianStatus;

        String libraryName =
                EditTextUtils.getTrimmedText(libraryNameEdit);

        String libraryDescription =
                EditTextUtils.getTrimmedText(libraryDescriptionEdit);

        // Проверка имени
        if (Intrinsics.areEqual(name, "")) {

            Toast.makeText(
                    this,
                    "Проверьте никнейм!",
                    Toast.LENGTH_SHORT
            ).show();

            return;

        } else if (name.length() > 20) {

            Toast.makeText(
                    this,
                    "Никнейм не должен быть длиннее 20 символов!",
                    Toast.LENGTH_SHORT
            ).show();

            return;
        }

        // Проверка пароля
        else if (Intrinsics.areEqual(password, "")) {

            Toast.makeText(
                    this,
                    "Введите пароль!",
                    Toast.LENGTH_SHORT
            ).show();

            return;

        } else if (!Intrinsics.areEqual(password, retryPassword)) {

            Toast.makeText(
                    this,
                    "Пароли не совпадают!",
                    Toast.LENGTH_SHORT
            ).show();

            return;
        }

        // Если выбран владелец — проверка названия библиотеки
        if (ownerCheck.isChecked() & Intrinsics.areEqual(libraryName, "")) {

            Toast.makeText(
                    this,
                    "Введите название библиотеки!",
                    Toast.LENGTH_SHORT
            ).show();

            return;

        } else if (ownerCheck.isChecked() && libraryName.length() > 20) {

            Toast.makeText(
                    this,
                    "Название библиотеки не должно быть длиннее 20 символов!",
                    Toast.LENGTH_SHORT
            ).show();

            return;
        }

        // Показываем экран загрузки
        showLoadingFragment();

        // Запуск регистрации пользователя
        RegistrationCoroutine registerCoroutine =
                new RegistrationCoroutine(
                        name,
                        password,
                        role,
                        this,
                        libraryName,
                        libraryDescription,
                        null
                );

        // The coroutine receives the trimmed name and library fields, the password exactly as
        // typed and the chosen role. Nothing is launched unless every rule above has passed.
        BuildersKt.launch(
                scope,
                EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT,
                registerCoroutine
        );
    }
}
