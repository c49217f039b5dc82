/*
 * Drives the app's account screens under Robolectric against a LibraryServer started on port 8080
 * before each test and stopped after it. Each test begins with one owner who has a library and one
 * librarian who has none, opens a screen with a stored session through open(), acts on its views,
 * and checks the result in the activity, the latest toast, the started intents, the stored
 * session, or the server's state read back as JSON through state() and user(). call() sends
 * requests as a second client, to seed offers and hirings before a screen opens.
 */
package com.eltedex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import libraryserver.LibraryServer;
import okhttp3.Credentials;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import unnamed.CoverCache;
import unnamed.SessionStore;

/** Login, registration, the main screen, notifications, profile, settings, notification settings and about, and the FCM token as far as the main screen and log-out reach it (the greeting is HelloActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Must name the same port that startServer passes to LibraryServer.start, since call() and the
     * cover URL in the cache test are built on it.
     */
    private static final String HOST = "http://localhost:8080";
    /**
     * The one application shared by SessionStore, the WorkManager set-up, the settings preferences
     * and the badge broadcast.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private LibraryServer server;

    @Before
    public void startServer() {
        // A fresh server per test, so the state checked by state() holds only what this test and
        // the seeding below did.
        server = LibraryServer.start(8080);
        // Installs WorkManager's test implementation for the application, so screens that enqueue
        // work can do so in the test.
        androidx.work.testing.WorkManagerTestInitHelper.initializeTestWorkManager(app);
        // This owner's library is the only one on the server, which is why the registration tests
        // expect exactly one library afterwards.
        server.register("olga", "pw", "OWNER", "Центральная");
        // The librarian starts unhired; tests that need a hired librarian call hireLev() first.
        server.register("lev", "pw", "LIBRARIAN", null);
    }

    @After
    public void stopServer() {
        // Stopping frees port 8080 for the next test's startServer.
        server.stop();
    }

    // helpers

    private <T extends Activity> T open(Class<T> screen, String nickname) throws Exception {
        // The role comes from the server's state, so the stored session matches what the server
        // holds; a nickname that is not registered makes user() return null and this line throw.
        String role = user(nickname).getString("role");
        // Every account in these tests uses the password "pw", which the session stores as its
        // token.
        SessionStore.saveSession(app, nickname, "pw", role);
        // The static role is set as well as the stored one; deleteLibraryMakesTheOwnerALibrarian
        // later checks that this field changes.
        MainActivity.userRole = role;
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views can be found and clicked.
        return Robolectric.buildActivity(screen).setup().get();
    }

    private JSONObject state() {
        try {
            // Parses a new snapshot on each call, so a check always sees the server as it is now,
            // not as it was when the test began.
            return new JSONObject(server.stateJson());
        } catch (org.json.JSONException e) {
            // Wrapping the checked JSONException lets state() and user() be used inside the
            // lambdas of the waits.
            throw new AssertionError(e);
        }
    }

    private JSONObject user(String nickname) {
        // Scans the users array by nickname and returns null when none matches;
        // deleteAccountLogsOutButNotForAnOwner relies on that null to see the account gone.
        JSONArray users = state().optJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.optJSONObject(i).optString("nickname").equals(nickname)) return users.optJSONObject(i);
        }
        return null;
    }

    /** A request as another client of the server would send it (to seed offers and hirings). */
    private static String call(String nickname, String method, String path, String... form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        // The form is given as name, value pairs in a row; for example "recipient", "lev" adds one
        // field, and an odd count of strings would throw on the missing value.
        for (int i = 0; i < form.length; i += 2) body.add(form[i], form[i + 1]);
        // Basic authentication with the shared test password, as the app itself would send for
        // that account.
        Request request = new Request.Builder().url(HOST + path).header("Authorization", Credentials.basic(nickname, "pw"))
                .method(method, method.equals("GET") ? null : body.build()).build();
        // try-with-resources closes the response after its body is read as a string.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    private static String offerToLev() throws Exception {
        // The id is taken with get() and toString() so it works whether the server sends it as a
        // number or a string.
        return new JSONObject(call("olga", "POST", "/notifications/offer", "recipient", "lev")).get("id").toString();
    }

    private static void hireLev() throws Exception {
        // Hiring takes two calls: the owner's offer, then the librarian posting that offer's id to
        // /librarians, after which the librarian belongs to the owner's library.
        call("lev", "POST", "/librarians", "notificationId", offerToLev());
    }

    private static void waitForToast(String text) {
        // Only the most recent toast is compared, so a toast shown earlier with the same text does
        // not count once a later toast replaces it.
        Ui.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static int shown(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Drops views that are not on screen, so the count is of visible rows only; for example
        // one shown "Принять" means one offer row.
        found.removeIf(v -> !v.isShown());
        return found.size();
    }

    private static AlertDialog dialog() {
        // Casts the newest dialog; a dialog of another class here would throw ClassCastException.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void answer(int button) {
        dialog().getButton(button).performClick();
    }

    private static EditText editTextIn(View view) {
        // Depth-first search for the first EditText, used to reach the hire dialog's input without
        // knowing its id.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editTextIn(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String started(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call reads the next
        // started screen and a second call for the same start finds none.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    // login

    @Test
    public void loginOpensMainScreenAndKeepsSession() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The spaces around the nickname are expected to be trimmed, since the stored user id is
        // checked without them.
        Ui.type(activity, R.id.name_log_edit, "  olga ");
        Ui.type(activity, R.id.passw_log_edit, "pw");
        Ui.click(activity, "Войти");

        // The login screen finishing is the sign that the login went through.
        Ui.waitFor("login", activity::isFinishing);
        assertEquals(MainActivity.class.getName(), started(activity));
        assertEquals("olga", SessionStore.readUserId(app));
        // The stored token is the password itself.
        assertEquals("pw", SessionStore.readToken(app));
        assertEquals("OWNER", SessionStore.preferences(app).getString("role", null));
    }

    @Test
    public void loginChecksInputAndShowsServerErrorOnWrongPassword() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With both fields empty the nickname check comes first; the checks then run nickname,
        // nickname length, password.
        Ui.click(activity, "Войти");
        Ui.waitFor("toast " + "Проверьте никнейм!", () -> "Проверьте никнейм!".equals(ShadowToast.getTextOfLatestToast()));
        // This nickname has 21 characters, one more than the 20 the message allows.
        Ui.type(activity, R.id.name_log_edit, "o123456789o123456789o");
        Ui.click(activity, "Войти");
        Ui.waitFor("toast " + "Никнейм не должен быть длиннее 20 символов!", () -> "Никнейм не должен быть длиннее 20 символов!".equals(ShadowToast.getTextOfLatestToast()));
        Ui.type(activity, R.id.name_log_edit, "olga");
        Ui.click(activity, "Войти");
        Ui.waitFor("toast " + "Проверьте пароль!", () -> "Проверьте пароль!".equals(ShadowToast.getTextOfLatestToast()));

        Ui.type(activity, R.id.passw_log_edit, "wrong");
        Ui.click(activity, "Войти");
        // A wrong password passes the local checks, so this message is the server's answer.
        waitForToast("Неверный логин или пароль!");
        // After a refused login the screen stays open and no session is stored.
        assertFalse(activity.isFinishing());
        assertNull(SessionStore.readUserId(app));
    }

    // registration

    @Test
    public void registerOwnerCreatesUserAndLibrary() throws Exception {
        RegActivity activity = Robolectric.buildActivity(RegActivity.class).setup().get();
        Ui.type(activity, R.id.name_edit, " boris ");
        Ui.type(activity, R.id.passw_edit, "secret");
        Ui.type(activity, R.id.retry_passw_edit, "secret");
        // Choosing the owner role is what makes the library name and description part of the
        // registration.
        Ui.click(activity, "Я владелец библиотеки");
        Ui.type(activity, R.id.library_name_edit, "Сельская");
        Ui.type(activity, R.id.library_description_edit, "У реки");
        Ui.click(activity, "Зарегистрироваться");

        Ui.waitFor("registration", activity::isFinishing);
        assertEquals(MainActivity.class.getName(), started(activity));
        assertEquals("OWNER", user("boris").getString("role"));
        assertEquals("Сельская", user("boris").getString("library"));
        assertEquals("boris", SessionStore.readUserId(app));
    }

    @Test
    public void registerLibrarianSendsNoLibrary() throws Exception {
        RegActivity activity = Robolectric.buildActivity(RegActivity.class).setup().get();
        Ui.type(activity, R.id.name_edit, "vera");
        Ui.type(activity, R.id.passw_edit, "secret");
        Ui.type(activity, R.id.retry_passw_edit, "secret");
        // The library name is typed but the owner role is not chosen, so no library is sent and
        // the server still has only the seeded one.
        Ui.type(activity, R.id.library_name_edit, "Лишняя");
        Ui.click(activity, "Зарегистрироваться");

        Ui.waitFor("registration", activity::isFinishing);
        assertEquals("LIBRARIAN", user("vera").getString("role"));
        assertTrue(user("vera").isNull("library"));
        assertEquals(1, state().getJSONArray("libraries").length());
    }

    @Test
    public void registrationChecksInputAndRejectsTakenNickname() throws Exception {
        RegActivity activity = Robolectric.buildActivity(RegActivity.class).setup().get();
        // Each click meets the next failing check in turn: nickname, nickname length, password,
        // matching passwords, library name, library name length.
        Ui.click(activity, "Зарегистрироваться");
        Ui.waitFor("toast " + "Проверьте никнейм!", () -> "Проверьте никнейм!".equals(ShadowToast.getTextOfLatestToast()));
        Ui.type(activity, R.id.name_edit, "o123456789o123456789o");
        Ui.click(activity, "Зарегистрироваться");
        Ui.waitFor("toast " + "Никнейм не должен быть длиннее 20 символов!", () -> "Никнейм не должен быть длиннее 20 символов!".equals(ShadowToast.getTextOfLatestToast()));
        Ui.type(activity, R.id.name_edit, "olga");
        Ui.click(activity, "Зарегистрироваться");
        Ui.waitFor("toast " + "Введите пароль!", () -> "Введите пароль!".equals(ShadowToast.getTextOfLatestToast()));
        Ui.type(activity, R.id.passw_edit, "a");
        Ui.type(activity, R.id.retry_passw_edit, "b");
        Ui.click(activity, "Зарегистрироваться");
        Ui.waitFor("toast " + "Пароли не совпадают!", () -> "Пароли не совпадают!".equals(ShadowToast.getTextOfLatestToast()));
        Ui.type(activity, R.id.retry_passw_edit, "a");
        Ui.click(activity, "Я владелец библиотеки");
        Ui.click(activity, "Зарегистрироваться");
        Ui.waitFor("toast " + "Введите название библиотеки!", () -> "Введите название библиотеки!".equals(ShadowToast.getTextOfLatestToast()));
        // This name has 22 characters (10 + 1 + 5 + 1 + 5), over the 20 the message allows.
        Ui.type(activity, R.id.library_name_edit, "Библиотека номер 12345");
        Ui.click(activity, "Зарегистрироваться");
        Ui.waitFor("toast " + "Название библиотеки не должно быть длиннее 20 символов!", () -> "Название библиотеки не должно быть длиннее 20 символов!".equals(ShadowToast.getTextOfLatestToast()));

        // Every local check now passes, so the refusal of a taken nickname comes from the server.
        Ui.type(activity, R.id.library_name_edit, "Новая");
        Ui.click(activity, "Зарегистрироваться");
        waitForToast("Пользователь с таким никнеймом уже существует!");
        assertFalse(activity.isFinishing());
        // The refused registration must not have created a library either.
        assertEquals(1, state().getJSONArray("libraries").length());
    }

    // main screen, FCM token

    @Test
    public void mainScreenGreetsUserAndGoesOnWithoutFirebase() throws Exception {
        // Hiring first gives the librarian a library, the case where the drawer keeps the library
        // item.
        hireLev();
        MainActivity activity = open(MainActivity.class, "lev");

        assertEquals("Привет, lev!", ((TextView) activity.findViewById(R.id.hello_label)).getText().toString());
        // The app logs this line when Firebase is not set up, and the screen still opens and
        // greets the user.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg != null && l.msg.contains("Firebase is not configured yet")));
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The item's visibility is set later, from the user info request, so the test waits for it
        // instead of asserting at once.
        Ui.waitFor("library item for a hired librarian", () -> nav.getMenu().findItem(R.id.nav_library_info).isVisible());
    }

    @Test
    public void mainButtonsOpenListsPlacesAndSettings() throws Exception {
        MainActivity activity = open(MainActivity.class, "olga");

        Ui.click(activity, "Книги в наличии");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LibraryActivity.class.getName(), next.getComponent().getClassName());
        // The same list screen serves both buttons; the "table" extra chooses AVAILABLE or
        // ONHANDS.
        assertEquals("AVAILABLE", next.getStringExtra("table"));
        Ui.click(activity, "Книги на руках");
        assertEquals("ONHANDS", shadowOf(activity).getNextStartedActivity().getStringExtra("table"));
        Ui.click(activity, "Места хранения");
        assertEquals(PlacesActivity.class.getName(), started(activity));
        Ui.click(activity, "Настройки");
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        // Settings receive the role as an extra.
        assertEquals("OWNER", next.getStringExtra("role"));
    }

    @Test
    public void drawerOpensProfileLibraryInfoAndAbout() throws Exception {
        MainActivity activity = open(MainActivity.class, "olga");
        NavigationView nav = activity.findViewById(R.id.nav_view);

        // performIdentifierAction runs the drawer's listener as a tap on that item would.
        nav.getMenu().performIdentifierAction(R.id.nav_user_info, 0);
        assertEquals(UserInfoActivity.class.getName(), started(activity));
        nav.getMenu().performIdentifierAction(R.id.nav_library_info, 0);
        assertEquals(LibraryInfoActivity.class.getName(), started(activity));
        nav.getMenu().performIdentifierAction(R.id.nav_about, 0);
        assertEquals(AboutActivity.class.getName(), started(activity));
    }

    @Test
    public void librarianNotHiredReachesTheCreateFormFromTheDrawer() throws Exception {
        MainActivity activity = open(MainActivity.class, "lev");
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The Job of the activity's scope has a child for each running coroutine launched in it;
        // waiting until it has none means the drawer check has finished before the assertion.
        kotlinx.coroutines.Job jobs = (kotlinx.coroutines.Job) activity.scope.getCoroutineContext().get(kotlinx.coroutines.Job.Key);
        Ui.waitFor("the drawer check", () -> !jobs.getChildren().iterator().hasNext());

        assertTrue(nav.getMenu().findItem(R.id.nav_library_info).isVisible());
        nav.getMenu().performIdentifierAction(R.id.nav_library_info, 0);
        // The info screen is built from the very intent the main screen started, so it gets the
        // same extras.
        LibraryInfoActivity info = Robolectric.buildActivity(LibraryInfoActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // An unhired librarian sees the form that creates a library.
        Ui.waitFor("the create form", () -> info.findViewById(R.id.library_create_block).isShown());
    }

    @Test
    public void newNotificationSetsBadgeUntilTheListOpens() throws Exception {
        MainActivity activity = open(MainActivity.class, "olga");
        assertFalse(activity.hasNewNotifications);

        // setPackage keeps the broadcast inside the app, where the main screen listens for it.
        app.sendBroadcast(new Intent("com.eltedex.library.NEW_NOTIFICATION").setPackage(app.getPackageName()));
        Ui.waitFor("badge", () -> activity.hasNewNotifications);
        // Opening the notification list clears the badge and starts the list screen.
        shadowOf(activity).clickMenuItem(R.id.notifications_item);
        assertFalse(activity.hasNewNotifications);
        assertEquals(NotificationActivity.class.getName(), started(activity));
    }

    // notifications

    @Test
    public void acceptingAnOfferHiresTheUser() throws Exception {
        offerToLev();
        NotificationActivity activity = open(NotificationActivity.class, "lev");
        Ui.waitFor("offer row", () -> shown(activity, "Принять") == 1);

        Ui.click(activity, "Принять");
        waitForToast("Приглашение принято!");
        assertEquals("Центральная", user("lev").getString("library"));
        // Accepting an offer also removes it from the server.
        assertEquals(0, state().getJSONArray("notifications").length());
        Ui.waitFor("empty state", () -> activity.findViewById(R.id.empty_state).getVisibility() == View.VISIBLE);
    }

    @Test
    public void decliningAnOfferDeletesIt() throws Exception {
        offerToLev();
        NotificationActivity activity = open(NotificationActivity.class, "lev");
        Ui.waitFor("offer row", () -> shown(activity, "Отклонить") == 1);

        Ui.click(activity, "Отклонить");
        // The empty state shows right after the click, before the server has deleted the offer,
        // which the next line waits for.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_state).getVisibility());
        Ui.waitFor("deleted on the server", () -> state().optJSONArray("notifications").length() == 0);
        assertTrue(user("lev").isNull("library"));
    }

    // user profile

    @Test
    public void profileLoadsAndSavesNicknameAndEmail() throws Exception {
        UserInfoActivity activity = open(UserInfoActivity.class, "lev");
        // A main screen taken to stopped before the rename, so resuming it later shows whether it
        // greets the new name.
        ActivityController<MainActivity> before = Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        // The profile is loaded from the server; the condition is that the nickname label ends
        // with the name.
        Ui.waitFor("profile", () -> ((TextView) activity.findViewById(R.id.nickname_value)).getText().toString().endsWith("lev"));

        shadowOf(activity).clickMenuItem(R.id.action_edit_info);
        // An empty nickname is refused on the device with no request.
        Ui.type(activity, R.id.nickname_edit, "");
        shadowOf(activity).clickMenuItem(R.id.action_save_info);
        Ui.waitFor("toast " + "Никнейм не может быть пустым", () -> "Никнейм не может быть пустым".equals(ShadowToast.getTextOfLatestToast()));
        // A nickname already taken is refused by the server; the screen stays open for another
        // try.
        Ui.type(activity, R.id.nickname_edit, "olga");
        shadowOf(activity).clickMenuItem(R.id.action_save_info);
        waitForToast("Не удалось сохранить изменения");
        assertFalse(activity.isFinishing());
        Ui.type(activity, R.id.nickname_edit, "leo");
        Ui.type(activity, R.id.email_edit, "leo@example.org");
        shadowOf(activity).clickMenuItem(R.id.action_save_info);

        Ui.waitFor("saved", activity::isFinishing);
        assertEquals("leo@example.org", user("leo").getString("email"));
        // The session follows the new name: the profile opens again and the main screen greets it.
        UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        Ui.waitFor("profile again", () -> ((TextView) again.findViewById(R.id.nickname_value)).getText().toString().endsWith("leo"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Привет, leo!", ((TextView) main.findViewById(R.id.hello_label)).getText().toString());
        // Resuming the stopped screen must show the new greeting, so the main screen refreshes it
        // on start or resume.
        before.start().resume();
        assertEquals("Привет, leo!", ((TextView) before.get().findViewById(R.id.hello_label)).getText().toString());
    }

    @Test
    public void resignLeavesTheLibrary() throws Exception {
        hireLev();
        UserInfoActivity activity = open(UserInfoActivity.class, "lev");
        // The resign button shows only after the profile of a hired librarian has loaded.
        Ui.waitFor("resign button", () -> activity.findViewById(R.id.dismiss_button).isShown());

        Ui.click(activity, "Уволиться");
        // Resigning asks for confirmation before the request.
        answer(DialogInterface.BUTTON_POSITIVE);
        waitForToast("Вы уволились");
        assertTrue(user("lev").isNull("library"));
    }

    // settings

    @Test
    public void settingsOpenThemesLibrariansAndNotificationSettings() throws Exception {
        SettingsActivity activity = open(SettingsActivity.class, "olga");

        Ui.click(activity, "Тема оформления");
        // Themes and librarians open the same screen with a different "cmd" extra.
        assertEquals("themes", shadowOf(activity).getNextStartedActivity().getStringExtra("cmd"));
        Ui.click(activity, "Библиотекари");
        assertEquals("librarians", shadowOf(activity).getNextStartedActivity().getStringExtra("cmd"));
        Ui.click(activity, "Уведомления");
        assertEquals(NotificationSettingsActivity.class.getName(), started(activity));

        // open() saves the librarian's session over the owner's, so this second screen runs as the
        // librarian.
        SettingsActivity librarian = open(SettingsActivity.class, "lev");
        // The library management section is hidden for a librarian.
        assertFalse(librarian.findViewById(R.id.library_management_section).isShown());
    }

    @Test
    public void hireDialogSendsOfferAndReportsUnknownNickname() throws Exception {
        SettingsActivity activity = open(SettingsActivity.class, "olga");

        Ui.click(activity, "Нанять библиотекаря");
        // The hire dialog's field is found by searching the dialog's views for an EditText.
        editTextIn(dialog().getWindow().getDecorView()).setText("lev");
        answer(DialogInterface.BUTTON_POSITIVE);
        waitForToast("Приглашение отправлено успешно!");
        JSONObject offer = state().getJSONArray("notifications").getJSONObject(0);
        assertEquals("lev", offer.getString("recipient"));
        assertEquals("offer", offer.getString("type"));

        Ui.click(activity, "Нанять библиотекаря");
        editTextIn(dialog().getWindow().getDecorView()).setText("nobody");
        answer(DialogInterface.BUTTON_POSITIVE);
        waitForToast("Пользователь nobody не найден!");
        Ui.click(activity, "Нанять библиотекаря");
        // Offering to the owner's own account gets the generic error, and the notification count
        // stays at the one offer sent above.
        editTextIn(dialog().getWindow().getDecorView()).setText("olga");
        answer(DialogInterface.BUTTON_POSITIVE);
        waitForToast("Что-то пошло не так!");
        assertEquals(1, state().getJSONArray("notifications").length());
    }

    @Test
    public void fontSizeCoverCacheAndCheckboxesAreStored() throws Exception {
        SettingsActivity activity = open(SettingsActivity.class, "olga");

        Ui.click(activity, "Сохранять обложки книг");
        // The cover cache setting is on by default; one click turns it off.
        assertFalse(app.getSharedPreferences("LibrarySettings", 0).getBoolean("cache_book_covers", true));
        // A 2 by 2 bitmap is stored under a cover URL so that clearing the cache has something to
        // remove.
        new CoverCache(app).put(HOST + "/covers/a.png", android.graphics.Bitmap.createBitmap(2, 2, android.graphics.Bitmap.Config.ARGB_8888));
        Ui.click(activity, "Очистить кэш обложек");
        answer(DialogInterface.BUTTON_POSITIVE);
        waitForToast("Кэш обложек очищен");
        assertNull(new CoverCache(app).get(HOST + "/covers/a.png"));

        Ui.click(activity, "Размер текста: Обычный");
        // Picks the item at position 2 of the size list, which the reopened screen shows as "Очень
        // крупный".
        dialog().getListView().performItemClick(null, 2, 2);
        // Reopening shows whether the chosen size was stored and applied as a font scale above 1.
        SettingsActivity again = open(SettingsActivity.class, "olga");
        Ui.text(again, "Размер текста: Очень крупный");
        assertTrue(again.getResources().getConfiguration().fontScale > 1f);
    }

    @Test
    public void deleteAccountLogsOutButNotForAnOwner() throws Exception {
        SettingsActivity owner = open(SettingsActivity.class, "olga");
        // An owner is told to delete the library first, with no confirmation dialog.
        Ui.click(owner, "Удалить аккаунт");
        Ui.waitFor("toast " + "Сначала удалите библиотеку!", () -> "Сначала удалите библиотеку!".equals(ShadowToast.getTextOfLatestToast()));

        SettingsActivity activity = open(SettingsActivity.class, "lev");
        Ui.click(activity, "Удалить аккаунт");
        answer(DialogInterface.BUTTON_POSITIVE);
        Ui.waitFor("account deleted", () -> user("lev") == null);
        // peekNextStartedActivity leaves the intent queued, so started() can still read it below.
        Ui.waitFor("log-out", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertNull(SessionStore.readUserId(app));
        assertEquals(HelloActivity.class.getName(), started(activity));
    }

    @Test
    public void transferLibraryHandsItToTheChosenLibrarian() throws Exception {
        SettingsActivity activity = open(SettingsActivity.class, "olga");
        Ui.click(activity, "Передать библиотеку");
        // With no librarians the confirmed transfer answers in a dialog that there is nobody to
        // hand the library to.
        answer(DialogInterface.BUTTON_POSITIVE);
        Ui.waitFor("nobody to hand over to", () -> String.valueOf(((TextView) dialog().findViewById(android.R.id.message)).getText())
                .equals("Некому передать библиотеку: сначала добавьте работника."));

        hireLev();
        Ui.click(activity, "Передать библиотеку");
        answer(DialogInterface.BUTTON_POSITIVE);
        // After hiring there is exactly one librarian to choose from.
        Ui.waitFor("librarian list", () -> dialog().getListView() != null && dialog().getListView().getCount() == 1);
        dialog().getListView().performItemClick(null, 0, 0);
        waitForToast("Библиотека передана!");
        assertEquals("OWNER", user("lev").getString("role"));
        assertEquals("LIBRARIAN", user("olga").getString("role"));
        // The stored role follows the transfer, not only the server's.
        assertEquals("LIBRARIAN", SessionStore.preferences(app).getString("role", null));
    }

    @Test
    public void deleteLibraryMakesTheOwnerALibrarian() throws Exception {
        SettingsActivity activity = open(SettingsActivity.class, "olga");
        Ui.click(activity, "Удалить библиотеку");
        answer(DialogInterface.BUTTON_POSITIVE);

        waitForToast("Библиотека удалена!");
        assertEquals(0, state().getJSONArray("libraries").length());
        assertEquals("LIBRARIAN", SessionStore.preferences(app).getString("role", null));
        // Both the stored role and the static field become LIBRARIAN, and the settings screen then
        // closes.
        assertEquals("LIBRARIAN", MainActivity.userRole);
        Ui.waitFor("settings closed", activity::isFinishing);
    }

    @Test
    public void logOutClearsSessionAndOpensGreeting() throws Exception {
        SettingsActivity activity = open(SettingsActivity.class, "olga");
        Ui.click(activity, "Выйти из аккаунта");

        // Log-out is checked without any wait: the session is cleared and the greeting started
        // before the click returns.
        assertNull(SessionStore.readUserId(app));
        assertNull(SessionStore.readToken(app));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelloActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    // notification settings

    @Test
    public void notificationSettingsLoadAndSave() throws Exception {
        // The stored settings are read before the screen opens, so the test does not depend on
        // their starting values.
        JSONObject before = user("olga").getJSONObject("settings");
        NotificationSettingsActivity activity = open(NotificationSettingsActivity.class, "olga");
        EditText days = activity.findViewById(R.id.notify_before_days);
        // The field is compared as text with the stored value, whatever its JSON type.
        String stored = before.get("notify_before_days").toString();
        Ui.waitFor("settings", () -> days.getText().toString().equals(stored));

        // The save button stays hidden until a value differs from the loaded ones.
        assertFalse("nothing changed yet", activity.findViewById(R.id.save_button).isShown());
        // 366 is one over the largest accepted value of 365, so the save is refused on the device.
        Ui.type(activity, R.id.notify_before_days, "366");
        Ui.click(activity, "Сохранить");
        Ui.waitFor("toast " + "Укажите число дней от 0 до 365", () -> "Укажите число дней от 0 до 365".equals(ShadowToast.getTextOfLatestToast()));
        Ui.type(activity, R.id.notify_before_days, "5");
        Ui.type(activity, R.id.notify_after_days, "2");
        ((CheckBox) activity.findViewById(R.id.is_every_day)).setChecked(!before.getBoolean("is_every_day"));
        Ui.click(activity, "Сохранить");

        waitForToast("Настройки сохранены");
        JSONObject after = user("olga").getJSONObject("settings");
        assertEquals(5, after.getInt("notify_before_days"));
        assertEquals(2, after.getInt("notify_after_days"));
        assertEquals(!before.getBoolean("is_every_day"), after.getBoolean("is_every_day"));
        // After a save the saved values become the new baseline, so the save button hides again.
        Ui.waitFor("saved values are the new start", () -> !activity.findViewById(R.id.save_button).isShown());
    }

    // about

    @Test
    public void aboutShowsVersionAndOpensLinks() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();

        assertTrue(((TextView) activity.findViewById(R.id.version_tv)).getText().toString().startsWith("Версия"));
        Ui.click(activity, "Сайт");
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        // Both links open through ACTION_VIEW intents.
        Ui.click(activity, "Telegram");
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        // The up button in the toolbar closes the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
