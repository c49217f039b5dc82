/*
 * Drives the catalogue, filter, library-info and staff screens under Robolectric against a
 * LibraryServer on local port 8080. Each test seeds data over HTTP as a registered user, then
 * builds the activity with the extras another screen would send. It polls with Ui.waitFor until
 * the asynchronous loads show. Book cards are found by walking the view tree for BookButton
 * instances. Later screens are reached by taking the next started intent from the shadow and
 * building that activity from it. setUp registers an owner with a library and saves the same
 * account as the app's session, so seeding calls and the app's own requests act for one user.
 */
package com.eltedex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import libraryserver.LibraryServer;
import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.BookButton;
import unnamed.SessionStore;

/** The catalogue lists, book cards, autofill, shelf menu, library info, staff and themes. */
@RunWith(RobolectricTestRunner.class)
public class ListsJobsTest {
    /**
     * Seeding requests go to the port that setUp starts the server on.
     */
    private static final String HOST = "http://localhost:8080";
    /**
     * Set to null by tests that stop the server themselves, so tearDown does not stop it a second
     * time.
     */
    private LibraryServer server;

    @Before
    public void setUp() {
        // A fresh server for each test, so every test starts with no books, places or librarians.
        server = LibraryServer.start(8080);
        server.register("olga", "pw", "OWNER", "Светоч");
        // The stored session uses the same nick and password that the request helpers send, so the
        // app and the seeding calls are one account.
        signIn("olga", "OWNER");
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    // ---------------------------------------------------------------- browse and search

    @Test
    public void availableListLoadsOnOpenAndSearchesByChosenField() throws Exception {
        addBook("olga", "{\"title_ru\":\"Война и мир\",\"author_ru\":\"Толстой\"}");
        addBook("olga", "{\"title_ru\":\"Анна Каренина\",\"author_ru\":\"Толстой\"}");
        addBook("olga", "{\"title_ru\":\"Идиот\",\"author_ru\":\"Достоевский\"}");
        // The table extra picks the list. AVAILABLE loads on open without any search being typed.
        LibraryActivity a = list(new Intent().putExtra("table", "AVAILABLE"));
        assertEquals("Доступные книги", a.getSupportActionBar().getTitle());
        // The list fills asynchronously, so the count is polled until all three seeded books
        // appear.
        Ui.waitFor("the whole catalogue", () -> cards(a).size() == 3);

        // With the author field chosen, lower-case input still finds a capitalised surname, so
        // matching is shown to ignore case and to cover part of the name.
        select(a, "Автор (RU)");
        Ui.type(a, R.id.filter_edit, "толст");
        Ui.click(a, "Найти");
        Ui.waitFor("Tolstoy's books", () -> cards(a).size() == 2);
        // Titles on cards end with a space. The two matches keep the order in which they were
        // added.
        assertEquals("Анна Каренина ", cards(a).get(1).titleView.getText().toString());
    }

    @Test
    public void onHandListShowsIssuedBooksWithTheirRecipient() throws Exception {
        addBook("olga", "{\"title_ru\":\"Идиот\"}");
        int id = addBook("olga", "{\"title_ru\":\"Бесы\"}");
        // Issuing the second book with a recipient name moves it to the on-hand list. The other
        // book stays available and must not appear there.
        call("olga", "POST", "/library/books/" + id + "/issue", "name=Иван");
        LibraryActivity a = list(new Intent().putExtra("table", "ONHANDS"));
        assertEquals("Выданные книги", a.getSupportActionBar().getTitle());
        Ui.waitFor("the issued book", () -> cards(a).size() == 1);
        assertEquals("Бесы ", cards(a).get(0).titleView.getText().toString());
        assertEquals("Иван", cards(a).get(0).recipientView.getText().toString());
        // The recipient line is visible on the on-hand list, where it carries the name sent with
        // the issue call.
        assertEquals(View.VISIBLE, cards(a).get(0).recipientView.getVisibility());
    }

    @Test
    public void shelfOpenedFromShelvesListsOnlyItsBooks() throws Exception {
        // Returns {placeId, shelfId}. It also seeds a book on no shelf, so a single card proves
        // the shelf filter.
        int[] ids = shelfWithBook();
        LibraryActivity a = list(shelfIntent(ids));
        assertEquals("Зал - Полка 1", a.getSupportActionBar().getTitle());
        Ui.waitFor("the shelf's book", () -> cards(a).size() == 1);
        assertEquals("На полке ", cards(a).get(0).titleView.getText().toString());
        // The add button shows on a shelf's list; the autofill test below expects it gone.
        assertEquals(View.VISIBLE, a.findViewById(R.id.add_button).getVisibility());
    }

    @Test
    public void filterButtonPicksAPlaceAndOptionallyOneOfItsShelves() throws Exception {
        int[] ids = shelfWithBook();
        // A second shelf in the same place, holding a book that must show for the whole place but
        // not for the first shelf.
        int second = call("olga", "POST", "/library/places/" + ids[0] + "/shelves", "shelve_name=Полка 2").getInt("id");
        addBook("olga", "{\"title_ru\":\"На второй\",\"shelve_id\":" + second + "}");
        // A separate place whose book is tied to it only by location_id. It must not appear when
        // the first place is picked.
        int cellar = call("olga", "POST", "/library/places", "name=Подвал").getInt("id");
        addBook("olga", "{\"title_ru\":\"В подвале\",\"location_id\":" + cellar + "}");
        LibraryActivity a = list(new Intent().putExtra("table", "AVAILABLE"));

        Ui.click(a, "Фильтр");
        // Position 1 is the first real shelf, the only one of the two holding "На полке".
        LibraryActivity shelf = filter(shadowOf(a).getNextStartedActivity(), 1);
        assertEquals("Зал - Полка 1", shelf.getSupportActionBar().getTitle());
        Ui.waitFor("the shelf's book", () -> cards(shelf).size() == 1);
        assertEquals("На полке ", cards(shelf).get(0).titleView.getText().toString());

        // A blank intent suffices because the helper sets the class and the filter screen loads
        // its own data. Position 0 keeps the whole place, so both shelf books show, but not the
        // cellar book or the book on no shelf.
        LibraryActivity place = filter(new Intent(), 0);
        assertEquals("Зал", place.getSupportActionBar().getTitle());
        Ui.waitFor("the place's books", () -> cards(place).size() == 2);
        assertEquals("На второй ", cards(place).get(1).titleView.getText().toString());
    }

    /** On the filter screen: the first place and the shelf at this position (0 = all shelves), then its button. */
    private static LibraryActivity filter(Intent start, int shelf) {
        // setClass fills in the component, so the same helper accepts both the intent captured
        // from the list screen and an empty one.
        FilterActivity f = Robolectric.buildActivity(FilterActivity.class, start.setClass(RuntimeEnvironment.getApplication(), FilterActivity.class)).setup().get();
        Spinner shelves = f.findViewById(R.id.filter_shelf_spinner);
        // Three entries are the all-shelves choice plus the first place's two shelves. Selecting
        // before they load would pick a position in an incomplete list.
        Ui.waitFor("the places and shelves", () -> shelves.getAdapter() != null && shelves.getAdapter().getCount() == 3);
        shelves.setSelection(shelf);
        Ui.click(f, "Показать книги");
        // The filter screen starts a new list and closes itself. The list under test is built from
        // the intent it started.
        assertTrue(f.isFinishing());
        return Robolectric.buildActivity(LibraryActivity.class, shadowOf(f).getNextStartedActivity()).setup().get();
    }

    // ---------------------------------------------------------------- cards

    @Test
    public void clickingACardOpensItsBookInfo() throws Exception {
        int id = addBook("olga", "{\"title_ru\":\"Идиот\"}");
        LibraryActivity a = list(new Intent().putExtra("table", "AVAILABLE"));
        Ui.waitFor("the card", () -> cards(a).size() == 1);
        cards(a).get(0).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BookInfoActivity.class.getName(), next.getComponent().getClassName());
        // The book id travels as a string extra, not an int.
        assertEquals(String.valueOf(id), next.getStringExtra("bookId"));
        assertEquals("Идиот", next.getStringExtra("bookTitle"));
        assertEquals("AVAILABLE", next.getStringExtra("table"));
    }

    @Test
    public void aBookDeletedFromItsInfoLeavesTheList() throws Exception {
        addBook("olga", "{\"title_ru\":\"Идиот\"}");
        addBook("olga", "{\"title_ru\":\"Бесы\"}");
        LibraryActivity a = list(new Intent().putExtra("table", "AVAILABLE"));
        Ui.waitFor("the cards", () -> cards(a).size() == 2);
        cards(a).get(0).performClick();
        Intent toInfo = shadowOf(a).getNextStartedActivity();
        // Built from the exact intent the list started, so the result fed back below matches that
        // request.
        BookInfoActivity info = Robolectric.buildActivity(BookInfoActivity.class, toInfo).setup().get();
        // The delete item is only triggered once the screen's book field has been filled by its
        // load.
        Ui.waitFor("the book", () -> info.book != null);
        // The menu item goes straight to the handler, which opens a confirmation dialog. Its
        // positive button performs the delete.
        info.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.delete_book_item));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.waitFor("deleted", info::isFinishing);

        // The info screen's result code and data are handed back to the list by hand, paired with
        // the start intent. The list then reloads and shows only the remaining book.
        shadowOf(a).receiveResult(toInfo, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        Ui.waitFor("the other book alone", () -> cards(a).size() == 1 && "Бесы ".equals(cards(a).get(0).titleView.getText().toString()));
    }

    @Test
    public void cardShowsOriginalTitleAuthorGenreAndCover() throws Exception {
        // An 8 by 8 bitmap compressed to PNG gives real image bytes for the cover part.
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Only the original-language title and author are set, so the card must fall back to them.
        // Genre id 1 is expected to appear as the genre label asserted below.
        addBook("olga", "{\"title_original\":\"War and Peace\",\"author_in_original_lang\":\"Tolstoy\",\"genre_id\":1}", png.toByteArray());
        LibraryActivity a = list(new Intent().putExtra("table", "AVAILABLE"));
        Ui.waitFor("the card", () -> cards(a).size() == 1);
        BookButton card = cards(a).get(0);
        assertEquals("War and Peace ", card.titleView.getText().toString());
        assertEquals("Tolstoy ", card.authorView.getText().toString());
        assertEquals("Роман", card.genreView.getText().toString());
        // The cover arrives after the card text. It is done once the progress view is gone and the
        // image view holds a bitmap.
        Ui.waitFor("the cover", () -> card.progressView.getVisibility() == View.GONE
                && card.coverView.getDrawable() instanceof BitmapDrawable);
    }

    // ---------------------------------------------------------------- autofill, add

    @Test
    public void autofillSearchHandsTheChosenBookBackToTheForm() throws Exception {
        // A second owner with its own library owns the book, so the autofill search is shown to
        // reach books outside the signed-in user's library.
        server.register("petr", "pw", "OWNER", "Другая");
        int id = addBook("petr", "{\"title_ru\":\"Война и мир\"}");
        // The initial filter label and value make the screen search as soon as it opens.
        Intent start = new Intent().putExtra("table", "AUTOFILL")
                .putExtra("initialFilterLabel", "Заглавие (RU)").putExtra("initialFilterValue", "Война");
        LibraryActivity a = list(start);
        assertEquals("Автозаполнение", a.getSupportActionBar().getTitle());
        assertEquals(View.GONE, a.findViewById(R.id.add_button).getVisibility());
        Ui.waitFor("the other library's book", () -> cards(a).size() == 1);

        cards(a).get(0).performClick();
        Intent info = shadowOf(a).getNextStartedActivity();
        assertEquals("AUTOFILL", info.getStringExtra("table"));
        // The info screen's answer is simulated as an OK result carrying the chosen id. The list
        // must pass that same id back as its own OK result and finish.
        shadowOf(a).receiveResult(info, Activity.RESULT_OK, new Intent().putExtra("autofillBookId", String.valueOf(id)));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(String.valueOf(id), shadowOf(a).getResultIntent().getStringExtra("autofillBookId"));
    }

    @Test
    public void autofillNeedsThreeCharacters() {
        // Two characters are below the three-character minimum, so the screen shows the message
        // instead of searching, and no cards appear.
        LibraryActivity a = list(new Intent().putExtra("table", "AUTOFILL").putExtra("initialFilterValue", "Во"));
        assertEquals("Введите не менее 3 символов для поиска", ((TextView) a.findViewById(R.id.info_label)).getText().toString());
        assertEquals(0, cards(a).size());
    }

    @Test
    public void addButtonOpensTheFormForThisShelf() throws Exception {
        int[] ids = shelfWithBook();
        LibraryActivity a = list(shelfIntent(ids));
        Ui.click(a, "Добавить книгу");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(AddEditBookActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("add", next.getStringExtra("cmd"));
        assertEquals("AVAILABLE", next.getStringExtra("table"));
        // getIntExtra defaults to -1, so a missing or non-int extra fails the comparison.
        assertEquals(ids[0], next.getIntExtra("placeId", -1));
        assertEquals(ids[1], next.getIntExtra("shelfId", -1));
    }

    // ---------------------------------------------------------------- shelf menu

    @Test
    public void shelfInfoShowsItsNameAndDescription() throws Exception {
        LibraryActivity a = list(shelfIntent(shelfWithBook()));
        shadowOf(a).clickMenuItem(R.id.menu_info);
        Ui.waitFor("the info dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        // Collects the text of every TextView in the dialog because the lines are checked by
        // content, not by id. The collected list becomes the failure message so a mismatch shows
        // what was there.
        for (View v : views(dialog.getWindow().getDecorView(), TextView.class)) texts.add(((TextView) v).getText().toString());
        assertTrue(texts.toString(), texts.contains("Название: Полка 1") && texts.contains("Описание: у окна"));
    }

    @Test
    public void shelfRenameSendsTheTypedNameAndDescription() throws Exception {
        int[] ids = shelfWithBook();
        LibraryActivity a = list(shelfIntent(ids));
        shadowOf(a).clickMenuItem(R.id.menu_edit);
        Ui.waitFor("the edit dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<View> edits = views(dialog.getWindow().getDecorView(), EditText.class);
        // The first field is pre-filled with the shelf's current name; the second holds the
        // description.
        assertEquals("Полка 1", ((EditText) edits.get(0)).getText().toString());
        ((EditText) edits.get(0)).setText("Полка 2");
        ((EditText) edits.get(1)).setText("у двери");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The title is "place - shelf" and follows the rename. contentEquals compares it as a
        // CharSequence.
        Ui.waitFor("the new title", () -> "Зал - Полка 2".contentEquals(a.getSupportActionBar().getTitle()));
        // Confirms the server stored both new values, not just the screen's title.
        JSONObject shelf = call("olga", "GET", "/library/places/" + ids[0] + "/shelves/" + ids[1], null);
        assertEquals("Полка 2", shelf.getString("shelve_name"));
        assertEquals("у двери", shelf.getString("description"));
    }

    @Test
    public void shelfDeleteAsksThenRemovesItAndCloses() throws Exception {
        int[] ids = shelfWithBook();
        LibraryActivity a = list(shelfIntent(ids));
        shadowOf(a).clickMenuItem(R.id.menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.waitFor("the screen to close", a::isFinishing);
        Ui.waitFor("toast " + "Полка успешно удалена!", () -> "Полка успешно удалена!".equals(ShadowToast.getTextOfLatestToast()));
        // The shelf listing is a JSON array, which call wraps under "data". An empty array means
        // the shelf is gone.
        assertEquals(0, call("olga", "GET", "/library/places/" + ids[0] + "/shelves", null).getJSONArray("data").length());
    }

    // ---------------------------------------------------------------- library info

    @Test
    public void libraryInfoShowsNameDescriptionAndCounts() throws Exception {
        addBook("olga", "{\"title_ru\":\"Идиот\"}");
        LibraryInfoActivity a = libraryInfo("OWNER");
        // Waits for the content block, which becomes visible once the library has loaded.
        Ui.waitFor("the library", () -> a.findViewById(R.id.library_info_content).getVisibility() == View.VISIBLE);
        assertEquals("Светоч", text(a, R.id.library_name_value));
        // The whole stats text is the failure message. Only the book count part is checked.
        assertTrue(text(a, R.id.library_stats_value), text(a, R.id.library_stats_value).contains("Книг: 1"));
    }

    @Test
    public void ownerEditsLibraryNameAndDescription() throws Exception {
        LibraryInfoActivity a = libraryInfo("OWNER");
        // isMember must turn true before the edit menu item is used.
        Ui.waitFor("the library", () -> a.isMember);
        shadowOf(a).clickMenuItem(R.id.action_edit_info);
        assertEquals(View.VISIBLE, a.findViewById(R.id.library_edit_block).getVisibility());
        Ui.type(a, R.id.library_name_edit, "Маяк");
        Ui.type(a, R.id.library_description_edit, "Городская");
        // Saving sends the edits and closes the screen with RESULT_OK. The server is then read to
        // confirm both fields.
        shadowOf(a).clickMenuItem(R.id.action_save_info);
        Ui.waitFor("the screen to close", a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        JSONObject info = call("olga", "GET", "/library/info", null);
        assertEquals("Маяк", info.getString("name"));
        assertEquals("Городская", info.getString("description"));
    }

    @Test
    public void librarianWithoutLibraryCreatesOne() throws Exception {
        // A librarian registered with no library gets the create form instead of library info.
        server.register("lena", "pw", "LIBRARIAN", null);
        signIn("lena", "LIBRARIAN");
        LibraryInfoActivity a = libraryInfo("LIBRARIAN");
        Ui.waitFor("the create form", () -> a.findViewById(R.id.library_create_block).isShown());
        Ui.type(a, R.id.library_create_name, "Маяк");
        Ui.click(a, "Создать библиотеку");
        Ui.waitFor("the new library", () -> "Маяк".equals(text(a, R.id.library_name_value)) && a.findViewById(R.id.library_info_content).isShown());
        // Matches the server's state dump as raw JSON text, so key order, the empty description
        // and the new owner must all be exactly as written.
        assertTrue(server.stateJson().contains("\"name\":\"Маяк\",\"description\":\"\",\"owner\":\"lena\""));
        // Creating a library promotes the role to OWNER in both the stored session and
        // MainActivity's static field.
        assertEquals("OWNER", SessionStore.readRole(RuntimeEnvironment.getApplication()));
        assertEquals("OWNER", MainActivity.userRole);
        Ui.waitFor("membership", () -> a.isMember);
        shadowOf(a).clickMenuItem(R.id.action_edit_info);
        assertEquals(View.VISIBLE, a.findViewById(R.id.library_edit_block).getVisibility());
    }

    @Test
    public void takenLibraryNameIsMarkedOnTheNameField() {
        server.register("lena", "pw", "LIBRARIAN", null);
        signIn("lena", "LIBRARIAN");
        LibraryInfoActivity a = libraryInfo("LIBRARIAN");
        Ui.waitFor("the create form", () -> a.findViewById(R.id.library_create_block).isShown());
        // A lower-case form of the existing library's name is refused, so the uniqueness check
        // ignores case.
        Ui.type(a, R.id.library_create_name, "светоч");
        Ui.click(a, "Создать библиотеку");
        EditText name = a.findViewById(R.id.library_create_name);
        // The error and the re-enabled create button together show the request has come back.
        Ui.waitFor("the name error", () -> name.getError() != null && a.findViewById(R.id.library_create_button).isEnabled());
        assertEquals("Библиотека с таким названием уже существует", name.getError().toString());
    }

    // ---------------------------------------------------------------- staff and themes

    @Test
    @Config(qualifiers = "xhdpi")
    public void ownerSeesAndFiresLibrarians() throws Exception {
        // The librarian is hired through the offer flow. The owner sends an offer notification,
        // and the librarian accepts it by its id.
        server.register("lena", "pw", "LIBRARIAN", null);
        int offer = call("olga", "POST", "/notifications/offer", "recipient=lena").getInt("id");
        call("lena", "POST", "/librarians", "notificationId=" + offer);
        ListActivity a = Robolectric.buildActivity(ListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ListActivity.class)
                .putExtra("cmd", "librarians")).setup().get();
        assertEquals("Работники", a.getSupportActionBar().getTitle());
        Ui.waitFor("lena's row", () -> ((LinearLayout) a.findViewById(R.id.list_ll)).getChildCount() == 1);
        // The row's text size must equal the text_dim resource as resolved at the xhdpi density
        // set on this test, within 0.01.
        assertEquals(a.getResources().getDimension(R.dimen.text_dim), ((TextView) Ui.text(a, "lena")).getTextSize(), 0.01f);
        Ui.click(a, "Уволить");
        // After firing, the staff list holds one TextView, the empty-staff message.
        Ui.waitFor("the empty staff", () -> views(a.findViewById(R.id.list_ll), TextView.class).size() == 1
                && "В библиотеке пока нет работников.".equals(((TextView) views(a.findViewById(R.id.list_ll), TextView.class).get(0)).getText().toString()));
        // The server state confirms the library now has no librarians.
        assertTrue(server.stateJson().contains("\"owner\":\"olga\",\"librarians\":[]"));
    }

    @Test
    public void choosingAThemeStoresItAndRecreatesTheScreen() {
        ListActivity a = Robolectric.buildActivity(ListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ListActivity.class)
                .putExtra("cmd", "themes")).setup().get();
        Ui.click(a, "Океан");
        // The chosen theme's key is stored under "theme" in the app_prefs file; mode 0 is private.
        assertEquals("ocean", a.getSharedPreferences("app_prefs", 0).getString("theme", null));
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void pagingWalksThePagesAndAFilterMatchingNothingEmptiesTheList() throws Exception {
        // Twelve books, each with an ISBN1 ending in i mod 10. Book 3 is the only one ending in 3,
        // while books 1 and 11 share an ending, as do books 2 and 12.
        for (int i = 1; i <= 12; i++) addBook("olga", "{\"title_ru\":\"Книга " + i + "\",\"isbn1\":\"978517090541" + (i % 10) + "\"}");
        LibraryActivity a = list(new Intent().putExtra("table", "AVAILABLE"));
        // Pages hold ten cards, so twelve books give 10 and then 2.
        Ui.waitFor("page 1", () -> cards(a).size() == 10);
        // INVISIBLE rather than GONE, so hiding the button keeps its place in the layout.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.previous_button).getVisibility());
        Ui.click(a, "Вперёд");
        Ui.waitFor("page 2", () -> cards(a).size() == 2);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.next_button).getVisibility());
        Ui.click(a, "Назад");
        Ui.waitFor("page 1 again", () -> cards(a).size() == 10);

        select(a, "ISBN1");
        Ui.type(a, R.id.filter_edit, "9785170905413");
        Ui.click(a, "Найти");
        Ui.waitFor("the one ISBN", () -> cards(a).size() == 1);
        assertEquals("Книга 3 ", cards(a).get(0).titleView.getText().toString());

        select(a, "Заглавие (RU)");
        Ui.type(a, R.id.filter_edit, "нет такой");
        Ui.click(a, "Найти");
        // With no card count to wait for, the end of the request is detected by the removal of the
        // fragment tagged "loading".
        Ui.waitFor("the request", () -> a.getSupportFragmentManager().findFragmentByTag("loading") == null);
        assertEquals(0, cards(a).size());
        // An empty result also hides the next button.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.next_button).getVisibility());
    }

    @Test
    public void librarianNotHiredIsToldSoAndSeesNoList() {
        server.register("lena", "pw", "LIBRARIAN", null);
        signIn("lena", "LIBRARIAN");
        LibraryActivity a = list(new Intent().putExtra("table", "AVAILABLE"));
        // A librarian who has not been hired gets a toast and no cards.
        Ui.waitFor("the message", () -> "Вы не наняты!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, cards(a).size());
    }

    @Test
    public void offlineListShowsTheSavedPage() throws Exception {
        addBook("olga", "{\"title_ru\":\"Идиот\"}");
        LibraryActivity a = list(new Intent().putExtra("table", "AVAILABLE"));
        Ui.waitFor("the card", () -> cards(a).size() == 1);
        // The field is cleared so tearDown does not stop the server again. The next search then
        // cannot connect, and the screen falls back to the page saved from the earlier load.
        server.stop();
        server = null;
        Ui.click(a, "Найти");
        Ui.waitFor("the saved page", () -> cards(a).size() == 1
                && "Показана последняя сохранённая версия каталога.".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---------------------------------------------------------------- helpers

    private static void signIn(String nick, String role) {
        // Every helper request and every registration uses the same password, so only the nick and
        // role vary.
        SessionStore.saveSession(RuntimeEnvironment.getApplication(), nick, "pw", role);
    }

    private static LibraryActivity list(Intent extras) {
        // The caller's extras are copied onto an intent aimed at LibraryActivity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LibraryActivity.class).putExtras(extras);
        return Robolectric.buildActivity(LibraryActivity.class, intent).setup().get();
    }

    private static LibraryInfoActivity libraryInfo(String role) {
        // The info screen gets its role through MainActivity's static field, set before the
        // activity is built.
        MainActivity.userRole = role;
        return Robolectric.buildActivity(LibraryInfoActivity.class).setup().get();
    }

    /** The extras ShelvesActivity's shelf button puts. */
    private static Intent shelfIntent(int[] ids) {
        // shelfFilter repeats the shelf id as a string beside the int shelfId, matching the extras
        // checked in the places tests.
        return new Intent().putExtra("table", "AVAILABLE").putExtra("shelfId", ids[1]).putExtra("shelfName", "Полка 1")
                .putExtra("placeId", ids[0]).putExtra("placeName", "Зал").putExtra("shelfFilter", String.valueOf(ids[1]));
    }

    /** A place "Зал" with a shelf "Полка 1" holding one book, beside a book on no shelf: {placeId, shelfId}. */
    private static int[] shelfWithBook() throws Exception {
        // The description "у окна" is what the shelf-info test expects in its dialog.
        int place = call("olga", "POST", "/library/places", "name=Зал").getInt("id");
        int shelf = call("olga", "POST", "/library/places/" + place + "/shelves", "shelve_name=Полка 1&description=у окна").getInt("id");
        addBook("olga", "{\"title_ru\":\"На полке\",\"shelve_id\":" + shelf + "}");
        addBook("olga", "{\"title_ru\":\"Без полки\"}");
        return new int[]{place, shelf};
    }

    private static void select(Activity a, String label) {
        Spinner spinner = a.findViewById(R.id.filter_spin);
        String[] labels = a.getResources().getStringArray(R.array.filter_spinner);
        // Maps a label to its index in the filter_spinner array. This relies on the screen's
        // spinner holding the labels in that same order.
        spinner.setSelection(java.util.Arrays.asList(labels).indexOf(label));
    }

    private static List<BookButton> cards(LibraryActivity a) {
        List<BookButton> list = new ArrayList<>();
        for (View v : views(a.findViewById(R.id.books_ll), BookButton.class)) list.add((BookButton) v);
        return list;
    }

    /**
     * A depth-first walk that collects views of the type in child order. A matching view's
     * children are not searched, so nested matches are skipped.
     */
    private static List<View> views(View root, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(root);
        else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int addBook(String nick, String json) throws Exception {
        return addBook(nick, json, null);
    }

    /** POST /library/books as the app sends it: the book JSON as part "data", the cover as part "cover-photo". */
    private static int addBook(String nick, String json, byte[] cover) throws Exception {
        // The book JSON goes as a plain form part named "data".
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("data", json);
        // The cover part is added only when bytes are given, with a fixed file name and the PNG
        // media type.
        if (cover != null) body.addFormDataPart("cover-photo", "c.png", RequestBody.create(cover, MediaType.get("image/png")));
        return send(nick, "POST", "/library/books", body.build()).getInt("id");
    }

    /** A call to the server as the given user; form is "a=b&c=d" or null. Arrays come back as {"data": [...]}. */
    private static JSONObject call(String nick, String method, String path, String form) throws Exception {
        RequestBody body = null;
        if (form != null) {
            okhttp3.FormBody.Builder b = new okhttp3.FormBody.Builder();
            // Each pair is split at its first '=', so a value may contain '=' but not '&'. A pair
            // with no '=' throws.
            for (String pair : form.split("&")) b.add(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            body = b.build();
        }
        return send(nick, method, path, body);
    }

    private static JSONObject send(String nick, String method, String path, RequestBody body) throws Exception {
        // Basic auth with the nick and the shared password on every request.
        Request request = new Request.Builder().url(HOST + path).header("Authorization", Credentials.basic(nick, "pw"))
                .method(method, body).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            String text = response.body().string();
            // A non-success status fails the test, and the message carries the path, code and
            // body.
            assertTrue(path + ": " + response.code() + " " + text, response.isSuccessful());
            assertNotNull(text);
            // Array bodies are wrapped so callers always get a JSONObject. For example, "[{...}]"
            // becomes {"data":[{...}]} with one entry, and "[]" gives a data array of length 0.
            return text.trim().startsWith("[") ? new JSONObject().put("data", new JSONArray(text)) : new JSONObject(text);
        }
    }
}
