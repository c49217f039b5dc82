/*
 * Checks the places and shelves screens against a LibraryServer on port 8080. Data is seeded over
 * HTTP as the owner set up in setUp, and results are read either from the screens or from the
 * server's JSON state dump. Each test builds an activity, polls with Ui.waitFor for its
 * asynchronous load, then drives menus and the latest shown AlertDialog. The later tests cover
 * refusals and offline paths: an unhired librarian, a place deleted outside the screen, a stopped
 * server, and another HTTP server on the same port that returns an HTML fragment. Tests that stop
 * the server clear the field so tearDown skips it.
 */
package com.eltedex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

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
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import libraryserver.LibraryServer;
import okhttp3.Credentials;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import unnamed.SessionStore;

/** Places and shelves and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PlacesJobsTest {
    /**
     * Null after a test stops the server itself, which makes tearDown skip stopping it.
     */
    private LibraryServer server;

    @Before
    public void setUp() {
        // A fresh server for each test, so place and shelf lists start empty.
        server = LibraryServer.start(8080);
        server.register("anna", "secret", "OWNER", "Дом книги");
        // The app's session is the same account that seed and send authenticate as.
        SessionStore.saveSession(RuntimeEnvironment.getApplication(), "anna", "secret", "OWNER");
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void listsPlaces() {
        seed("/library/places", "name", "Подвал");
        seed("/library/places", "name", "Чердак");
        PlacesActivity a = Robolectric.buildActivity(PlacesActivity.class).setup().get();

        assertEquals("Места хранения", a.getSupportActionBar().getTitle());
        // Both names must be found; shown matches contained text, ignoring case.
        Ui.waitFor("place buttons", () -> shown(a, "Подвал") && shown(a, "Чердак"));
    }

    @Test
    public void addsPlace() throws Exception {
        PlacesActivity a = Robolectric.buildActivity(PlacesActivity.class).setup().get();
        // Waiting for the empty-list text first ensures the load has finished before the add
        // dialog is opened.
        Ui.waitFor("empty label", () -> label(a, R.id.info_pl_label).equals("Список мест пуст"));

        shadowOf(a).clickMenuItem(R.id.action_add_place);
        // In the add dialog, the first field is the name and the second the description.
        AlertDialog d = dialog();
        fields(d).get(0).setText("Архив");
        fields(d).get(1).setText("второй этаж");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Ui.waitFor("new place button", () -> shown(a, "Архив"));
        // The empty-list text is cleared once a place exists.
        assertEquals("", label(a, R.id.info_pl_label));
        Ui.waitFor("toast " + "Место успешно добавлено!", () -> "Место успешно добавлено!".equals(ShadowToast.getTextOfLatestToast()));
        // The state dump lists places and shelves in one places_and_shelves array. With one place
        // added, it is entry 0.
        JSONObject p = places().getJSONObject(0);
        assertEquals("Архив", p.getString("name"));
        assertEquals("второй этаж", p.getString("description"));
    }

    @Test
    public void placeOpensItsShelvesAndShelfOpensItsBooks() {
        int place = seed("/library/places", "name", "Подвал");
        int shelf = seed("/library/places/" + place + "/shelves", "shelf_name", "Полка А");
        // The second shelf's name contains the first's and holds a different book, so the list
        // below must show only the first shelf's book.
        int other = seed("/library/places/" + place + "/shelves", "shelf_name", "Полка АБ");
        seed("/library/books", "title_ru", "Книга на полке", "shelve_id", String.valueOf(shelf));
        seed("/library/books", "title_ru", "Книга рядом", "shelve_id", String.valueOf(other));
        PlacesActivity pa = Robolectric.buildActivity(PlacesActivity.class).setup().get();
        Ui.waitFor("place button", () -> shown(pa, "Подвал"));

        Ui.click(pa, "Подвал");
        Intent toShelves = shadowOf(pa).getNextStartedActivity();
        assertEquals(ShelvesActivity.class.getName(), toShelves.getComponent().getClassName());
        ShelvesActivity sa = Robolectric.buildActivity(ShelvesActivity.class, toShelves).setup().get();
        assertEquals("Подвал", sa.getSupportActionBar().getTitle());
        // Since shown matches contained text, finding the longer name also covers the shorter one.
        Ui.waitFor("shelf buttons", () -> shown(sa, "Полка АБ"));

        Ui.click(sa, "Полка А");
        Intent toBooks = shadowOf(sa).getNextStartedActivity();
        assertEquals(LibraryActivity.class.getName(), toBooks.getComponent().getClassName());
        assertEquals("AVAILABLE", toBooks.getStringExtra("table"));
        // The shelf and place ids travel as int extras; the -1 default makes a missing extra fail.
        assertEquals(shelf, toBooks.getIntExtra("shelfId", -1));
        assertEquals("Полка А", toBooks.getStringExtra("shelfName"));
        assertEquals(place, toBooks.getIntExtra("placeId", -1));
        assertEquals("Подвал", toBooks.getStringExtra("placeName"));
        // The shelf filter repeats the shelf id as a string.
        assertEquals(String.valueOf(shelf), toBooks.getStringExtra("shelfFilter"));
        LibraryActivity books = Robolectric.buildActivity(LibraryActivity.class, toBooks).setup().get();
        assertEquals("Подвал - Полка А", books.getSupportActionBar().getTitle());
        Ui.waitFor("the shelf's book", () -> shown(books, "Книга на полке"));
        // The book on the other shelf stays out, so the filter is by shelf id and not by name
        // prefix.
        assertFalse(shown(books, "Книга рядом"));
    }

    @Test
    public void addsShelf() throws Exception {
        int place = seed("/library/places", "name", "Подвал");
        ShelvesActivity a = shelves(place, "Подвал");
        // A new place has no shelves, so the empty-shelves text shows.
        Ui.waitFor("empty label", () -> label(a, R.id.info_shelf_label).equals("Список полок пуст"));

        shadowOf(a).clickMenuItem(R.id.action_add_shelf);
        AlertDialog d = dialog();
        fields(d).get(0).setText("Полка Б");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Ui.waitFor("new shelf button", () -> shown(a, "Полка Б"));
        assertEquals("", label(a, R.id.info_shelf_label));
        Ui.waitFor("toast " + "Полка успешно добавлена!", () -> "Полка успешно добавлена!".equals(ShadowToast.getTextOfLatestToast()));
        // Entry 0 is the place and entry 1 the new shelf, whose place field holds the parent
        // place's id.
        JSONObject s = places().getJSONObject(1);
        assertEquals("Полка Б", s.getString("name"));
        assertEquals(place, s.getInt("place"));
    }

    @Test
    public void showsPlaceInfo() {
        int place = seed("/library/places", "name", "Подвал", "description", "сухо и темно");
        ShelvesActivity a = shelves(place, "Подвал");

        shadowOf(a).clickMenuItem(R.id.menu_info);
        Ui.waitFor("info dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog d = dialog();
        assertTrue(hasText(d, "Название: Подвал"));
        assertTrue(hasText(d, "Описание: сухо и темно"));
        Button ok = d.getButton(DialogInterface.BUTTON_POSITIVE);
        // The info dialog has a visible OK button, and clicking it closes the dialog.
        assertEquals(View.VISIBLE, ok.getVisibility());
        ok.performClick();
        Ui.waitFor("dialog closed", () -> !d.isShowing());
    }

    @Test
    public void editsPlace() throws Exception {
        int place = seed("/library/places", "name", "Подвал", "description", "сухо");
        ShelvesActivity a = shelves(place, "Подвал");

        shadowOf(a).clickMenuItem(R.id.menu_edit);
        Ui.waitFor("edit dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog d = dialog();
        assertEquals("Подвал", fields(d).get(0).getText().toString());
        assertEquals("сухо", fields(d).get(1).getText().toString());
        // The edit dialog is pre-filled with both current values and offers a cancel button.
        assertEquals(View.VISIBLE, d.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        fields(d).get(0).setText("Погреб");
        fields(d).get(1).setText("сыро");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The action bar title follows the new place name.
        Ui.waitFor("new title", () -> "Погреб".contentEquals(a.getSupportActionBar().getTitle()));
        Ui.waitFor("toast " + "Место успешно обновлено!", () -> "Место успешно обновлено!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Погреб", places().getJSONObject(0).getString("name"));
        assertEquals("сыро", places().getJSONObject(0).getString("description"));
    }

    @Test
    public void deletesPlaceWithItsShelves() throws Exception {
        int place = seed("/library/places", "name", "Подвал");
        // A shelf under the place to be deleted.
        seed("/library/places/" + place + "/shelves", "shelf_name", "Полка А");
        int other = seed("/library/places", "name", "Чердак");
        ShelvesActivity a = shelves(place, "Подвал");
        Ui.waitFor("shelf button", () -> shown(a, "Полка А"));

        shadowOf(a).clickMenuItem(R.id.menu_delete);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Ui.waitFor("screen closed", a::isFinishing);
        Ui.waitFor("toast " + "Место успешно удалено!", () -> "Место успешно удалено!".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray left = places();
        // Only the other place is left. Shelves share this array, so the deleted place's shelf
        // went with it.
        assertEquals(1, left.length());
        assertEquals(other, left.getJSONObject(0).getInt("id"));
    }

    @Test
    public void upClosesBothScreens() {
        PlacesActivity pa = Robolectric.buildActivity(PlacesActivity.class).setup().get();
        ShelvesActivity sa = shelves(seed("/library/places", "name", "Подвал"), "Подвал");

        assertTrue(pa.onSupportNavigateUp());
        assertTrue(sa.onSupportNavigateUp());
        assertTrue(pa.isFinishing());
        assertTrue(sa.isFinishing());
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void emptyPlaceNameIsRefusedAndNothingIsAdded() throws Exception {
        PlacesActivity a = Robolectric.buildActivity(PlacesActivity.class).setup().get();
        shadowOf(a).clickMenuItem(R.id.action_add_place);
        // The add dialog is confirmed with both fields left empty.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The server's 400 status appears in the toast text.
        Ui.waitFor("error toast", () -> "Ошибка при добавлении места: 400".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing reached the server state.
        assertEquals(0, places().length());
    }

    @Test
    public void emptyShelfNameIsRefused() throws Exception {
        ShelvesActivity a = shelves(seed("/library/places", "name", "Подвал"), "Подвал");
        shadowOf(a).clickMenuItem(R.id.action_add_shelf);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Ui.waitFor("error toast", () -> "Ошибка при добавлении полки: 400".equals(ShadowToast.getTextOfLatestToast()));
        // Only the seeded place remains; no shelf was added.
        assertEquals(1, places().length());
    }

    @Test
    public void notHiredLibrarianGetsRefusedLists() {
        server.register("boris", "pw", "LIBRARIAN", null);
        SessionStore.saveSession(RuntimeEnvironment.getApplication(), "boris", "pw", "LIBRARIAN");
        PlacesActivity a = Robolectric.buildActivity(PlacesActivity.class).setup().get();
        Ui.waitFor("403 toast", () -> "Вы не наняты!".equals(ShadowToast.getTextOfLatestToast()));
        // The empty-list text is not shown when the load was refused.
        assertEquals("", label(a, R.id.info_pl_label));
    }

    @Test
    public void infoOfAPlaceDeletedElsewhereShowsErrorAndNoDialog() {
        int place = seed("/library/places", "name", "Подвал");
        ShelvesActivity a = shelves(place, "Подвал");
        // The place is deleted directly on the server after the screen opened with it, so the
        // later info request gets a 404.
        send(new Request.Builder().url("http://localhost:8080/library/places/" + place).delete());

        shadowOf(a).clickMenuItem(R.id.menu_info);
        Ui.waitFor("404 toast", () -> "Ошибка при получении информации: 404".equals(ShadowToast.getTextOfLatestToast()));
        // A failed info request shows only the toast, with no dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void offlineShowsTheSavedListsOrSaysNothingIsSaved() {
        int place = seed("/library/places", "name", "Подвал");
        seed("/library/places/" + place + "/shelves", "shelf_name", "Полка А");
        // A first online load saves the places list for later. The shelves screen is not opened
        // before the stop, so nothing is saved for it.
        PlacesActivity online = Robolectric.buildActivity(PlacesActivity.class).setup().get();
        Ui.waitFor("place button", () -> shown(online, "Подвал"));
        server.stop();
        server = null;

        PlacesActivity pa = Robolectric.buildActivity(PlacesActivity.class).setup().get();
        Ui.waitFor("cached place and its message", () -> shown(pa, "Подвал")
                && "Показана последняя сохранённая версия каталога.".equals(ShadowToast.getTextOfLatestToast()));

        // Started with only placeId and no saved shelves, so the screen reports that nothing has
        // been saved.
        Robolectric.buildActivity(ShelvesActivity.class, new Intent().putExtra("placeId", place)).setup();
        Ui.waitFor("nothing saved", () -> "Эти данные ещё не были сохранены на устройстве.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aBadListBodyIsNotSavedForOffline() throws Exception {
        int place = seed("/library/places", "name", "Подвал");
        seed("/library/places/" + place + "/shelves", "shelf_name", "Полка А");
        PlacesActivity online = Robolectric.buildActivity(PlacesActivity.class).setup().get();
        // Both lists are loaded once online so each has a saved copy.
        ShelvesActivity onlineShelves = shelves(place, "Подвал");
        Ui.waitFor("place and shelf", () -> shown(online, "Подвал") && shown(onlineShelves, "Полка А"));
        server.stop();
        server = null;
        // A JDK HTTP server takes the freed port and answers every path with status 200 and an
        // HTML body the screens cannot parse as a list.
        HttpServer bad = HttpServer.create(new InetSocketAddress(8080), 0);
        bad.createContext("/", x -> {
            // The declared length of 6 is the byte count of "<html>".
            x.sendResponseHeaders(200, 6);
            x.getResponseBody().write("<html>".getBytes());
            x.close();
        });
        bad.start();
        Robolectric.buildActivity(PlacesActivity.class).setup();
        Ui.waitFor("places parse error", () -> "Не удалось загрузить список мест".equals(ShadowToast.getTextOfLatestToast()));
        shelves(place, "Подвал");
        Ui.waitFor("shelves parse error", () -> "Не удалось загрузить список полок".equals(ShadowToast.getTextOfLatestToast()));
        // stop(0) closes at once, leaving the port with nothing listening.
        bad.stop(0);

        // Nothing listens now, so these loads fail to connect and show the saved lists. Finding
        // the earlier names proves the unparseable bodies did not replace them.
        PlacesActivity pa = Robolectric.buildActivity(PlacesActivity.class).setup().get();
        ShelvesActivity sa = shelves(place, "Подвал");
        Ui.waitFor("the good lists kept", () -> shown(pa, "Подвал") && shown(sa, "Полка А"));
    }

    // ------------------------------------------------------------------ helpers

    private ShelvesActivity shelves(int placeId, String placeName) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ShelvesActivity.class)
                .putExtra("placeId", placeId).putExtra("placeName", placeName);
        return Robolectric.buildActivity(ShelvesActivity.class, i).setup().get();
    }

    /** Creates a place or shelf on the server as anna; returns its id. */
    private static int seed(String path, String... keyValues) {
        // Arguments come as key, value pairs; an odd count throws at the last key.
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < keyValues.length; i += 2) form.add(keyValues[i], keyValues[i + 1]);
        try {
            // Reads the id from the creation response. A malformed body becomes an AssertionError
            // so callers need no throws clause.
            return new JSONObject(send(new Request.Builder().url("http://localhost:8080" + path).post(form.build()))).getInt("id");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    private static String send(Request.Builder request) {
        // Every request is signed as the setUp owner, and a non-success status fails the test
        // here.
        try (Response r = new OkHttpClient().newCall(request.header("Authorization", Credentials.basic("anna", "secret")).build()).execute()) {
            assertTrue(r.isSuccessful());
            return r.body().string();
        } catch (java.io.IOException e) {
            // I/O failures, including a refused connection, become AssertionErrors.
            throw new AssertionError(e);
        }
    }

    private JSONArray places() throws Exception {
        // Reads the server's in-memory state directly rather than through the app.
        return new JSONObject(server.stateJson()).getJSONArray("places_and_shelves");
    }

    private static AlertDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog is still showing, so a dialog that closed on its own is
        // not used by mistake.
        assertTrue(d.isShowing());
        return (AlertDialog) d;
    }

    private static boolean shown(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the given text, ignoring case.
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private static String label(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static List<EditText> fields(AlertDialog d) {
        List<EditText> out = new ArrayList<>();
        // Fields come back in view-tree order, which is how callers tell the name field from the
        // description field.
        collect(d.getWindow().getDecorView(), EditText.class, out);
        return out;
    }

    private static boolean hasText(AlertDialog d, String text) {
        List<TextView> out = new ArrayList<>();
        collect(d.getWindow().getDecorView(), TextView.class, out);
        // Unlike shown, this needs the whole text to be equal, so "Название: Подвал" does not
        // match a longer line.
        for (TextView t : out) if (text.contentEquals(t.getText())) return true;
        return false;
    }

    /**
     * Keeps searching inside a matching view, so nested matches are collected too. EditText is a
     * TextView, so hasText also checks field contents.
     */
    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
        }
    }
}
