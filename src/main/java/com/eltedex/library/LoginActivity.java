/*
 * Login form that checks the nickname and password on the device before handing them to LoginTask
 * in a coroutine. The checks run in order, and the first failure shows a toast and returns without
 * starting any request.
 */
package com.eltedex.library;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import unnamed.BaseLibraryActivity;
import unnamed.EditTextUtils;
import kotlin.jvm.internal.Intrinsics;
import unnamed.LoginTask;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class LoginActivity extends BaseLibraryActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        var actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Вход");
        }

    }

    public final void login(View view) {
        EditText name_edit = (EditText)findViewById(R.id.name_log_edit);
        EditText passw_edit = (EditText)findViewById(R.id.passw_log_edit);

        // получаем текст из полей, у никнейма обрезаем пробелы
        var name = EditTextUtils.getTrimmedText(name_edit);
        // The password is not trimmed, so spaces count as characters, and a password of only
        // spaces passes the empty check below.
        var passw = passw_edit.getText().toString();

        if (Intrinsics.areEqual(name, "")) {
            Toast.makeText(this, "Проверьте никнейм!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The length is measured after trimming, so "  abc  " counts as 3 characters.
        if (name.length() > 20) {
            Toast.makeText(this, "Никнейм не должен быть длиннее 20 символов!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (Intrinsics.areEqual(passw, "")) {
            Toast.makeText(this, "Проверьте пароль!", Toast.LENGTH_SHORT).show();
            return;
        }
        // в случае успешной проверки данных - вход
        showLoadingFragment();

        // LoginTask gets the trimmed name, the raw password and this activity. The loading
        // fragment is shown before the launch, so it is visible while the task runs.
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LoginTask(name, passw, this, null));
    }
}
