package com.eltedex.library;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import unnamed.ActivityActionCoroutine;
import unnamed.BaseLibraryActivity;
import unnamed.CoroutineContinuation;
import unnamed.CreateLibraryKt;
import unnamed.EditTextUtils;
import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class LibraryInfoActivity extends BaseLibraryActivity {

    public String libraryName = "";
    public String libraryDescription = "";
    /**
     * Starts false, so edit and save stay hidden until something sets it true.
     */
    public boolean isMember = false;
    public boolean isAdmin = false;
    public boolean editing = false;
    /**
     * The role of a user who has no library yet (LibraryInfoLoader: such a user gets no library
     * info).
     */
    public final String requiredRole = librarianStatus;
    /**
     * Set by the create-library result (BackgroundTask state 15).
     */
    public String libraryId = "";
    public boolean isOwner = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library_info);

        // Настройка ActionBar
        var actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setTitle("Библиотека");

        // Проверяем роль пользователя (админ или нет)
        String currentRole = MainActivity.userRole;
        // Worked out in onCreate; the create (BackgroundTask state 15) sets it again with the role.
        isAdmin = Intrinsics.areEqual(currentRole, ownerStatus);

        // Передаём с UI вьюхи в корутину

        reload();
    }

    /**
     * Loads /users/info and /library/info into the screen (LibraryInfoLoader.loadInfo); also run
     * again after a library is created.
     */
    public final void reload() {
        findViewById(R.id.library_create_block).setVisibility(View.GONE);
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CoroutineContinuation(this, (ProgressBar)findViewById(R.id.library_info_progress), (LinearLayout)findViewById(R.id.library_info_content), null, 8));
    }

    /** "Создать библиотеку" of the no-library state (a librarian not hired): createLibrary (CreateLibrary.kt). */
    public void create_library(View view) {
        CreateLibraryKt.startCreateLibrary(this, findViewById(R.id.library_create_name), findViewById(R.id.library_create_description), (Button) view);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.info_edit_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // показываем пункты только если это админ + участник библиотеки

        MenuItem edit = menu.findItem(R.id.action_edit_info);
        // The editing flag makes edit and save exclusive: at most one of them is visible.
        if (edit != null) edit.setVisible(isAdmin && isMember && !editing);

        MenuItem save = menu.findItem(R.id.action_save_info);
        if (save != null) save.setVisible(isAdmin && isMember && editing);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_edit_info) {
            // Repeats the visibility rule from onPrepareOptionsMenu, so a non-admin or non-member
            // can't enter edit mode.
            if (!isAdmin || !isMember) {
                return true; // просто игнорируем попытку, как будто на кнопку не нажали
            }

            // Переключаемся в режим редактирования
            ((EditText)findViewById(R.id.library_name_edit)).setText(libraryName);
            ((EditText)findViewById(R.id.library_description_edit)).setText(libraryDescription);

            findViewById(R.id.library_display_block).setVisibility(View.GONE);
            findViewById(R.id.library_edit_block).setVisibility(View.VISIBLE);

            editing = true;
            // Makes onPrepareOptionsMenu run again, so edit hides and save appears.
            invalidateOptionsMenu();
            return true;
        }

        if (id == R.id.action_save_info) {
            String newName = EditTextUtils.getTrimmedText((EditText)findViewById(R.id.library_name_edit));

            String newDesc = EditTextUtils.getTrimmedText((EditText)findViewById(R.id.library_description_edit));

            // Only the name is required. Since it is trimmed, spaces alone count as empty. The
            // description may be empty.
            if (newName.length() == 0) {
                Toast.makeText(this, "Название не может быть пустым", Toast.LENGTH_SHORT).show();
                return true;
            }

            // editing stays true here. Only the coroutine's result can bring back the display
            // block.
            showLoadingFragment();
            BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ActivityActionCoroutine(newName, newDesc, this, 0));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
