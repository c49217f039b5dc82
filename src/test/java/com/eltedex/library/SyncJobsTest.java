/*
 * Exercises the background sync against a real LibraryServer on port 8080: the catalog mirror
 * worker, the pending-operation worker, the broadcasts and on-screen indicator they drive, the
 * failures dialog and queue screen, and the Firebase messaging service. Before each test, setUp
 * starts a fresh server, registers one account, saves the same credentials as the app session,
 * reports network as online and installs the test WorkManager. Workers are run directly and
 * synchronously through run(), not by WorkManager scheduling. WorkManager is used only to check
 * what activities enqueue. Server data is seeded over HTTP with post(). Queued operations are
 * written straight into the per-user SyncDatabase with queue() and insert(), and read back with
 * rows().
 */
package com.eltedex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestListenableWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.eltedex.library.service.LibraryFirebaseMessagingService;
import com.eltedex.library.sync.CatalogMirrorWorker;
import com.eltedex.library.sync.PendingSyncWorker;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import libraryserver.LibraryServer;
import okhttp3.Credentials;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import unnamed.Book;
import unnamed.BookCache;
import unnamed.ResultUnwrapper;
import unnamed.SessionStore;
import unnamed.SyncDatabase;

/** Sync jobs: catalog mirror, pending-sync worker, sync indicator, failures dialog, push display, FCM token. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {
    /**
     * These three actions share the prefix that broadcasts() filters on, so it returns only them,
     * in the order they were sent.
     */
    private static final String STARTED = "com.eltedex.library.SYNC_STARTED";
    private static final String FINISHED = "com.eltedex.library.SYNC_FINISHED";
    private static final String FAILURES = "com.eltedex.library.SYNC_FAILURES";

    /**
     * Tests that stop and restart the server replace this field. tearDown stops whichever instance
     * is current.
     */
    private LibraryServer server;
    private Application app;

    @Before
    public void setUp() {
        // The port is fixed because post() always calls localhost:8080.
        server = LibraryServer.start(8080);
        server.register("anna", "secret", "OWNER", "Читальня");
        app = RuntimeEnvironment.getApplication();
        // The saved session uses the same name and password as the registered account, so the
        // workers' requests pass authentication.
        SessionStore.saveSession(app, "anna", "secret", "OWNER");
        online();
        // Robolectric runs no start-up provider; MainActivity enqueues the mirror through WorkManager.
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ---------------------------------------------------------------- catalog mirror

    @Test
    public void catalogMirrorCopiesBothListsPageByPage() throws Exception {
        // Twelve titles are created in order. Later steps rely on the server giving them ids 1 to
        // 12: book 1 is issued and id "12" is looked up in the cache.
        for (int i = 1; i <= 12; i++) {
            post("/library/books/", "title_ru", "Книга " + i);
        }
        // Issuing book 1 splits the catalog into 11 available books and 1 on hands.
        post("/library/books/1/issue", "name", "Пётр", "deadline", "2030-01-01");
        // Starting MainActivity only enqueues the mirror as unique work. Its state and network
        // constraint are checked, then the worker is run by hand.
        Robolectric.buildActivity(MainActivity.class).setup();
        WorkInfo mirror = WorkManager.getInstance(app).getWorkInfosForUniqueWork("library-catalog-mirror").get().get(0);
        assertEquals(WorkInfo.State.ENQUEUED, mirror.getState());
        assertEquals(NetworkType.CONNECTED, mirror.getConstraints().getRequiredNetworkType());

        assertEquals(ListenableWorker.Result.success(), run(CatalogMirrorWorker.class));

        BookCache cache = new BookCache(app);
        // Cache keys are "list:" plus the key built from page, status and an empty "{}" filter.
        // Eleven available books at ten per page give 2 pages, with 10 rows on the first.
        JSONObject page1 = new JSONObject(cache.get("list:" + ResultUnwrapper.buildCacheKey(1, "AVAILABLE", "{}")));
        assertEquals(2, page1.getInt("pages"));
        assertEquals(10, page1.getJSONArray("data").length());
        // Books 2..12 are on the shelf: page 2 holds the eleventh.
        assertEquals(1, new JSONObject(cache.get("list:" + ResultUnwrapper.buildCacheKey(2, "AVAILABLE", "{}")))
                .getJSONArray("data").length());
        JSONArray onHands = new JSONObject(cache.get("list:" + ResultUnwrapper.buildCacheKey(1, "ONHANDS", "{}"))).getJSONArray("data");
        assertEquals(1, onHands.length());
        // find() looks a book up by id in the same cache that the mirror filled.
        assertTrue(cache.find("12").contains("Книга 12"));
    }

    @Test
    public void catalogMirrorRetriesOfflineAndSkipsWithoutSession() throws Exception {
        server.stop();
        // With nothing listening on the port, the mirror asks to be retried rather than failing.
        assertEquals(ListenableWorker.Result.retry(), run(CatalogMirrorWorker.class));
        // The new server has no registered account. That is enough here, because the session is
        // cleared next and no request is expected.
        server = LibraryServer.start(8080);

        // With no saved session the worker reports success without fetching, so the cache stays
        // empty.
        SessionStore.preferences(app).edit().clear().apply();
        assertEquals(ListenableWorker.Result.success(), run(CatalogMirrorWorker.class));
        assertNull(new BookCache(app).get("list:" + ResultUnwrapper.buildCacheKey(1, "AVAILABLE", "{}")));
    }

    // ---------------------------------------------------------------- pending sync

    @Test
    public void pendingSyncSendsQueuedBookWithCoverOnce() throws Exception {
        Book add = queue("add_book", 0, "pending");
        // The path is kept before sending because the worker removes the file after a successful
        // upload.
        File cover = new File(add.coverPath);

        assertEquals(ListenableWorker.Result.success(), run(PendingSyncWorker.class));

        JSONObject state = new JSONObject(server.stateJson());
        assertEquals(1, state.getJSONArray("books").length());
        assertEquals("Очередь", state.getJSONArray("books").getJSONObject(0).getString("title_ru"));
        assertEquals(1, state.getJSONArray("covers").length());
        assertFalse(cover.exists());
        assertTrue(rows("status = ?", "pending").isEmpty());
        assertEquals(1, rows("status = ?", "synced").size());
        // A clean run sends exactly STARTED then FINISHED, with no FAILURES.
        assertEquals(List.of(STARTED, FINISHED), broadcasts());

        // The answer was lost and the same operation is queued again: the server keeps one book.
        try (SyncDatabase db = new SyncDatabase(app, "anna")) {
            // Deleting every row forgets that the operation was synced. Re-inserting the same Book
            // reuses its UUID and "pending" status. By now its cover file has already been
            // removed.
            db.getWritableDatabase().delete("sync_operations", null, null);
        }
        insert(add);
        assertEquals(ListenableWorker.Result.success(), run(PendingSyncWorker.class));
        assertEquals(1, new JSONObject(server.stateJson()).getJSONArray("books").length());
        assertTrue(rows("status = ?", "pending").isEmpty());
    }

    @Test
    public void pendingSyncKeepsQueueWhileServerIsDown() throws Exception {
        // The server is stopped before queuing, so the first run cannot reach it.
        server.stop();
        queue("add_book", 0, "pending");

        // The result is not asserted. What matters is that an unreachable server leaves the row
        // pending and broadcasts no FAILURES.
        run(PendingSyncWorker.class);

        assertEquals(1, rows("status = ?", "pending").size());
        assertFalse(broadcasts().contains(FAILURES));
        // A restarted server starts with empty state, so the account must be registered again
        // before the queued book can be accepted.
        server = LibraryServer.start(8080);
        server.register("anna", "secret", "OWNER", "Читальня");
        assertEquals(ListenableWorker.Result.success(), run(PendingSyncWorker.class));
        // Exactly one book shows that the offline attempt stored nothing and the retry sent it
        // once.
        assertEquals(1, new JSONObject(server.stateJson()).getJSONArray("books").length());
    }

    // ---------------------------------------------------------------- progress indicator

    @Test
    public void mainScreenShowsSyncProgressWhileQueueIsSent() throws Exception {
        queue("add_book", 0, "pending");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.waitFor("main menu", () -> activity.menu != null);
        assertFalse(activity.menu.findItem(R.id.sync_progress_item).isVisible());
        // Starting MainActivity also enqueued the pending sync as one unique work entry.
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("library-pending-sync").get().size());
        // A one-element array lets the anonymous receiver record a value the test reads
        // afterwards.
        boolean[] shownWhileSending = {false};
        // The receiver captures whether the progress item is visible at the moment STARTED is
        // delivered.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                shownWhileSending[0] = activity.menu.findItem(R.id.sync_progress_item).isVisible();
            }
        }, new IntentFilter(STARTED), Context.RECEIVER_NOT_EXPORTED);

        run(PendingSyncWorker.class);
        // Idling delivers the queued broadcasts on the main looper, so the indicator is hidden
        // again once FINISHED has been handled.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shownWhileSending[0]);
        assertFalse(activity.menu.findItem(R.id.sync_progress_item).isVisible());
    }

    // ---------------------------------------------------------------- failures dialog

    @Test
    public void refusedOperationIsReportedOnceOnAnyScreen() throws Exception {
        // Book 1 is created and issued, so a queued issue of book 1 is refused by the server.
        post("/library/books/", "title_ru", "Выданная");
        post("/library/books/1/issue", "name", "Пётр", "deadline", "2030-01-01");
        // The dialog is expected over AboutActivity, not only over the main screen.
        Robolectric.buildActivity(AboutActivity.class).setup();
        queue("issue_book", 1, "pending");

        // A refused operation makes the worker return retry.
        assertEquals(ListenableWorker.Result.retry(), run(PendingSyncWorker.class));

        Ui.waitFor("failures dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Не всё синхронизировалось", shadowOf(dialog).getTitle().toString());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The message is the operation's title, a newline, then the refusal reason.
        assertEquals("Очередь\nКнига не выдана: книга уже выдана или уже возвращена.", message);
        // The refused row becomes "failed" and is flagged reported = 1, which is what stops the
        // next run from announcing it again.
        assertEquals(1, rows("status = ? AND reported = 1", "failed").size());

        // Reported rows are not announced again by the next run.
        shadowOf(app).clearBroadcastIntents();
        run(PendingSyncWorker.class);
        assertFalse(broadcasts().contains(FAILURES));

        // "Повторить" sends the refused row again; with the book back it is accepted.
        post("/library/books/1/return");
        assertEquals("Повторить", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click puts the row back to pending asynchronously, so the test polls for it.
        Ui.waitFor("the row back in the queue", () -> rows("status = ?", "pending").size() == 1);
        assertEquals(ListenableWorker.Result.success(), run(PendingSyncWorker.class));
        assertEquals(1, rows("status = ?", "synced").size());
    }

    @Test
    public void queueOpensFromTheDialogAndItsButtonsChangeIt() throws Exception {
        // The server already holds inventory number Q-1, which is the number in every queued
        // payload. The queued add_book is therefore refused, while the issue of book 1 (this
        // unissued book) succeeds. That gives counts of failed 1, sent 1, pending 0.
        post("/library/books/", "title_ru", "Выдаваемая", "inventory_num", "Q-1");
        Book add = queue("add_book", 0, "pending");
        queue("issue_book", 1, "pending");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(ListenableWorker.Result.retry(), run(PendingSyncWorker.class));

        Ui.waitFor("failures dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Открыть очередь", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog button starts an activity from the main screen. That intent is replayed to
        // build the queue screen.
        SyncQueueActivity queue = Robolectric.buildActivity(SyncQueueActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Ui.waitFor("the counts", () -> shows(queue, "С ошибкой: 1") && shows(queue, "Отправлено: 1") && shows(queue, "Ожидают отправки: 0"));
        Ui.text(queue, "Книга не добавлена: такой инвентарный номер уже есть в библиотеке.");

        Ui.click(queue, "Изменить");
        // "Изменить" opens an editor whose "failed_book_id" extra is the row's id.
        assertEquals(add.id, shadowOf(queue).getNextStartedActivity().getStringExtra("failed_book_id"));
        Ui.click(queue, "Повторить");
        Ui.waitFor("retried", () -> shows(queue, "Ожидают отправки: 1"));
        assertEquals("pending", rows("id = ?", add.id).get(0).status);
        // Cancelling deletes the row and its cover file. The file still existed because the
        // refused add never completed.
        Ui.click(queue, "Отменить");
        Ui.waitFor("cancelled", () -> shows(queue, "Ожидают отправки: 0") && shows(queue, "С ошибкой: 0"));
        assertTrue(rows("id = ?", add.id).isEmpty());
        assertFalse(new File(add.coverPath).exists());
    }

    // ---------------------------------------------------------------- push display

    @Test
    public void pushMessageShowsNotificationAndMarksMainScreen() {
        // The activity exists before the push arrives, so the service has a main screen to mark.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.waitFor("main menu", () -> activity.menu != null);
        LibraryFirebaseMessagingService service = Robolectric.setupService(LibraryFirebaseMessagingService.class);

        // The notification_id "7" becomes the notification's id, which is looked up below.
        service.onMessageReceived(push("7", "Новая книга", "Поступила «Война и мир»", "anna"));
        shadowOf(Looper.getMainLooper()).idle();

        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(7);
        assertEquals("Новая книга", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Поступила «Война и мир»", shown.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(activity.hasNewNotifications);
        assertEquals(R.drawable.not_icon_new,
                shadowOf(activity.menu.findItem(R.id.notifications_item).getIcon()).getCreatedFromResId());
    }

    @Test
    public void pushMessageNeedsNumericIdAndDefaultsBlankTitle() {
        LibraryFirebaseMessagingService service = Robolectric.setupService(LibraryFirebaseMessagingService.class);
        NotificationManager manager = app.getSystemService(NotificationManager.class);

        // A non-numeric id ("12a") and a missing id both produce no notification, so the count
        // stays 0.
        service.onMessageReceived(push("12a", "Заголовок", "текст", ""));
        service.onMessageReceived(new RemoteMessage.Builder("x").addData("title", "Без номера").build());
        assertEquals(0, shadowOf(manager).size());

        // A title of only spaces is replaced with the default title.
        service.onMessageReceived(push("3", "  ", "текст", ""));
        assertEquals("Уведомление", shadowOf(manager).getNotification(3).extras.getString(Notification.EXTRA_TITLE));
    }

    // ---------------------------------------------------------------- FCM token

    @Test
    public void newTokenIsRegisteredForSignedInUser() {
        LibraryFirebaseMessagingService service = Robolectric.setupService(LibraryFirebaseMessagingService.class);

        service.onNewToken("fcm-token-1");

        // Token registration is checked by polling the server state, because the service sends it
        // asynchronously.
        Ui.waitFor("device registered", () -> server.stateJson().contains("fcm-token-1"));
    }

    // ---------------------------------------------------------------- helpers

    private void online() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        // Marks the active network as having internet capability, so connectivity checks in the
        // app see it as online.
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    private ListenableWorker.Result run(Class<? extends ListenableWorker> worker) throws Exception {
        // get() blocks until the worker produces its Result, so each call is synchronous.
        return TestListenableWorkerBuilder.from(app, worker).build().startWork().get();
    }

    /** A queued operation as LibraryBookOperations stores it; add_book carries a PNG cover. */
    private Book queue(String type, int bookId, String status) throws Exception {
        // The random UUID is both the row id and the cover file name, so a cover can be traced to
        // its row.
        String id = UUID.randomUUID().toString();
        String cover = null;
        if (type.equals("add_book")) {
            File file = new File(app.getFilesDir(), "pending_covers/" + id + ".png");
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0});
            cover = file.getPath();
        }
        // Only issue_book rows get the two extra values; other types leave them null. Every
        // payload carries inventory number Q-1, which is the duplicate that the queue-screen test
        // relies on.
        Book book = new Book(id, type, bookId, "Очередь", type.equals("issue_book") ? "Мария" : null,
                type.equals("issue_book") ? "2030-02-01" : null, "{\"title_ru\":\"Очередь\",\"inventory_num\":\"Q-1\"}",
                cover, status, null, System.currentTimeMillis(), false, null);
        insert(book);
        return book;
    }

    private void insert(Book book) {
        // Each call opens the per-user database and closes it again through try-with-resources.
        try (SyncDatabase db = new SyncDatabase(app, "anna")) {
            db.insertOperation(book);
        }
    }

    private List<Book> rows(String selection, String arg) {
        try (SyncDatabase db = new SyncDatabase(app, "anna")) {
            return db.query(selection, new String[]{arg});
        }
    }

    private static boolean shows(android.app.Activity activity, String text) {
        ArrayList<android.view.View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches text containment without regard to case. Views that are not
        // shown are dropped, so hidden views never count.
        activity.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !v.isShown());
        return !found.isEmpty();
    }

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        // Robolectric records every broadcast the application sends. Only the sync actions are
        // kept, in sending order.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.getAction() != null && intent.getAction().startsWith("com.eltedex.library.SYNC_")) {
                actions.add(intent.getAction());
            }
        }
        return actions;
    }

    private static RemoteMessage push(String id, String title, String text, String author) {
        // Builds a data-only message with the four keys the service reads.
        return new RemoteMessage.Builder("x").addData("notification_id", id).addData("title", title)
                .addData("text", text).addData("author", author).build();
    }

    /** Seeds the server as the signed-in owner would (form POST with Basic auth). */
    private static void post(String path, String... pairs) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // Arguments are name/value pairs. An odd count makes pairs[i + 1] go out of bounds.
        for (int i = 0; i < pairs.length; i += 2) {
            form.add(pairs[i], pairs[i + 1]);
        }
        Request request = new Request.Builder().url("http://localhost:8080" + path)
                .header("Authorization", Credentials.basic("anna", "secret")).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // On a non-2xx answer, the assertion message carries the path and the status code.
            assertTrue(path + " " + response.code(), response.isSuccessful());
        }
    }
}
