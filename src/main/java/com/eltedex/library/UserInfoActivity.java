/*
 * Profile screen that loads the user's details in a coroutine and lets the user switch between a
 * read-only block and an edit block. onCreate launches CoroutineContinuation with the progress bar
 * and content layout, and the dismiss button goes to ClickHandler with tag 7. The canEdit and
 * isEditing flags drive the menu: onOptionsItemSelected changes isEditing and calls
 * invalidateOptionsMenu, which makes onPrepareOptionsMenu show either the edit or the save item.
 * nickname and email hold the values copied into the edit fields.
 */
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
import unnamed.ClickHandler;
import unnamed.CoroutineContinuation;
import unnamed.EditTextUtils;
import androidx.appcompat.app.ActionBar;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class UserInfoActivity extends BaseLibraryActivity {

    public static final int DEFAULT_VALUE = 0;
    /**
     * The roles RemoteSyncCoroutine compares the loaded role with: only a hired librarian may
     * resign; libraryId is the role shown when the server gives none.
     */
    public final String staffRole = librarianStatus;
    public final String memberRole = ownerStatus;
    /**
     * Read once when the activity object is constructed, before onCreate runs, so it keeps the
     * role from that moment.
     */
    public final String libraryId = MainActivity.userRole;

    public boolean isLoaded;
    /**
     * Starts false, which hides both menu items and makes the edit action do nothing until it
     * becomes true.
     */
    public boolean canEdit;
    public boolean isEditing;
    public String nickname = "";
    public String email = "";
    public String userRole = "";

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_user_info);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Я");
        }
        this.userRole = MainActivity.userRole;
        ((Button) this.findViewById(R.id.dismiss_button)).setOnClickListener(new ClickHandler(7, this));
        ProgressBar progressBar = (ProgressBar) this.findViewById(R.id.user_info_progress);
        LinearLayout linearLayout = (LinearLayout) this.findViewById(R.id.user_info_content);
        // The load starts after setContentView, so the progress bar and content layout passed in
        // already exist.
        CoroutineContinuation continuation = new CoroutineContinuation(this, progressBar, linearLayout, null, 16);
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, continuation);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.info_edit_menu, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = true;
        int itemId = menuItem.getItemId();
        if (itemId == R.id.action_edit_info) {
            // Without edit rights the click is still reported as handled and never reaches the
            // base class.
            if (!this.canEdit) {
                return handled;
            }
            ((EditText) this.findViewById(R.id.nickname_edit)).setText(this.nickname);
            ((EditText) this.findViewById(R.id.email_edit)).setText(this.email);
            // The edit fields were filled from the stored nickname and email above, so editing
            // starts from the current profile before the display block is hidden.
            View view = this.findViewById(R.id.display_block);
            view.setVisibility(View.GONE);
            view = this.findViewById(R.id.edit_block);
            view.setVisibility(View.VISIBLE);
            this.isEditing = true;
            // Makes the system call onPrepareOptionsMenu again, swapping the edit item for the
            // save item.
            this.invalidateOptionsMenu();
            return handled;
        }

        if (itemId == R.id.action_save_info) {
            String newNickname = EditTextUtils.textOf((EditText) this.findViewById(R.id.nickname_edit));
            String newEmail = EditTextUtils.textOf((EditText) this.findViewById(R.id.email_edit));

            // Only the nickname is required; an empty email is passed on to the coroutine
            // unchanged.
            if (newNickname.length() == 0) {
                Toast.makeText(this, "Никнейм не может быть пустым", Toast.LENGTH_SHORT).show();
                return handled;
            }
            showLoadingFragment();

            BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    new ActivityActionCoroutine(newNickname, this, newEmail));
            return handled;
        }

        // Items other than edit and save are left to the base class.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.action_edit_info);
        if (menuItem != null) {
            // Example: canEdit true and isEditing false shows only edit; after tapping edit,
            // isEditing true shows only save; with canEdit false neither appears.
            menuItem.setVisible(this.canEdit && !this.isEditing);
        }
        MenuItem saveItem = menu.findItem(R.id.action_save_info);
        if (saveItem != null) {
            saveItem.setVisible(this.canEdit && this.isEditing);
        }
        return super.onPrepareOptionsMenu(menu);
    }
}
