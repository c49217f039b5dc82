/*
 * Acts as the home screen. It restores the signed-in user's session values into static fields,
 * wires the navigation drawer, and sends the user to the library, places, settings and
 * notification screens. onCreate reads SessionStore, copies the values into HttpClientHolder,
 * registers an FCM token when both stored values are non-blank, and queues background work through
 * WorkManager. Two SyncStatusReceiver instances are registered between onResume and onPause. The
 * toolbar's sync-progress and notification items follow syncProgressVisible, hasNewNotifications
 * and the static notificationsUpdated flag. The menu field is filled only by onPrepareOptionsMenu,
 * so menu updates made before that only record state.
 */
package com.eltedex.library;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.eltedex.library.sync.CatalogMirrorWorker;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;

import unnamed.HttpClientHolder;
import unnamed.ActivityDataJob;
import unnamed.OpenHelperFactory;
import unnamed.BaseLibraryActivity;
import unnamed.SyncStatusReceiver;
import unnamed.NavDrawerToggle;
import unnamed.LibraryBookOperations;
import unnamed.SessionStore;
import unnamed.SyncDatabase;
import unnamed.SyncState;
import unnamed.TokenSuccessListener;
import androidx.core.content.ContextCompat;
import java.util.Collections;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import androidx.core.view.GravityCompat;

public final class MainActivity extends BaseLibraryActivity {

    /**
     * These fields are public static, so they outlive any one MainActivity instance and stay ""
     * until onCreate reads the session. A failed read leaves whatever a previous instance stored.
     */
    public static String userName = "";
    public static String libraryName = "";
    public static String userRole = "";
    /**
     * The library the user works in now, as the library screens last saw it.
     */
    public static String currentLibraryId;

    /**
     * Assigned in onCreate from the layout. The toggle is also added there as the layout's drawer
     * listener.
     */
    public DrawerLayout drawerLayout;
    public NavDrawerToggle drawerToggle;
    public NavigationView navView;
    /**
     * Holds the options menu as last passed to onPrepareOptionsMenu. It is null until the menu is
     * first prepared, and every menu update in this class checks for that.
     */
    public Menu menu;

    /**
     * Registered as a field initializer, so it exists before the activity starts, as
     * registerForActivityResult requires. The grant result is ignored.
     */
    public final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            granted -> { }
    );

    /**
     * Read and cleared in onResume. When it is set, the notification icon is reset to not_icon.
     * The per-instance hasNewNotifications switches the icon to not_icon_new on resume instead.
     */
    public static boolean notificationsUpdated;
    public boolean hasNewNotifications;
    /**
     * Remembers the wanted visibility of sync_progress_item, so onPrepareOptionsMenu can apply it
     * to a menu that did not exist when the value was set.
     */
    public boolean syncProgressVisible;

    /**
     * Both receivers are registered in onResume and unregistered in onPause. They differ only in
     * the int passed with this activity.
     */
    public final SyncStatusReceiver newNotificationReceiver =
            new SyncStatusReceiver(this, 0);

    public final SyncStatusReceiver syncStatusReceiver =
            new SyncStatusReceiver(this, 1);

    /**
     * Records the value first, then updates the item only if the menu exists. For example, a call
     * with true before the menu is prepared only sets syncProgressVisible, and
     * onPrepareOptionsMenu shows the item later.
     */
    public final void updateSyncProgressItem(boolean visible) {

        syncProgressVisible = visible;

        Menu currentMenu =
                menu;

        if (currentMenu != null) {

            MenuItem syncItem =
                    currentMenu.findItem(
                            com.eltedex.library.R.id.sync_progress_item
                    );

            if (syncItem != null) {

                syncItem.setVisible(
                        visible
                );
            }
        }
    }

    public final void go_to_available(View view) {

        // getClass() throws NullPointerException on a null argument before anything else runs. The
        // same null check recurs throughout these classes.
        view.getClass();

        Intent intent = new Intent(this, LibraryActivity.class);
        // setIntent replaces the intent this activity reports, so getIntent() below returns the
        // new LibraryActivity intent rather than the one that started this screen.
        setIntent(intent);

        // The "table" extra carries availableStatus from the base class. go_to_onhands uses the
        // same key but sends onHandsStatus.
        getIntent().putExtra(
                "table",
                availableStatus
        );

        startActivity(getIntent());
    }

    public final void go_to_onhands(View view) {

        view.getClass();

        Intent intent = new Intent(this, LibraryActivity.class);
        setIntent(intent);

        getIntent().putExtra(
                "table",
                onHandsStatus
        );

        startActivity(getIntent());
    }

    public final void go_to_places(View view) {

        view.getClass();

        startActivity(
                new Intent(this, PlacesActivity.class)
        );
    }

    public final void go_to_settings(View view) {

        view.getClass();

        Intent intent = new Intent(this, SettingsActivity.class);
        setIntent(intent);

        // Passes the role read in onCreate. It is "" when the session had no role or the read
        // failed.
        getIntent().putExtra(
                "role",
                userRole
        );

        startActivity(getIntent());
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {

        configuration.getClass();

        super.onConfigurationChanged(configuration);

        NavDrawerToggle toggle = drawerToggle;

        // drawerToggle is null only before onCreate assigns it. Intrinsics.throwUninitializedPropertyAccessException gets the field name, then
        // throw null raises a NullPointerException.
        if (toggle == null) {

            Intrinsics.throwUninitializedPropertyAccessException(
                    "drawerToggle"
            );

            throw null;
        }

        toggle.onConfigurationChanged(configuration);
        toggle.syncState();

        // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE. In landscape, cont_ll becomes
        // horizontal (0), and both boxes get MATCH_PARENT width (-1), WRAP_CONTENT height (-2) and
        // weight 1, so they split the row equally. In portrait, the weight drops to 0 and the
        // boxes stack vertically at full width.
        if (configuration.orientation == 2) {

            ((LinearLayout) findViewById(
                    com.eltedex.library.R.id.cont_ll
            )).setOrientation(0);

            ((LinearLayout) findViewById(
                    com.eltedex.library.R.id.box1_ll
            )).setLayoutParams(
                    new LinearLayout.LayoutParams(
                            -1,
                            -2,
                            1.0F
                    )
            );

            ((LinearLayout) findViewById(
                    com.eltedex.library.R.id.box2_ll
            )).setLayoutParams(
                    new LinearLayout.LayoutParams(
                            -1,
                            -2,
                            1.0F
                    )
            );

        } else {

            ((LinearLayout) findViewById(
                    com.eltedex.library.R.id.cont_ll
            )).setOrientation(LinearLayout.VERTICAL);

            ((LinearLayout) findViewById(
                    com.eltedex.library.R.id.box1_ll
            )).setLayoutParams(
                    new LinearLayout.LayoutParams(
                            -1,
                            -2,
                            0.0F
                    )
            );

            ((LinearLayout) findViewById(
                    com.eltedex.library.R.id.box2_ll
            )).setLayoutParams(
                    new LinearLayout.LayoutParams(
                            -1,
                            -2,
                            0.0F
                    )
            );
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {

        super.onCreate(bundle);

        setContentView(
                com.eltedex.library.R.layout.activity_main
        );

        // ================= Permissions =================

        if (Build.VERSION.SDK_INT >= 33) {

            // checkSelfPermission returns 0 (PERMISSION_GRANTED) when the permission is held. The
            // request is made only on API 33 and up, where POST_NOTIFICATIONS is a runtime
            // permission.
            if (
                    ContextCompat.checkSelfPermission(
                            this,
                            "android.permission.POST_NOTIFICATIONS"
                    ) != 0
            ) {

                permissionLauncher.launch(
                        "android.permission.POST_NOTIFICATIONS"
                );
            }
        }

        // ================= Drawer =================

        View drawer = findViewById(
                com.eltedex.library.R.id.drawer_layout
        );

        drawer.getClass();

        drawerLayout = (DrawerLayout) drawer;

        // The toggle is built with the layout and then added as its drawer listener. The syncState
        // call afterwards aligns the toggle with the drawer's current state.
        drawerToggle = new NavDrawerToggle(
                this,
                drawerLayout
        );

        DrawerLayout layout = drawerLayout;

        if (layout == null) {

            Intrinsics.throwUninitializedPropertyAccessException(
                    "drawerLayout"
            );

            throw null;
        }

        layout.addDrawerListener(
                drawerToggle
        );

        NavDrawerToggle toggle = drawerToggle;

        if (toggle == null) {

            Intrinsics.throwUninitializedPropertyAccessException(
                    "drawerToggle"
            );

            throw null;
        }

        toggle.syncState();

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // Both calls make the action bar's home button clickable. onOptionsItemSelected
            // handles that button as android.R.id.home.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ActionBar supportActionBar = getSupportActionBar();

        if (supportActionBar != null) {
            supportActionBar.setHomeButtonEnabled(true);
        }

        // ================= Navigation =================

        View nav = findViewById(
                com.eltedex.library.R.id.nav_view
        );

        nav.getClass();

        navView = (NavigationView) nav;

        navView.setNavigationItemSelectedListener(
                new OpenHelperFactory(6, this)
        );

        // ================= User Data =================

        try {

            // The whole block is one try. If any read or the label update throws, the message is
            // printed and the later fields keep their earlier values, while the code after the
            // block still runs with them.
            String savedUserName = SessionStore.readUserId(this);

            userName =
                    savedUserName == null ? "" : savedUserName;

            String savedLibraryName = SessionStore.readToken(this);

            libraryName =
                    savedLibraryName == null ? "" : savedLibraryName;

            // The role comes straight from SessionStore's preferences under "role". A missing key
            // gives null, which becomes "".
            String role = SessionStore.preferences(this)
                    .getString("role", null);

            userRole =
                    role == null ? "" : role;

            ((TextView) findViewById(
                    com.eltedex.library.R.id.hello_label
            )).setText(
                    "Привет, " + userName + "!"
            );

        } catch (Exception e) {

            String message = e.getMessage();

            System.out.println(message);
        }

        // ================= HTTP =================

        okhttp3.OkHttpClient client =
                HttpClientHolder.client;

        String name = userName;

        name.getClass();

        // HttpClientHolder gets userName as user and libraryName as password. Both come from the
        // SessionStore reads above, so a failed read passes on the previous values.
        HttpClientHolder.user = name;

        HttpClientHolder.password =
                libraryName;

        // ================= FCM Token =================

        String currentUser =
                SessionStore.readUserId(this);

        if (currentUser == null)
            currentUser = "";

        String currentName =
                SessionStore.readToken(this);

        if (currentName == null)
            currentName = "";

        // isBlank is true for empty or whitespace-only text, so a stored user id of "  " skips
        // token registration entirely.
        if (
                !StringsKt.isBlank(currentUser)
                        && !StringsKt.isBlank(currentName)
        ) {

            // initializeApp returns null when the app has no Firebase options. In that case the
            // token request is skipped with a warning.
            if (
                    FirebaseApp.initializeApp(this) == null
            ) {

                Log.w(
                        "FcmTokenRegistrar",
                        "Firebase is not configured yet"
                );

            } else {

                FirebaseMessaging instance;

                synchronized (
                        FirebaseMessaging.class
                ) {

                    instance =
                            FirebaseMessaging.getInstance(
                            );
                }

                // getToken completes asynchronously. TokenSuccessListener receives the token
                // together with the two stored values read above.
                instance.getToken()
                        .addOnSuccessListener(
                                new TokenSuccessListener(
                                        this,
                                        currentUser,
                                        currentName,
                                        2
                                )
                        );
            }
        }

        // ================= Worker =================

        OneTimeWorkRequest.Builder requestBuilder =
                new OneTimeWorkRequest.Builder(
                        CatalogMirrorWorker.class
                );

        // The work waits for a connected network.
        NetworkType type =
                NetworkType.CONNECTED;

        Constraints constraints =
                new Constraints.Builder().setRequiredNetworkType(type).build();

        requestBuilder.setConstraints(
                constraints);

        OneTimeWorkRequest request =
                requestBuilder.build();

        Context applicationContext =
                getApplicationContext();

        applicationContext.getClass();

        WorkManager workManager =
                WorkManager.getInstance(
                        applicationContext
                );

        List list =
                Collections.singletonList(
                        request
                );

        // Enqueued on every onCreate under the fixed name "library-catalog-mirror". That name
        // identifies this work across launches; work already queued under it is kept.
        workManager.enqueueUniqueWork(
                "library-catalog-mirror",
                ExistingWorkPolicy.KEEP,
                list
        );

        // ================= Sync =================

        Context applicationContext2 =
                getApplicationContext();

        applicationContext2.getClass();

        // Opened on every onCreate. The pending-sync worker is enqueued only when operations wait.
        SyncDatabase helper =
                new SyncDatabase(
                        applicationContext2,
                        userName
                );

        if (helper.hasPendingOperations()) {

            // The policy handed over is APPEND_OR_REPLACE. In WorkManager this puts new unique
            // work after existing work of the same name, or replaces that work if it failed or was
            // cancelled.
            LibraryBookOperations.enqueuePendingSync(this, ExistingWorkPolicy.APPEND_OR_REPLACE);
        }

        // ================= Librarian Menu =================

        if (
                Intrinsics.areEqual(
                        userRole,
                        librarianStatus
                )
        ) {

            if (
                    !Intrinsics.areEqual(
                            userRole,
                            librarianStatus
                    )
            ) {

                NavigationView view =
                        navView;

                if (view == null) {

                    Intrinsics.throwUninitializedPropertyAccessException(
                            "navView"
                    );

                    throw null;
                }

                MenuItem item =
                        view.getMenu()
                                .findItem(
                                        com.eltedex.library.R.id.nav_library_info
                                );

                if (item != null) {

                    item.setVisible(true);
                }

            } else {

                // Reached when userRole equals librarianStatus. ActivityDataJob runs on the base
                // class's scope, which onDestroy cancels.
                BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ActivityDataJob(this, null, 4));
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {

        menu.getClass();

        MenuInflater inflater =
                getMenuInflater();

        inflater.getClass();

        inflater.inflate(
                com.eltedex.library.R.menu.main_bar,
                menu
        );

        // Returning true shows the inflated main_bar menu. onPrepareOptionsMenu then stores it in
        // the menu field.
        return true;
    }

    @Override
    public final void onDestroy() {

        super.onDestroy();

        // Cancelling scope stops coroutines still running for this instance, such as the librarian
        // ActivityDataJob, so they do not outlive the activity.
        CoroutineScopeKt.cancel(scope, null);
    }

    @Override
    public final boolean onOptionsItemSelected(
            MenuItem item
    ) {

        item.getClass();

        NavDrawerToggle toggle = drawerToggle;

        if (toggle == null) {

            Intrinsics.throwUninitializedPropertyAccessException(
                    "drawerToggle"
            );

            throw null;
        }

        // Home toggles the START drawer. An open drawer closes unless
        // state is 2; otherwise it opens unless state is 1. The item is consumed either way; a
        // missing START drawer view throws IllegalArgumentException.
        if (
                item.getItemId()
                        == android.R.id.home
        ) {

            int state =
                    toggle.getDrawerLockMode(
                            GravityCompat.START
                    );

            View view =
                    toggle.findDrawerWithGravity(
                            GravityCompat.START
                    );

            // isDrawerOpen is false when no START drawer exists. For example, with no START drawer
            // and state 0, the open branch runs and throws. With state 1, nothing happens and true
            // is returned.
            boolean isDrawerOpen = view != null ? toggle.isDrawerVisible(view) : false;

            if (
                    isDrawerOpen
                            && state != 2
            ) {

                View drawerView =
                        toggle.findDrawerWithGravity(
                                GravityCompat.START
                        );

                if (drawerView == null) {

                    throw new IllegalArgumentException(
                            "No drawer view found with gravity "
                                    + NavDrawerToggle.gravityToString(
                                    GravityCompat.START
                            )
                    );
                }

                toggle.closeDrawer(
                        drawerView,
                        true
                );

            } else if (state != 1) {

                View drawerView =
                        toggle.findDrawerWithGravity(
                                GravityCompat.START
                        );

                if (drawerView == null) {

                    throw new IllegalArgumentException(
                            "No drawer view found with gravity "
                                    + NavDrawerToggle.gravityToString(
                                    GravityCompat.START
                            )
                    );
                }

                toggle.openDrawer(
                        drawerView
                );
            }

            return true;
        }

        if (
                item.getItemId()
                        == com.eltedex.library.R.id.notifications_item
        ) {

            // Opening the notification screen clears the unread mark and resets the icon to
            // not_icon. The item then falls through to super.onOptionsItemSelected, whose result
            // is returned.
            hasNewNotifications = false;

            Menu currentMenu =
                    menu;

            if (currentMenu != null) {

                MenuItem notif =
                        currentMenu.findItem(
                                com.eltedex.library.R.id.notifications_item
                        );

                if (notif != null) {

                    notif.setIcon(ContextCompat.getDrawable(this , com.eltedex.library.R.drawable.not_icon));
                }
            }

            startActivity(
                    new Intent(
                            this,
                            NotificationActivity.class
                    )
            );
        }

        return super.onOptionsItemSelected(
                item
        );
    }

    @Override
    public final void onPause() {

        super.onPause();

        // Unregistering balances the two registrations in onResume. Android throws
        // IllegalArgumentException for a receiver that is not registered, so the two methods must
        // stay paired.
        unregisterReceiver(
                newNotificationReceiver
        );

        unregisterReceiver(
                syncStatusReceiver
        );
    }

    @Override
    public final void onPostCreate(
            Bundle savedInstanceState
    ) {

        super.onPostCreate(
                savedInstanceState
        );

        NavDrawerToggle toggle = drawerToggle;

        if (toggle == null) {

            Intrinsics.throwUninitializedPropertyAccessException(
                    "drawerToggle"
            );

            throw null;
        }

        // Syncs the toggle again once creation, including any restored state, has finished.
        toggle.syncState();
    }

    @Override
    public final boolean onPrepareOptionsMenu(
            Menu menu
    ) {

        // Keeps the menu for later updates by updateSyncProgressItem and onResume, and reapplies
        // syncProgressVisible each time the menu is prepared.
        this.menu = menu;

        Menu currentMenu = menu;

        if (currentMenu != null) {

            MenuItem syncItem =
                    currentMenu.findItem(
                            com.eltedex.library.R.id.sync_progress_item
                    );

            if (syncItem != null) {

                syncItem.setVisible(
                        syncProgressVisible
                );
            }
        }

        return super.onPrepareOptionsMenu(
                menu
        );
    }

    @Override
    public final void onResume() {

        super.onResume();

        // The greeting follows userName, which a rename changes while this screen is paused.
        ((TextView) findViewById(
                com.eltedex.library.R.id.hello_label
        )).setText(
                "Привет, " + userName + "!"
        );

        // Reapplied from SyncState.running on each resume, because no receiver is registered while
        // paused.
        updateSyncProgressItem(
                SyncState.running
        );

        // Flag 4 is ContextCompat.RECEIVER_NOT_EXPORTED, so the receiver is not exported to other
        // apps. The same flag is used for syncStatusReceiver below.
        ContextCompat.registerReceiver(
                this,
                newNotificationReceiver,
                new IntentFilter(
                        "com.eltedex.library.NEW_NOTIFICATION"
                ),
                4
        );

        IntentFilter filter =
                new IntentFilter();

        filter.addAction(
                "com.eltedex.library.SYNC_STARTED"
        );

        filter.addAction(
                "com.eltedex.library.SYNC_FINISHED"
        );

        ContextCompat.registerReceiver(
                this,
                syncStatusReceiver,
                filter,
                4
        );

        // When set, this clears the unread state and resets itself, so it acts once. The
        // hasNewNotifications check below then finds false and leaves not_icon in place.
        if (
                notificationsUpdated
        ) {

            hasNewNotifications = false;

            Menu currentMenu =
                    menu;

            if (currentMenu != null) {

                MenuItem notif =
                        currentMenu.findItem(
                                com.eltedex.library.R.id.notifications_item
                        );

                if (notif != null) {

                    notif.setIcon(ContextCompat.getDrawable(this , com.eltedex.library.R.drawable.not_icon));
                }
            }

            notificationsUpdated =
                    false;
        }

        // Only the new-icon case is applied here. When the flag is false, the icon is left as it
        // is. If the menu is still null, for example on the first resume, nothing changes.
        if (hasNewNotifications) {

            Menu currentMenu =
                    menu;

            if (currentMenu != null) {

                MenuItem notif =
                        currentMenu.findItem(
                                com.eltedex.library.R.id.notifications_item
                        );

                if (notif != null) {

                    notif.setIcon(ContextCompat.getDrawable(this , com.eltedex.library.R.drawable.not_icon_new));
                }
            }
        }
    }
}
