/*
 * Entry screen that sends a user with a saved session straight to MainActivity and otherwise
 * offers buttons to log in or register. The session counts only when SessionStore has a token, a
 * user id and a "role" preference, and all three are non-null.
 */
package com.eltedex.library;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import unnamed.BaseLibraryActivity;
import unnamed.SessionStore;

public final class HelloActivity extends BaseLibraryActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hello);
        // если есть данные о текущем пользователе, сразу переходим в приложение
        if (SessionStore.readToken(this) != null && SessionStore.readUserId(this) != null && SessionStore.preferences(this).getString("role", null) != null) {
            var intent = new Intent(HelloActivity.this, MainActivity.class);
            startActivity(intent);
            // Finishing removes this screen from the back stack, so Back from MainActivity does
            // not return to the greeting.
            finish();
        }
    }

    // кнопка "вход в аккаунт"
    public final void open_login_window(View view) {
        Intent intent = new Intent(HelloActivity.this, LoginActivity.class);
        // This activity is not finished, so Back from the login screen comes back here.
        startActivity(intent);
    }

    // кнопка "зарегистрироваться"
    public final void open_reg_window(View view) {
        Intent intent = new Intent(HelloActivity.this, RegActivity.class);
        startActivity(intent);
    }
}
