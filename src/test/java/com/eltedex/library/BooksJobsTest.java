/*
 * Robolectric tests drive the book add/edit screen and the book info screen against a
 * LibraryServer started fresh for each test, then check the outcome in two places: the server's
 * state JSON and the signed-in user's SyncDatabase queue of operations. setUp registers an owner
 * and saves the same credentials in SessionStore so the screens act as that user. It also sets up
 * a test WorkManager, marks the network online, and creates one place and one shelf that the tests
 * reuse. Helpers switch the simulated internet capability, open activities, pull EditTexts and
 * Spinners out of dialog view trees, and seed the server directly over HTTP. The server must be
 * running before call() seeds data, and tearDown stops it after each test.
 */
package com.eltedex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.work.ListenableWorker;
import androidx.work.testing.TestListenableWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.eltedex.library.sync.PendingSyncWorker;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import libraryserver.LibraryServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import unnamed.Book;
import unnamed.SessionStore;
import unnamed.SyncDatabase;

/** The book add/edit and info screens, and queued writes. */
@RunWith(RobolectricTestRunner.class)
public class BooksJobsTest {
    /**
     * Base address for call(); its port must match the one passed to LibraryServer.start in setUp.
     */
    private static final String HOST = "http://localhost:8080";
    private LibraryServer server;
    private Application app;
    /**
     * Ids of the place and shelf that setUp creates; seedBook puts books on this shelf and the add
     * tests expect new books to land on it.
     */
    private int placeId;
    private int shelfId;

    @Before
    public void setUp() throws Exception {
        server = LibraryServer.start(8080);
        server.register("anna", "secret", "OWNER", "Храм");
        app = RuntimeEnvironment.getApplication();
        // Must run before any activity opens, so that any work the screens schedule goes to a test
        // WorkManager instance.
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        network(true);
        // Same user, password and role as registered on the server, so the screens' requests are
        // accepted as the owner's.
        SessionStore.saveSession(app, "anna", "secret", "OWNER");
        // The server answers a create with the new object as JSON, and its "id" is read back; the
        // shelf body uses the field name "shelve_name" as given.
        placeId = new JSONObject(call("POST", "/library/places", "{\"name\":\"Зал\"}")).getInt("id");
        shelfId = new JSONObject(call("POST", "/library/places/" + placeId + "/shelves", "{\"shelve_name\":\"Полка 1\"}")).getInt("id");
    }

    @After
    public void tearDown() {
        // Null when takeBackOfflineIsQueued has already stopped the server itself.
        if (server != null) server.stop();
    }

    // ---- open "add book", lists load, save goes straight to the server
    @Test
    public void addBookOnlineSendsItToTheLibrary() throws Exception {
        // openAdd returns only after the shelf and genre spinners are filled, so the save does not
        // race the list loading.
        AddEditBookActivity a = openAdd();
        Ui.type(a, R.id.inventory_num_edit, "A-1");
        Ui.type(a, R.id.title_ru_edit, "Псалтирь");
        Ui.click(a, "Добавить");
        Ui.waitFor("add finished", a::isFinishing);
        Ui.waitFor("toast " + "Книга добавлена.", () -> "Книга добавлена.".equals(ShadowToast.getTextOfLatestToast()));
        // onlyBook also asserts that the server holds exactly one book.
        JSONObject b = onlyBook();
        assertEquals("Псалтирь", b.getString("title_ru"));
        // The book should sit on the shelf created in setUp.
        assertEquals(shelfId, b.getJSONObject("shelve").getInt("id"));
    }

    @Test
    public void requiredFieldsAndServerWarning() throws Exception {
        AddEditBookActivity a = openAdd();
        // With an empty inventory number, a dialog is shown and nothing is sent, as the zero book
        // count confirms.
        Ui.click(a, "Добавить");
        assertEquals("Заполните инвентарный номер", message(ShadowDialog.getLatestDialog()));
        assertEquals(0, books().length());

        // A repeated inventory number is refused: the form stays open as a draft of the queue.
        call("POST", "/library/books", "{\"inventory_num\":\"7\",\"title_ru\":\"Первая\"}");
        // "7" collides with the book seeded just above, so the server refuses the add.
        Ui.type(a, R.id.inventory_num_edit, "7");
        Ui.click(a, "Добавить");
        EditText inventory = a.findViewById(R.id.inventory_num_edit);
        Ui.waitFor("refused", () -> inventory.getError() != null);
        assertEquals("Книга не добавлена: такой инвентарный номер уже есть в библиотеке.", message(ShadowDialog.getLatestDialog()));
        // The refused add stays in the local queue as a row with status "failed" instead of being
        // dropped.
        assertEquals("failed", rows().get(0).status);
        // Only the seeded book exists; the refused one never reached the server.
        assertEquals(1, books().length());

        // The server's warning (here: the chosen shelf is gone) is shown and the book is added.
        AddEditBookActivity b = openAdd();
        // The shelf is deleted after the form loaded it, so the form still sends the stale shelf
        // id and the server answers with a warning instead of a refusal.
        call("DELETE", "/library/places/" + placeId + "/shelves/" + shelfId, null);
        Ui.type(b, R.id.inventory_num_edit, "8");
        Ui.click(b, "Добавить");
        Ui.waitFor("add finished", b::isFinishing);
        Ui.waitFor("warning", () -> "Полка не найдена, книга сохранена без полки.".equals(ShadowToast.getTextOfLatestToast()));
        // Two books: the seeded "7" and the new "8".
        assertEquals(2, books().length());
    }

    // ---- offline the add is kept in the queue; the sync worker sends it later
    @Test
    public void offlineAddIsQueuedThenSent() throws Exception {
        // Offline before the screen opens, so the save path chooses the queue.
        network(false);
        AddEditBookActivity a = openAdd();
        Ui.type(a, R.id.inventory_num_edit, "Q-1");
        Ui.type(a, R.id.title_ru_edit, "Очередь");
        Ui.click(a, "Добавить");
        Ui.waitFor("add finished", a::isFinishing);
        assertEquals("Книга сохранена на устройстве. Добавим её в библиотеку, когда появится интернет.",
                ShadowToast.getTextOfLatestToast());
        // Nothing reached the server; the add exists only as a pending queue row.
        assertEquals(0, books().length());
        List<Book> rows = rows();
        assertEquals(1, rows.size());
        assertEquals("pending", rows.get(0).status);

        network(true);
        // Runs the sync worker directly and blocks on its result instead of waiting for
        // WorkManager to schedule it.
        ListenableWorker.Result result = TestListenableWorkerBuilder.from(app, PendingSyncWorker.class).build().startWork().get();
        assertEquals(ListenableWorker.Result.success(), result);
        assertEquals("Очередь", onlyBook().getString("title_ru"));
    }

    // ---- edit a book; the save goes to the server; a refused edit keeps the screen open
    @Test
    public void editBookSavesChangesAndReportsErrors() throws Exception {
        int id = seedBook("E-1", "Старое");
        // Edit mode needs "cmd" EDIT, the book id as a string, and the table the book belongs to.
        AddEditBookActivity a = open(AddEditBookActivity.class, new Intent().putExtra("cmd", "EDIT")
                .putExtra("bookId", String.valueOf(id)).putExtra("table", "AVAILABLE"));
        EditText title = a.findViewById(R.id.title_ru_edit);
        // Waits for both the loaded title and the spinners, so the save sends a fully loaded form.
        Ui.waitFor("form filled", () -> "Старое".contentEquals(title.getText()) && shelvesLoaded(a));
        title.setText("Новое");
        Ui.click(a, "Сохранить");
        Ui.waitFor("edit finished", a::isFinishing);
        Ui.waitFor("toast " + "Изменения сохранены!", () -> "Изменения сохранены!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Новое", onlyBook().getString("title_ru"));

        AddEditBookActivity b = open(AddEditBookActivity.class, new Intent().putExtra("cmd", "EDIT")
                .putExtra("bookId", String.valueOf(id)).putExtra("table", "AVAILABLE"));
        EditText title2 = b.findViewById(R.id.title_ru_edit);
        Ui.waitFor("form filled", () -> "Новое".contentEquals(title2.getText()) && shelvesLoaded(b));
        // Removing the book between loading and saving makes the server reject the edit.
        call("DELETE", "/library/books/" + id, null);
        Ui.click(b, "Сохранить");
        Ui.waitFor("error shown", () -> "Книга не найдена!".equals(ShadowToast.getTextOfLatestToast()));
        // Drains the main looper so any pending finish would have happened before the check.
        idle();
        assertFalse(b.isFinishing());
    }

    // ---- Up with unsaved changes asks first; "Нет" leaves without saving
    @Test
    public void upWithChangesAsksToSave() throws Exception {
        AddEditBookActivity a = openAdd();
        Ui.type(a, R.id.title_ru_edit, "Черновик");
        // Simulates the toolbar Up button.
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Сохранить данные?", message(dialog));
        assertFalse(a.isFinishing());
        // The negative button leaves without saving, so the screen finishes and the server stays
        // empty.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
        assertEquals(0, books().length());

        // Kept so the check below can show that no new dialog appeared.
        Dialog asked = ShadowDialog.getLatestDialog();
        // Opened with table AUTOFILL and no "cmd"; in this mode Up closes at once without asking,
        // even with typed text.
        AddEditBookActivity fromCatalogue = open(AddEditBookActivity.class, new Intent().putExtra("table", "AUTOFILL"));
        Ui.type(fromCatalogue, R.id.title_ru_edit, "Черновик");
        fromCatalogue.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(fromCatalogue.isFinishing());
        assertEquals(asked, ShadowDialog.getLatestDialog());
    }

    // ---- search the catalogue, choose a book on its info screen, the form takes it over
    @Test
    public void autofillFromCatalogue() throws Exception {
        int id = seedBook("C-1", "Каталожная");
        AddEditBookActivity a = openAdd();
        // The find-book item opens a search dialog; idle lets it show.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_find_book));
        idle();
        AlertDialog search = (AlertDialog) ShadowDialog.getLatestDialog();
        firstEdit(search).setText("Катал");
        search.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Robolectric records started activities without running them, so the list launch is read
        // from the shadow and the info screen is opened by hand below.
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals(LibraryActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("AUTOFILL", list.getStringExtra("table"));
        assertEquals("Катал", list.getStringExtra("initialFilterValue"));

        BookInfoActivity info = open(BookInfoActivity.class, new Intent().putExtra("table", "AUTOFILL")
                .putExtra("bookId", String.valueOf(id)).putExtra("bookTitle", "Каталожная"));
        Ui.waitFor("book loaded", () -> info.book != null);
        // Choosing sets RESULT_OK and a result intent carrying the book, which is handed back to
        // the form next.
        info.findViewById(R.id.choose_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        Intent chosen = shadowOf(info).getResultIntent();

        // Delivers the result as if the list started from the search had returned it; the started
        // intent identifies the request.
        shadowOf(a).receiveResult(list, Activity.RESULT_OK, chosen);
        EditText title = a.findViewById(R.id.title_ru_edit);
        Ui.waitFor("form filled", () -> "Каталожная".contentEquals(title.getText()));
        // Autofill copies the catalogue data but leaves the inventory number empty.
        assertEquals("", ((EditText) a.findViewById(R.id.inventory_num_edit)).getText().toString());
    }

    // ---- a refused queued add opens as a draft; sending it puts it back in the queue
    @Test
    public void failedQueuedAddReopensAndIsResent() throws Exception {
        String form = "{\"inventory_num\":\"D-1\",\"title_ru\":\"Отказ\",\"location_id\":" + placeId
                + ",\"shelve_id\":" + shelfId + "}";
        // A queue row with id "op-1", type "add_book", the form JSON as payload, status "failed"
        // and the server's refusal text, inserted straight into the user's database.
        Book failed = new Book("op-1", "add_book", 0, "Отказ", null, null, form, null, "failed",
                "Книга не добавлена: такой инвентарный номер уже есть в библиотеке.", 1L, false, null);
        try (SyncDatabase db = new SyncDatabase(app, "anna")) {
            db.insertOperation(failed);
        }
        // "failed_book_id" names the queue row the screen should restore as a draft.
        AddEditBookActivity a = open(AddEditBookActivity.class, new Intent().putExtra("failed_book_id", "op-1"));
        View send = a.findViewById(R.id.add_save_button);
        // The send button turns enabled once the draft is restored.
        Ui.waitFor("draft restored", send::isEnabled);
        assertEquals("Отказ", ((EditText) a.findViewById(R.id.title_ru_edit)).getText().toString());
        // The stored refusal is shown again as an error on the inventory field.
        assertNotNull(((EditText) a.findViewById(R.id.inventory_num_edit)).getError());
        Ui.type(a, R.id.inventory_num_edit, "D-2");
        Ui.waitFor("shelves", () -> shelvesLoaded(a));
        // In draft mode the save button reads "Отправить снова" instead of "Добавить".
        Ui.click(a, "Отправить снова");
        Ui.waitFor("resent", a::isFinishing);
        Ui.waitFor("toast " + "Изменения сохранены. Книга снова в очереди на отправку.", () -> "Изменения сохранены. Книга снова в очереди на отправку.".equals(ShadowToast.getTextOfLatestToast()));
        Book row = rows().get(0);
        // Resending updates the same row: its status goes back to "pending" and its payload
        // carries the new inventory number.
        assertEquals("pending", row.status);
        assertTrue(row.payloadJson.contains("D-2"));

        // No row "op-2" exists, so the screen closes itself with a toast.
        AddEditBookActivity gone = open(AddEditBookActivity.class, new Intent().putExtra("failed_book_id", "op-2"));
        Ui.waitFor("closed", gone::isFinishing);
        Ui.waitFor("toast " + "Запись изменилась. Откройте её снова из очереди.", () -> "Запись изменилась. Откройте её снова из очереди.".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- topic and keyword rows, a chosen cover; all reach the server with the book
    @Test
    public void listsAndCoverGoWithTheBook() throws Exception {
        AddEditBookActivity a = openAdd();
        a.findViewById(R.id.add_topic_button).performClick();
        // The first field of the row dialog takes the name and the second takes the page number.
        fillRowDialog("Молитва", "5");
        a.findViewById(R.id.add_topic_button).performClick();
        // A second topic with no pages; it is deleted further down.
        fillRowDialog("Лишняя", "");
        a.findViewById(R.id.add_keyword_button).performClick();
        fillRowDialog("псалом", "");
        // The Bible reference dialog counts as ready only once its spinner is in the view tree.
        a.findViewById(R.id.add_bible_reference_button).performClick();
        Ui.waitFor("Bible books dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && findSpinner(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null);
        idle();
        AlertDialog bible = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> bibleFields = new ArrayList<>();
        collectEdits(bible.getWindow().getDecorView(), bibleFields);
        // The first two fields are chapter and verse, as the server asserts at the end confirm (22
        // and 1).
        bibleFields.get(0).setText("22");
        bibleFields.get(1).setText("1");
        bible.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, a.getBibleReferences().size());
        LinearLayout topics = a.findViewById(R.id.topics_container);
        assertEquals(2, a.getTopics().size());
        // Edit button of the first topic row (second child from the end); the new pages value 6
        // must appear in the row label.
        rowButton(topics, 0, 2).performClick();
        fillRowDialog("Молитва", "6");
        Ui.text(a, "Молитва, стр. 6");
        // Delete button of the second row (its last child), which leaves one topic.
        rowButton(topics, 1, 1).performClick();
        assertEquals(1, a.getTopics().size());

        File cover = new File(app.getCacheDir(), "cover.png");
        // A small file in the cache directory stands as the picked image.
        Files.write(cover.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        Ui.click(a, "Выбрать обложку");
        // The picker launch is captured and answered with the file's Uri, as a picker app would.
        Intent pick = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cover)));
        // The form shows the picked file's name.
        assertEquals("cover.png", ((TextView) a.findViewById(R.id.cover_photo_name)).getText().toString());

        Ui.type(a, R.id.inventory_num_edit, "L-1");
        Ui.click(a, "Добавить");
        Ui.waitFor("add finished", a::isFinishing);
        JSONObject b = onlyBook();
        // The edited topic went to the server and the deleted one did not.
        assertEquals("Молитва", b.getJSONArray("topics").getJSONObject(0).getString("name"));
        assertEquals(1, b.getJSONArray("topics").length());
        assertEquals("псалом", b.getJSONArray("keywords").getJSONObject(0).getString("keyword"));
        JSONObject ref = b.getJSONArray("bible_references").getJSONObject(0);
        assertEquals(22, ref.getInt("chapter"));
        assertEquals(1, ref.getInt("verse"));
        // The server stored the uploaded cover and returns a path under /covers/.
        assertTrue(b.toString(), b.getString("cover_photo_url").startsWith("/covers/"));
    }

    // ---- the info screen shows the book; both copy items fill the clipboard
    @Test
    public void showDetailsAndCopyText() throws Exception {
        // Seeded with an ISBN and a page count so the copied text can be checked for those fields.
        int id = new JSONObject(call("POST", "/library/books", "{\"inventory_num\":\"I-1\",\"title_ru\":\"Библия\",\"isbn1\":\"9785170905413\",\"pages_quantity\":120,\"shelve_id\":" + shelfId + "}")).getInt("id");
        BookInfoActivity info = openInfo(id, "AVAILABLE");
        assertTrue(shows(info, "Библия") && shows(info, "Полка 1") && shows(info, "9785170905413"));
        assertTrue(shows(info, "I-1"));
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // "Copy all" puts the full description on the clipboard, including inventory number, page
        // count and shelf.
        info.onOptionsItemSelected(new RoboMenuItem(R.id.copy_all_item));
        String all = clip.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(all, all.contains("Библия") && all.contains("I-1"));
        assertTrue(all, all.contains("Количество страниц: 120") && all.contains("Полка: Полка 1"));
        Ui.waitFor("toast " + "Скопировано!", () -> "Скопировано!".equals(ShadowToast.getTextOfLatestToast()));
        // The public copy starts with the title line.
        info.onOptionsItemSelected(new RoboMenuItem(R.id.public_copy_item));
        String shown = clip.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(shown, shown.startsWith("Название: Библия"));
    }

    // ---- give out (recipient + deadline), then take back with a condition
    @Test
    public void giveOutAndTakeBackWithCondition() throws Exception {
        int id = seedBook("G-1", "Выдача");
        BookInfoActivity info = openInfo(id, "AVAILABLE");
        // On an AVAILABLE book this item gives the book out and opens two dialogs: the date dialog
        // first and the recipient dialog on top of it.
        info.onOptionsItemSelected(new RoboMenuItem(R.id.give_get_book_item));
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        AlertDialog date = (AlertDialog) shown.get(shown.size() - 2);
        AlertDialog name = (AlertDialog) shown.get(shown.size() - 1);
        // The recipient is confirmed first, then the date beneath it; the screen closes once both
        // are done.
        firstEdit(name).setText("Иван");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        firstEdit(date).setText("2030-01-31");
        date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.waitFor("issued", info::isFinishing);
        Ui.waitFor("toast " + "Книга выдана.", () -> "Книга выдана.".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject issue = onlyBook().getJSONObject("issue_info");
        assertEquals("Иван", issue.getString("recipient_name"));

        // The table ONHANDS turns the same menu item into take back.
        BookInfoActivity back = openInfo(id, "ONHANDS");
        back.onOptionsItemSelected(new RoboMenuItem(R.id.give_get_book_item));
        // The conditions dialog is recognised by its positive button label, since other dialogs
        // may be showing.
        Ui.waitFor("conditions dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && "Сохранить и вернуть".contentEquals(((AlertDialog) ShadowDialog.getLatestDialog())
                        .getButton(AlertDialog.BUTTON_POSITIVE).getText()));
        AlertDialog condition = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner spinner = findSpinner(condition.getWindow().getDecorView());
        // Picks the second condition and keeps its label to compare with what the server stored.
        spinner.setSelection(1);
        Object chosen = spinner.getItemAtPosition(1);
        condition.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.waitFor("returned", back::isFinishing);
        Ui.waitFor("toast " + "Книга возвращена.", () -> "Книга возвращена.".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject b = onlyBook();
        // After the return the server has no issue info for the book.
        assertTrue(b.isNull("issue_info") || !b.has("issue_info"));
        assertEquals(chosen.toString(), b.getJSONObject("condition").getString("name"));
    }

    // ---- offline, the conditions kept from an earlier load open the dialog, and the return is queued
    @Test
    public void takeBackOfflineIsQueued() throws Exception {
        int id = seedBook("G-3", "Без сети");
        call("POST", "/library/books/" + id + "/issue", "{\"name\":\"Иван\"}");
        BookInfoActivity back = openInfo(id, "ONHANDS");
        // The first open while online loads the conditions, which the screen keeps for later; the
        // dialog is then dismissed.
        back.onOptionsItemSelected(new RoboMenuItem(R.id.give_get_book_item));
        Ui.waitFor("conditions dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ShadowDialog.getLatestDialog().dismiss();
        // Stops the server mid-test and clears the field so tearDown does not stop it twice.
        server.stop();
        server = null;
        network(false);

        back.onOptionsItemSelected(new RoboMenuItem(R.id.give_get_book_item));
        // The dialog still opens offline from the kept conditions, and pressing its negative
        // button ends in a queued "return_book" row and a toast.
        Ui.waitFor("conditions dialog offline", () -> ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Ui.waitFor("queued", back::isFinishing);
        assertEquals("Возврат сохранён на устройстве и будет отправлен, когда появится интернет.", ShadowToast.getTextOfLatestToast());
        assertEquals("return_book", rows().get(0).type);
    }

    @Test
    public void giveOutWithBlankRecipientIsRefused() throws Exception {
        int id = seedBook("G-2", "Без имени");
        BookInfoActivity info = openInfo(id, "AVAILABLE");
        // Same two dialogs as in the give-out test; the recipient is confirmed blank and the date
        // keeps its prefilled value.
        info.onOptionsItemSelected(new RoboMenuItem(R.id.give_get_book_item));
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        AlertDialog date = (AlertDialog) shown.get(shown.size() - 2);
        ((AlertDialog) shown.get(shown.size() - 1)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for any toast, since the refusal arrives asynchronously.
        Ui.waitFor("answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Книга не выдана: сервер не принял данные. Проверьте их и отправьте ещё раз.",
                ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());
        // The refused issue is kept as a failed queue row, and the screen stays open.
        assertEquals("failed", rows().get(0).status);
        assertFalse(onlyBook().has("issue_info") && !onlyBook().isNull("issue_info"));
    }

    // ---- delete after confirming
    @Test
    public void deleteBook() throws Exception {
        int id = seedBook("X-1", "Удаляемая");
        BookInfoActivity info = openInfo(id, "AVAILABLE");
        // Delete asks for confirmation; the positive button confirms.
        info.onOptionsItemSelected(new RoboMenuItem(R.id.delete_book_item));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.waitFor("deleted", info::isFinishing);
        Ui.waitFor("toast " + "Книга удалена.", () -> "Книга удалена.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, books().length());
    }

    // ---------------------------------------------------------------- helpers

    /** The active network with or without the internet capability the queue checks. */
    private void network(boolean internet) {
        // Replaces the active network's capabilities; without NET_CAPABILITY_INTERNET the app's
        // connectivity check treats the device as offline.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (internet) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start and resume, so its views exist and
        // loading has started when this returns.
        return Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get();
    }

    private AddEditBookActivity openAdd() {
        // Add mode uses lowercase "add", while the edit tests send "EDIT".
        AddEditBookActivity a = open(AddEditBookActivity.class, new Intent().putExtra("cmd", "add").putExtra("table", "AVAILABLE"));
        Ui.waitFor("reference lists and shelves", () -> shelvesLoaded(a));
        return a;
    }

    private BookInfoActivity openInfo(int id, String table) {
        BookInfoActivity info = open(BookInfoActivity.class, new Intent().putExtra("table", table)
                .putExtra("bookId", String.valueOf(id)).putExtra("bookTitle", "Библия"));
        // Waits until the book has loaded and its rows have been added to info_ll, so the menu
        // items and text checks see real data.
        Ui.waitFor("book shown", () -> info.book != null && ((LinearLayout) info.findViewById(R.id.info_ll)).getChildCount() > 0);
        return info;
    }

    private static boolean shelvesLoaded(AddEditBookActivity a) {
        Spinner shelves = a.findViewById(R.id.shelve_spinner);
        Spinner genres = a.findViewById(R.id.book_genre_spinner);
        // Both the shelf and genre spinners must have an adapter with at least one item; an empty
        // list means loading is not finished.
        return shelves.getAdapter() != null && shelves.getAdapter().getCount() > 0
                && genres.getAdapter() != null && genres.getAdapter().getCount() > 0;
    }

    private void fillRowDialog(String text, String pages) {
        // Idle first so the dialog opened by the click is the latest one shown.
        idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> edits = new ArrayList<>();
        collectEdits(d.getWindow().getDecorView(), edits);
        edits.get(0).setText(text);
        // An empty pages string leaves the row without a page number, as the "Лишняя" topic shows.
        edits.get(1).setText(pages);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idle again so the new or changed row is drawn before the caller inspects it.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A button of a list row: 2 = edit, 1 = delete (the row's last child). */
    private static View rowButton(LinearLayout container, int row, int fromEnd) {
        android.view.ViewGroup r = (android.view.ViewGroup) container.getChildAt(row);
        // Counts back from the last child: with three children, fromEnd 2 gives index 1 and
        // fromEnd 1 gives index 2.
        return r.getChildAt(r.getChildCount() - fromEnd);
    }

    /**
     * EditTexts are collected in layout order, so this returns the dialog's topmost field.
     */
    private static EditText firstEdit(AlertDialog d) {
        List<EditText> edits = new ArrayList<>();
        collectEdits(d.getWindow().getDecorView(), edits);
        return edits.get(0);
    }

    /**
     * Depth-first, parents before children, so the list follows the order of the views in the
     * layout.
     */
    private static void collectEdits(View v, List<EditText> out) {
        if (v instanceof EditText) out.add((EditText) v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collectEdits(((android.view.ViewGroup) v).getChildAt(i), out);
        }
    }

    /**
     * Returns the first Spinner found depth-first, or null when the tree has none, which the wait
     * conditions rely on.
     */
    private static Spinner findSpinner(View v) {
        if (v instanceof Spinner) return (Spinner) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                Spinner s = findSpinner(((android.view.ViewGroup) v).getChildAt(i));
                if (s != null) return s;
            }
        }
        return null;
    }

    private static boolean shows(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case, so a
        // substring is enough.
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private static String message(Dialog d) {
        // AlertDialog shows its message in the framework view android.R.id.message.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Inventory number and title are pasted into the JSON unescaped, so they must not contain
     * quotes or backslashes.
     */
    private int seedBook(String inventory, String title) throws Exception {
        return new JSONObject(call("POST", "/library/books", "{\"inventory_num\":\"" + inventory + "\",\"title_ru\":\""
                + title + "\",\"shelve_id\":" + shelfId + "}")).getInt("id");
    }

    private JSONArray books() throws Exception {
        // Reads the server's in-memory state directly, not through the app.
        return new JSONObject(server.stateJson()).getJSONArray("books");
    }

    private JSONObject onlyBook() throws Exception {
        JSONArray all = books();
        assertEquals(1, all.length());
        return all.getJSONObject(0);
    }

    private List<Book> rows() throws Exception {
        try (SyncDatabase db = new SyncDatabase(app, "anna")) {
            // The "1 = 1" selection with no arguments returns every queued row of the user "anna".
            return db.queryOperations("1 = 1", new String[0], null);
        }
    }

    /** Seeds the server as the signed-in owner would (not a tested path). */
    private static String call(String method, String path, String json) throws Exception {
        // A null json sends no body, as the DELETE calls need.
        RequestBody body = json == null ? null : RequestBody.create(json, MediaType.get("application/json"));
        Request request = new Request.Builder().url(HOST + path).method(method, body)
                .header("Authorization", okhttp3.Credentials.basic("anna", "secret")).build();
        try (Response r = new OkHttpClient().newCall(request).execute()) {
            String text = r.body().string();
            // Any non-2xx answer fails the test with the method, path, status and body in the
            // message.
            assertTrue(method + " " + path + ": " + r.code() + " " + text, r.isSuccessful());
            return text;
        }
    }
}
