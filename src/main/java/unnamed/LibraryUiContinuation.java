/*
 * Runs one of eighteen small steps of the library app, chosen by the id field, as a suspendable
 * two-argument block. invoke casts its first argument to the receiver (a Scope, a ValueResult or a
 * ValueMapHolder), asks create for a fresh copy bound to the given completion, and runs that
 * copy's invokeSuspend at once with unit. create copies source and target from the prototype, so
 * values captured at construction (activities, views, JSON arrays, strings, bitmaps) reach the
 * run; ids 7, 13 and 15 instead take the receiver as their target. invokeSuspend does the step
 * itself: filling spinners and dialogs, building book, worker and notification views, loading
 * cover bitmaps, joining a child job, or checking preference keys. Any throwable leaves through
 * sneakyThrow unchanged.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.eltedex.library.AddEditBookActivity;
import com.eltedex.library.LibraryActivity;
import com.eltedex.library.LibraryInfoActivity;
import com.eltedex.library.ListActivity;
import com.eltedex.library.NotificationActivity;
import com.eltedex.library.PlacesActivity;
import com.eltedex.library.R;
import com.eltedex.library.SettingsActivity;
import com.eltedex.library.ShelvesActivity;
import com.eltedex.library.UserInfoActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One class serves every branch, so the runtime types of source and target differ by id and are
 * fixed only by the casts in create and invokeSuspend; a prototype built with the wrong objects
 * for its id fails with a ClassCastException on first use.
 */
public final class LibraryUiContinuation extends SuspendBlock implements TwoArgFunction {

    // Selects which of the blocks below this instance runs.
    public final int id;

    /**
     * Set once at construction; for ids 7, 13 and 15 it is the only captured value, a ValueResult,
     * a TwoArgFunction or a Set respectively.
     */
    public final Object source;

    /**
     * Not final because create assigns the receiver to it after construction for ids 7, 13 and 15;
     * for the other ids the constructor sets it and nothing here changes it later.
     */
    public Object target;

    /**
     * Builds the id 4 prototype, which later installs the adapter on the spinner; the spinner goes
     * to source and the adapter to target, the reverse of the argument order of the four-argument
     * constructor below.
     */
    public LibraryUiContinuation(Spinner spinner, IdSpinnerAdapter adapter, Completion completion) {
        super(2, completion);
        this.id = 4;
        this.source = spinner;
        this.target = adapter;
    }

    @Override
    public final Object invoke(Object target, Object source) {
        // The same unit value is passed into the fresh copy's invokeSuspend and returned by the
        // branches that discard that call's result.
        UnitValue unit = UnitValue.INSTANCE;
        // Every branch creates a new copy and runs it at once; ids 2, 6, 7, 13 and 15 return what
        // invokeSuspend produced (the dialog's show result, a bitmap or null, a boolean, the job's
        // value, a boolean), and all others return unit.
        switch (this.id) {
            case 0: {
                Scope scope = (Scope) target;
                ((LibraryUiContinuation) create((Completion) source, scope)).invokeSuspend(unit);
                return unit;
            }
            case 1: {
                Scope scope = (Scope) target;
                ((LibraryUiContinuation) create((Completion) source, scope)).invokeSuspend(unit);
                return unit;
            }
            case 2: {
                Scope scope = (Scope) target;
                return ((LibraryUiContinuation) create((Completion) source, scope)).invokeSuspend(unit);
            }
            case 3: {
                Scope scope = (Scope) target;
                ((LibraryUiContinuation) create((Completion) source, scope)).invokeSuspend(unit);
                return unit;
            }
            case 4: {
                Scope scope = (Scope) target;
                ((LibraryUiContinuation) create((Completion) source, scope)).invokeSuspend(unit);
                return unit;
            }
            case 5: {
                Scope scope = (Scope) target;
                ((LibraryUiContinuation) create((Completion) source, scope)).invokeSuspend(unit);
                return unit;
            }
            case 6: {
                Scope scope = (Scope) target;
                return ((LibraryUiContinuation) create((Completion) source, scope)).invokeSuspend(unit);
            }
            case 7: {
                // Id 7 receives a ValueResult instead of a Scope; create stores it as the copy's
                // target for the chapter comparison.
                ValueResult valueResult = (ValueResult) target;
                return ((LibraryUiContinuation) create((Completion) source, valueResult)).invokeSuspend(unit);
            }
            case 8: {
                Scope scope = (Scope) target;
                ((LibraryUiContinuation) create((Completion) source, scope)).invokeSuspend(unit);
                return unit;
            }
            case 9: {
                Scope scope = (Scope) target;
                ((LibraryUiContinuation) create((Completion) source, scope)).invokeSuspend(unit);
                return unit;
            }
            case 10: {
                Scope scope = (Scope) target;
                ((LibraryUiContinuation) create((Completion) source, scope)).invokeSuspend(unit);
                return unit;
            }
            case 11: {
                Scope scope = (Scope) target;
                ((LibraryUiContinuation) create((Completion) source, scope)).invokeSuspend(unit);
                return unit;
            }
            case 12: {
                Scope scope = (Scope) target;
                ((LibraryUiContinuation) create((Completion) source, scope)).invokeSuspend(unit);
                return unit;
            }
            case 13: {
                Scope scope = (Scope) target;
                // The receiver scope becomes the copy's target and supplies the job element that
                // the blocking join below runs under.
                return ((LibraryUiContinuation) create((Completion) source, scope)).invokeSuspend(unit);
            }
            case 14: {
                Scope scope = (Scope) target;
                ((LibraryUiContinuation) create((Completion) source, scope)).invokeSuspend(unit);
                return unit;
            }
            case 15: {
                // Id 15 receives the preference map holder, which becomes the target whose keys
                // are checked against the captured set.
                ValueMapHolder valueMapHolder = (ValueMapHolder) target;
                return ((LibraryUiContinuation) create((Completion) source, valueMapHolder)).invokeSuspend(unit);
            }
            case 16: {
                Scope scope = (Scope) target;
                ((LibraryUiContinuation) create((Completion) source, scope)).invokeSuspend(unit);
                return unit;
            }
            // Covers id 17, the only id create hands out beyond 0 to 16; any other id also lands
            // here and is cast the same way.
            default: {
                Scope scope = (Scope) target;
                ((LibraryUiContinuation) create((Completion) source, scope)).invokeSuspend(unit);
                return unit;
            }
        }
    }

    @Override
    public final Completion create(Completion source, Object target) {
        switch (this.id) {
            case 0:
                // Two-value branches pass target first and source second to the four-argument
                // constructor, which stores them in those same fields, so the copy sees exactly
                // the prototype's pair.
                return new LibraryUiContinuation((AddEditBookActivity) this.target, (Spinner) this.source, source, 0);
            case 1:
                return new LibraryUiContinuation((AddEditBookActivity) this.target, (BookInfo) this.source, source, 1);
            case 2:
                return new LibraryUiContinuation((ErrorCollector) this.target, (BaseLibraryActivity) this.source, source, 2);
            case 3:
                return new LibraryUiContinuation((BaseLibraryActivity) this.target, (String) this.source, source, 3);
            case 4:
                // Id 4 goes through its own constructor, whose order is swapped, so source is
                // passed first to land back in the same fields.
                return new LibraryUiContinuation((Spinner) this.source, (IdSpinnerAdapter) this.target, source);
            case 5:
                return new LibraryUiContinuation((BookButton) this.target, (Bitmap) this.source, source, 5);
            case 6:
                return new LibraryUiContinuation((BookButton) this.target, (String) this.source, source, 6);
            case 7: {
                // Only the captured ValueResult is copied; the receiver given to invoke becomes
                // the target. Ids 13 and 15 below follow the same pattern.
                LibraryUiContinuation continuation = new LibraryUiContinuation((ValueResult) this.source, source, 7);
                continuation.target = target;
                return continuation;
            }
            case 8:
                return new LibraryUiContinuation((JSONArray) this.target, (LibraryActivity) this.source, source, 8);
            case 9:
                return new LibraryUiContinuation((ProgressBar) this.target, (LibraryInfoActivity) this.source, source, 9);
            case 10:
                return new LibraryUiContinuation((ListActivity) this.target, (JSONArray) this.source, source, 10);
            case 11:
                return new LibraryUiContinuation((NotificationActivity) this.target, (ArrayList) this.source, source, 11);
            case 12:
                return new LibraryUiContinuation((PlacesActivity) this.target, (Button) this.source, source, 12);
            case 13: {
                LibraryUiContinuation continuation = new LibraryUiContinuation((TwoArgFunction) this.source, source, 13);
                continuation.target = target;
                return continuation;
            }
            case 14:
                return new LibraryUiContinuation((JSONArray) this.target, (SettingsActivity) this.source, source, 14);
            case 15: {
                LibraryUiContinuation continuation = new LibraryUiContinuation((Set) this.source, source, 15);
                continuation.target = target;
                return continuation;
            }
            case 16:
                return new LibraryUiContinuation((ShelvesActivity) this.target, (Button) this.source, source, 16);
            default:
                // Any id not matched above is rebuilt as id 17, so an unexpected id turns into the
                // user-info failure branch.
                return new LibraryUiContinuation((ProgressBar) this.target, (UserInfoActivity) this.source, source, 17);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // The try covers all branches so checked exceptions, such as JSONException from
        // getJSONObject or getString, can leave a method that declares none.
        try {
            UnitValue unit = UnitValue.INSTANCE;
            switch (this.id) {
                case 0: {
                    Results.throwOnFailure(result);
                    AddEditBookActivity addEditBookActivity = (AddEditBookActivity) this.target;
                    Spinner spinner = (Spinner) this.source;
                    // The returned list is used as a position-to-id map: the index of the
                    // activity's selectedId becomes the spinner position. With ids [3, 7, 9] and
                    // selectedId 7, position 1 is selected; a null list or an absent id leaves the
                    // current selection.
                    ArrayList selectedItemsIds = AddEditBookActivity.autofillLauncher(spinner);
                    if (selectedItemsIds != null) {
                        int iD = addEditBookActivity.selectedId;
                        if (selectedItemsIds.contains(new Integer(iD))) {
                            int s = addEditBookActivity.selectedId;
                            // Passing false selects the item without animation.
                            spinner.setSelection(selectedItemsIds.indexOf(new Integer(s)), false);
                        }
                    }
                    return unit;
                }
                case 1: {
                    // A null bookInfo means a new passage: no book is preselected and all three
                    // fields start empty.
                    BookInfo bookInfo = (BookInfo) this.source;
                    Results.throwOnFailure(result);
                    AddEditBookActivity addEditBookActivity2 = (AddEditBookActivity) this.target;
                    LinearLayout linearLayout = new LinearLayout(addEditBookActivity2);
                    // 1 is vertical orientation; the padding values are raw pixels, not dp.
                    linearLayout.setOrientation(1);
                    linearLayout.setPadding(48, 16, 48, 0);
                    Spinner spinner2 = new Spinner(addEditBookActivity2);
                    Iterable books = addEditBookActivity2.bibleBooks;
                    // Presizes the label list with the count from collectionSizeOrDefault, with 10
                    // given as the default.
                    int size = CollectionHelpers.collectionSizeOrDefault(books, 10);
                    ArrayList<String> destination = new ArrayList<>(size);
                    for (BibleBook book : (Iterable<BibleBook>) books) {
                        String label = book.name;
                        String subtitle = book.subtitle;
                        // A subtitle is shown in parentheses only when it is non-null and not
                        // blank: name Foo with subtitle Bar gives Foo (Bar), while a blank
                        // subtitle leaves just Foo.
                        if (subtitle != null) {
                            if (StringUtils.isBlank(subtitle)) {
                                subtitle = null;
                            }
                            if (subtitle != null) {
                                label = label + " (" + subtitle + ")";
                            }
                        }
                        destination.add(label);
                    }
                    // Labels are added in bibleBooks order, so a spinner position equals the
                    // book's index in that collection, which the lookup below relies on.
                    spinner2.setAdapter(new ArrayAdapter<>(addEditBookActivity2, android.R.layout.simple_spinner_dropdown_item, destination));
                    if (bookInfo != null) {
                        Iterator iterator = addEditBookActivity2.bibleBooks.iterator();
                        int index = 0;
                        // Linear scan for the book whose id equals bookInfo.bookId; index ends at
                        // that book's position, or -1 when none matches. With the match third in
                        // the collection, position 2 is selected.
                        while (true) {
                            if (!iterator.hasNext()) {
                                index = -1;
                                break;
                            }
                            if (((BibleBook) iterator.next()).id == bookInfo.bookId) {
                                break;
                            }
                            index++;
                        }
                        Number number = new Integer(index);
                        // -1 becomes null, so a book id not found in the collection leaves the
                        // spinner's selection untouched instead of passing a negative position.
                        if (number.intValue() < 0) {
                            number = null;
                        }
                        if (number != null) {
                            spinner2.setSelection(number.intValue());
                        }
                    }
                    EditText editText = new EditText(addEditBookActivity2);
                    editText.setHint("Глава");
                    // Input type 2 is the number class, so chapter and verse get a numeric
                    // keyboard; the pages field below sets no input type and accepts any text.
                    editText.setInputType(2);
                    String str2;
                    // The assignment inside the condition reads the chapter only when bookInfo is
                    // non-null; a null bookInfo or a null chapter falls back to an empty string.
                    // The verse and pages fields follow the same rule.
                    if (bookInfo == null || (str2 = bookInfo.chapter) == null) {
                        str2 = "";
                    }
                    editText.setText(str2);
                    EditText editText2 = new EditText(addEditBookActivity2);
                    editText2.setHint("Стих");
                    editText2.setInputType(2);
                    String str3;
                    if (bookInfo == null || (str3 = bookInfo.verse) == null) {
                        str3 = "";
                    }
                    editText2.setText(str3);
                    EditText editText3 = new EditText(addEditBookActivity2);
                    editText3.setHint("Страницы (необязательно)");
                    String str4;
                    if (bookInfo == null || (str4 = bookInfo.pages) == null) {
                        str4 = "";
                    }
                    editText3.setText(str4);
                    // Views are added in spinner, chapter, verse, pages order, which is their
                    // top-to-bottom order in the dialog.
                    linearLayout.addView(spinner2);
                    linearLayout.addView(editText);
                    linearLayout.addView(editText2);
                    linearLayout.addView(editText3);
                    AlertBuilder alertBuilder = new AlertBuilder(addEditBookActivity2);
                    AlertParams alertParams = (AlertParams) alertBuilder.params;
                    alertParams.title = "Текст Писания";
                    alertParams.view = linearLayout;
                    BookInfo editedInfo = (BookInfo) this.source;
                    // The save listener receives the spinner and all three fields so it can read
                    // their values when the button is pressed; editedInfo is the same captured
                    // bookInfo and may be null.
                    alertBuilder.setPositiveButton("Сохранить",
                            new PassageSaveListener(addEditBookActivity2, spinner2, editedInfo, editText, editText2, editText3));
                    alertBuilder.setNegativeButton("Отмена", null);
                    alertBuilder.show();
                    return unit;
                }
                case 2: {
                    Results.throwOnFailure(result);
                    // The collected errors become the dialog message, joined with a blank line
                    // between entries.
                    String joinedErrors = JoinHelper.joinToString(((ErrorCollector) this.target).errors, "\n\n", null, null, new TopicRenderer(3), 30);
                    BaseLibraryActivity baseLibraryActivity = (BaseLibraryActivity) this.source;
                    AlertBuilder alertBuilder2 = new AlertBuilder(baseLibraryActivity);
                    AlertParams alertParams = (AlertParams) alertBuilder2.params;
                    alertParams.title = "Не всё синхронизировалось";
                    alertParams.message = joinedErrors;
                    // Both buttons use SyncDialogListener on the same activity; the mode 0
                    // instance is wired to the close-and-delete button and the mode 1 instance to
                    // retry.
                    alertBuilder2.setNegativeButton("Закрыть и удалить", new SyncDialogListener(baseLibraryActivity, 0));
                    alertBuilder2.setPositiveButton("Повторить", new SyncDialogListener(baseLibraryActivity, 1));
                    // Unlike the other dialog branches this returns what show returns, and invoke
                    // passes it back for id 2.
                    return alertBuilder2.show();
                }
                case 3:
                    Results.throwOnFailure(result);
                    // Duration 0 is the short toast length; the message is the captured string.
                    Toast.makeText((BaseLibraryActivity) this.target, (String) this.source, 0).show();
                    return unit;
                case 4:
                    Results.throwOnFailure(result);
                    ((Spinner) this.source).setAdapter((IdSpinnerAdapter) this.target);
                    return unit;
                case 5: {
                    // A null bitmap is allowed here and leaves the placeholder image in place.
                    Bitmap bitmap = (Bitmap) this.source;
                    Results.throwOnFailure(result);
                    BookButton bookButton = (BookButton) this.target;
                    View progressView = bookButton.progressView;
                    // progressView and coverView are assigned when the button is built in id 8; if
                    // either is still null, Checks.uninitialized is called with its name and the
                    // branch ends by throwing.
                    if (progressView == null) {
                        Checks.uninitialized("progressView");
                        throw null;
                    }
                    // 8 is GONE: the progress view is hidden whether or not a bitmap arrived.
                    progressView.setVisibility(8);
                    if (bitmap != null) {
                        Log.d("BookButton", "Setting bitmap to ImageView");
                        ImageView coverView = bookButton.coverView;
                        if (coverView == null) {
                            Checks.uninitialized("coverView");
                            throw null;
                        }
                        coverView.setImageBitmap(bitmap);
                    } else {
                        // The log call's result is handed to Checks.ignore and nothing else
                        // changes, so the layout's placeholder image stays.
                        Checks.ignore(Log.d("BookButton", "Bitmap is null, keeping placeholder"));
                    }
                    return unit;
                }
                case 6: {
                    BookButton bookButton2 = (BookButton) this.target;
                    // Id 6 yields a Bitmap or null as its value, and invoke returns it to the
                    // caller.
                    String url = (String) this.source;
                    Results.throwOnFailure(result);
                    try {
                        // A cache hit returns at once without a network request; a null cache
                        // simply skips the lookup.
                        CoverCache cache = bookButton2.coverCache;
                        Bitmap bitmap = cache != null ? cache.get(url) : null;
                        if (bitmap != null) {
                            Log.d("BookButton", "Using cached cover: ".concat(url));
                            return bitmap;
                        }
                        Log.d("BookButton", "Downloading cover from: ".concat(url));
                        NetClient client = HttpClientHolder.client;
                        FetchResponse response = HttpClientHolder.fetch(url);
                        // A non-success status is logged with its code, the response is closed and
                        // null is returned.
                        if (!response.successful) {
                            Log.e("BookButton", "HTTP error: " + response.code);
                            response.close();
                            return null;
                        }
                        FetchBody body = response.body;
                        // A response without a body yields a null bitmap instead of an error.
                        if (body == null) {
                            bitmap = null;
                        } else {
                            InputStream stream = body.source().inputStream();
                            // If decoding throws, closeFinally is given the stream and the failure
                            // before the throwable is rethrown; on success the stream is closed
                            // right after decoding.
                            try {
                                // decodeStream returns null for data it cannot decode as an image,
                                // which ends as a null result that is not cached.
                                bitmap = BitmapFactory.decodeStream(stream);
                            } catch (Throwable th) {
                                CoroutineSupport.closeFinally(stream, th);
                                throw th;
                            }
                            stream.close();
                        }
                        Log.d("BookButton", "Downloaded bitmap: " + bitmap);
                        if (bitmap != null) {
                            Context context = bookButton2.getContext();
                            // Caching is on unless LibrarySettings has cache_book_covers set to
                            // false; a missing key counts as true.
                            if (context.getSharedPreferences("LibrarySettings", 0).getBoolean("cache_book_covers", true)) {
                                Log.d("BookButton", "Caching bitmap");
                                CoverCache coverCache = bookButton2.coverCache;
                                if (coverCache != null) {
                                    coverCache.put(url, bitmap);
                                }
                            }
                        }
                        return bitmap;
                    } catch (Exception e) {
                        Log.e("BookButton", "Error loading cover: " + e);
                        return null;
                    }
                }
                case 7: {
                    Results.throwOnFailure(result);
                    ValueResult valueResult = (ValueResult) this.target;
                    // True only when the receiver is a TerminalResult whose chapter is at most the
                    // captured one: chapter 3 against 5 gives true, 6 against 5 gives false, and
                    // any non-terminal receiver gives false.
                    return valueResult instanceof TerminalResult && valueResult.chapter <= ((ValueResult) this.source).chapter;
                }
                case 8: {
                    Results.throwOnFailure(result);
                    JSONArray jSONArray = (JSONArray) this.target;
                    // One BookButton is built and appended per array element, in array order.
                    int length = jSONArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject book = jSONArray.getJSONObject(i);
                        LibraryActivity libraryActivity = (LibraryActivity) this.source;
                        // books_ll is looked up again for each book, and every button goes into
                        // that same container.
                        View view = libraryActivity.findViewById(R.id.books_ll);
                        ViewGroup linearLayout2 = (LinearLayout) view;
                        // Each text prefers the Russian field, then the original one, then an
                        // empty string, and gets a trailing space; with title_ru absent and
                        // title_original Foo the title is Foo followed by a space.
                        String title = book.optString("title_ru", book.optString("title_original", "")) + " ";
                        String author = book.optString("author_ru", book.optString("author_original", "")) + " ";
                        String genre = book.optString("genre", "");
                        // A genre stored as JSON null comes back from optString as the text null,
                        // so matching that text treats it like a missing genre, which then becomes
                        // empty.
                        if (StringMatcher.equalsText(genre, "null")) {
                            genre = null;
                        }
                        if (genre == null) {
                            genre = "";
                        }
                        // The cover URL is only logged here; it is resolved and loaded further
                        // down.
                        String coverUrl = book.optString("cover_photo_url", "");
                        if (coverUrl.length() > 0) {
                            Log.d("LibraryActivity", "Found cover for " + title + ": " + coverUrl);
                        }
                        BookButton bookButton3 = new BookButton(libraryActivity);
                        // Recipient starts empty and is replaced only when issue_info carries a
                        // non-empty recipient_name.
                        bookButton3.recipient = "";
                        bookButton3.title = title;
                        bookButton3.author = author;
                        bookButton3.genre = genre;
                        // Inflating with attach true puts the item layout inside the button
                        // itself, so the findViewById calls below search that layout.
                        LayoutInflater.from(bookButton3.getContext()).inflate(R.layout.view_book_item, bookButton3, true);
                        // Elevation is 2 dp converted to pixels by screen density: with density
                        // 3.0 it is 6 px.
                        bookButton3.setElevation(bookButton3.getResources().getDisplayMetrics().density * 2.0F);
                        TextView titleView = (TextView) bookButton3.findViewById(R.id.book_title);
                        // Each required child view missing from the layout aborts with a
                        // RuntimeException naming it, which also stops building the remaining
                        // books.
                        if (titleView == null) {
                            throw new RuntimeException("book_title not found in layout");
                        }
                        bookButton3.titleView = titleView;
                        TextView authorView = (TextView) bookButton3.findViewById(R.id.book_author);
                        if (authorView == null) {
                            throw new RuntimeException("book_author not found in layout");
                        }
                        bookButton3.authorView = authorView;
                        TextView genreView = (TextView) bookButton3.findViewById(R.id.book_genre);
                        if (genreView == null) {
                            throw new RuntimeException("book_genre not found in layout");
                        }
                        bookButton3.genreView = genreView;
                        TextView recipientView = (TextView) bookButton3.findViewById(R.id.book_recipient);
                        if (recipientView == null) {
                            throw new RuntimeException("book_recipient not found in layout");
                        }
                        bookButton3.recipientView = recipientView;
                        ImageView coverView = (ImageView) bookButton3.findViewById(R.id.book_cover);
                        if (coverView == null) {
                            throw new RuntimeException("book_cover not found in layout");
                        }
                        bookButton3.coverView = coverView;
                        ProgressBar progressBar = (ProgressBar) bookButton3.findViewById(R.id.book_cover_progress);
                        if (progressBar == null) {
                            throw new RuntimeException("book_cover_progress not found in layout");
                        }
                        bookButton3.progressView = progressBar;
                        Log.d("BookButton", "Views initialized successfully");
                        bookButton3.bindTexts();
                        // The card background is on unless book_card_background is false in
                        // LibrarySettings.
                        bookButton3.setCardBackgroundEnabled(libraryActivity.getSharedPreferences("LibrarySettings", 0)
                                .getBoolean("book_card_background", true));
                        JSONObject issueInfo = book.optJSONObject("issue_info");
                        if (issueInfo != null) {
                            String recipientName = issueInfo.optString("recipient_name", "");
                            if (recipientName.length() > 0) {
                                bookButton3.setRecipient(recipientName);
                            }
                        }
                        String host = libraryActivity.getString(R.string.host);
                        Log.d("BookButton", "setCover called with url=" + coverUrl + ", host=" + host);
                        // The button's scope is made only once, from a new parent job combined
                        // with MainDispatcherHolder.MAIN, and later cover loads for this button
                        // are launched in it.
                        if (bookButton3.scope == null) {
                            ParentJob parentJob = Results.newParentJob();
                            TaskDispatcher dispatcher = DispatcherHolder.DEFAULT;
                            CoroutineContextHolder scopeContext = CoroutineSupport.combine(parentJob, MainDispatcherHolder.MAIN);
                            bookButton3.scope = new SimpleScope(scopeContext);
                        }
                        // The cover cache is also created only when none exists yet, from the
                        // button's context.
                        if (bookButton3.coverCache == null) {
                            Context context = bookButton3.getContext();
                            bookButton3.coverCache = new CoverCache(Objects.requireNonNull(context));
                        }
                        // Both an empty URL and the text null leave the placeholder in place and
                        // the progress view untouched.
                        if (coverUrl.length() == 0 || coverUrl.equals("null")) {
                            Log.d("BookButton", "URL is empty or null, showing placeholder");
                        } else {
                            Log.d("BookButton", "Starting cover load for: ".concat(coverUrl));
                            View progressView2 = bookButton3.progressView;
                            if (progressView2 == null) {
                                Checks.uninitialized("progressView");
                                throw null;
                            }
                            // 0 is VISIBLE: progress shows while the URL is checked and loaded.
                            progressView2.setVisibility(0);
                            // A URL starting with a slash is treated as a path on the host from
                            // the host string resource, so /covers/1.jpg is appended to that host
                            // value.
                            if (coverUrl.startsWith("/")) {
                                coverUrl = host.concat(coverUrl);
                            }
                            // After resolution only http and https URLs are loaded; anything else,
                            // including a path whose host string lacks one of these schemes, hides
                            // the progress again and keeps the placeholder.
                            if (!coverUrl.startsWith("http://") && !coverUrl.startsWith("https://")) {
                                Log.d("BookButton", "Invalid URL scheme, skipping: ".concat(coverUrl));
                                View progressView3 = bookButton3.progressView;
                                if (progressView3 == null) {
                                    Checks.uninitialized("progressView");
                                    throw null;
                                }
                                progressView3.setVisibility(8);
                            } else {
                                Log.d("BookButton", "Final URL: ".concat(coverUrl));
                                SimpleScope scope = bookButton3.scope;
                                if (scope != null) {
                                    // LoadBlock gets the button and the final URL and runs in the
                                    // button's scope; if the scope were null, the load would be
                                    // skipped with the progress left visible.
                                    CoroutineSupport.launch(scope, null, null, new LoadBlock(bookButton3, coverUrl, null, 3), 3);
                                }
                            }
                        }
                        BaseLibraryActivity baseActivity = libraryActivity;
                        // The click listener receives the book object, its title with the trailing
                        // space, and issueInfo, which may be null.
                        bookButton3.setOnClickListener(new ItemClickListener(baseActivity, book, title, issueInfo, 2));
                        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
                        linearLayout2.addView(bookButton3, -1, -2);
                        ViewGroup.LayoutParams layoutParams = bookButton3.getLayoutParams();
                        // The LinearLayout parent created these params during addView and they
                        // extend MarginLayoutParams, so the cast holds; the 10 dp top margin takes
                        // effect when they are set back.
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
                        params.topMargin = baseActivity.dpToPx(10);
                        bookButton3.setLayoutParams(params);
                    }
                    return unit;
                }
                case 9:
                    Results.throwOnFailure(result);
                    ((ProgressBar) this.target).setVisibility(8);
                    Toast.makeText((LibraryInfoActivity) this.source, "Не удалось загрузить информацию о библиотеке", 0).show();
                    return unit;
                case 10: {
                    Results.throwOnFailure(result);
                    ListActivity listActivity = (ListActivity) this.target;
                    JSONArray jSONArray2 = (JSONArray) this.source;
                    View view2 = listActivity.findViewById(R.id.list_ll);
                    ViewGroup linearLayout4 = (LinearLayout) view2;
                    // An empty array shows a single message instead of rows; height 0 with weight
                    // 1 lets it take the container's remaining space, and gravity 17 centers the
                    // text.
                    if (jSONArray2.length() == 0) {
                        TextView textView = new TextView(listActivity);
                        textView.setText("В библиотеке пока нет работников.");
                        textView.setTextSize(18.0f);
                        textView.setGravity(17);
                        textView.setTextColor(listActivity.resolveThemeAttr(R.attr.body_text_color));
                        textView.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1.0f));
                        linearLayout4.addView(textView);
                    } else {
                        // Two shared params: the button wraps its content with weight 0, and the
                        // name takes weight 1 so it absorbs the row's free width.
                        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-2, -2, 0.0f);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2, 1.0f);
                        int length = jSONArray2.length();
                        for (int i = 0; i < length; i++) {
                            String worker = jSONArray2.getString(i);
                            LinearLayout row = new LinearLayout(listActivity);
                            // 0 is horizontal orientation, putting each name and its button side
                            // by side.
                            row.setOrientation(0);
                            TextView workerName = new TextView(listActivity);
                            workerName.setText(worker);
                            // getDimension already returns pixels, so the unit is set to pixels to
                            // keep the size from being scaled a second time.
                            workerName.setTextSize(TypedValue.COMPLEX_UNIT_PX, workerName.getResources().getDimension(R.dimen.text_dim));
                            workerName.setLayoutParams(params);
                            Button removeButton = new Button(listActivity);
                            removeButton.setText("Уволить");
                            removeButton.setLayoutParams(layoutParams3);
                            removeButton.setBackgroundTintList(ColorStateList.valueOf(listActivity.resolveThemeAttr(R.attr.button_color)));
                            // The remove listener gets the worker's name string and mode 1.
                            removeButton.setOnClickListener(new RemoveClickListener(listActivity, worker, 1));
                            row.addView(workerName);
                            row.addView(removeButton);
                            linearLayout4.addView(row);
                        }
                    }
                    return unit;
                }
                case 11: {
                    Results.throwOnFailure(result);
                    NotificationActivity notificationActivity = (NotificationActivity) this.target;
                    // A null adapter means the activity has not set it yet; Checks.uninitialized
                    // is called and the branch throws.
                    NotificationAdapter adapter = notificationActivity.adapter;
                    if (adapter == null) {
                        Checks.uninitialized("adapter");
                        throw null;
                    }
                    ArrayList newItems = (ArrayList) this.source;
                    ArrayList items = adapter.items;
                    // The adapter's own list is cleared and refilled, so the adapter keeps the
                    // same list object; observers are notified only after the refill, and then the
                    // empty state is recomputed from the new contents.
                    items.clear();
                    items.addAll(newItems);
                    adapter.observers.notifyChanged();
                    notificationActivity.updateEmptyState();
                    return unit;
                }
                case 12:
                    Results.throwOnFailure(result);
                    ((LinearLayout) ((PlacesActivity) this.target).findViewById(R.id.places_ll)).addView((Button) this.source);
                    return unit;
                case 13: {
                    Results.throwOnFailure(result);
                    // Reads the job element from the receiver scope's context; it serves both as
                    // the parent when the child context is built and as the job the blocking wait
                    // runs under.
                    CoroutineContextHolder scopeContext = ((Scope) this.target).context();
                    JobKey jobKey = JobKey.KEY;
                    ContextElement element = scopeContext.get(jobKey);
                    JobElement jobElement = (JobElement) element;
                    // A fresh job handle tracks the run; InterruptibleBlock wraps the captured
                    // block with it, and the loop below waits on this same handle.
                    JobHandle jobHandle = JobFactory.create();
                    TwoArgFunction block = (TwoArgFunction) this.source;
                    InterruptibleBlock interruptibleBlock = new InterruptibleBlock(jobHandle, block, null, 14);
                    CoroutineContextHolder coroutineContextHolder = CoroutineStarter.newContext(ContextDefaults.EMPTY, jobElement, true);
                    TaskDispatcher defaultDispatcher = DispatcherHolder.DEFAULT;
                    // The default dispatcher is added only when the built context is not that
                    // dispatcher and has no element under JobKey; otherwise the context is used as
                    // is.
                    CoroutineContextHolder startContext = coroutineContextHolder != defaultDispatcher && coroutineContextHolder.get(jobKey) == null
                            ? coroutineContextHolder.plus(defaultDispatcher)
                            : coroutineContextHolder;
                    CoroutineBase coroutine = new ChildCoroutine(startContext, true);
                    // Started in UNDISPATCHED mode, with the coroutine as its own receiver and the
                    // wrapped block as its body.
                    coroutine.start(StartMode.UNDISPATCHED, coroutine, interruptibleBlock);
                    Object value = null;
                    // An interrupt while waiting is swallowed, and the loop waits again while the
                    // job is still running. The first wait that finishes leaves the loop, and the
                    // job's final state below gives the result.
                    while (!jobHandle.isCompleted()) {
                        try {
                            // Keeps the interrupt handler below valid for the blocking call.
                            if (false) {
                                throw (InterruptedException) null;
                            }
                            // The blocking wait runs JoinBlock for the handle under the scope's
                            // job element; its return value is kept, but the job state read below
                            // decides the result.
                            value = CoroutineSupport.awaitBlocking(jobElement, new JoinBlock(jobHandle, null, 5));
                        } catch (InterruptedException e) {
                            continue;
                        }
                        break;
                    }
                    // Reached once the job has completed. A failed state rethrows its cause, and
                    // any other final state is unboxed.
                    Object state = JobHandle.STATE.get(jobHandle);
                    if (!(state instanceof IncompleteState)) {
                        if (state instanceof FailedState) {
                            throw ((FailedState) state).cause;
                        }
                        value = ResultUnwrapper.unbox(state);
                    } else {
                        // Reaching this with an incomplete state reports an illegal state through
                        // ErrorLogger; value is returned as it stands only if that call returns.
                        ErrorLogger.illegalState("This job has not completed yet");
                    }
                    return value;
                }
                case 14: {
                    SettingsActivity settingsActivity = (SettingsActivity) this.source;
                    Results.throwOnFailure(result);
                    // Names are copied from the JSON array in order, so an index in the dialog
                    // list refers to the same position in the array.
                    ArrayList<String> librarianDisplayNames = new ArrayList<>();
                    JSONArray librarians = (JSONArray) this.target;
                    int count = librarians.length();
                    for (int i = 0; i < count; i++) {
                        String displayName = librarians.getString(i);
                        librarianDisplayNames.add(displayName);
                    }
                    // With no librarians, a plain message dialog with a single acknowledge button
                    // is shown instead of a choice list.
                    if (librarianDisplayNames.isEmpty()) {
                        AlertBuilder alertBuilder3 = new AlertBuilder(settingsActivity);
                        ((AlertParams) alertBuilder3.params).message = "Некому передать библиотеку: сначала добавьте работника.";
                        alertBuilder3.setPositiveButton("Понятно", null);
                        alertBuilder3.show();
                    } else {
                        AlertBuilder alertBuilder4 = new AlertBuilder(settingsActivity);
                        AlertParams alertParams = (AlertParams) alertBuilder4.params;
                        alertParams.title = "Выберите никнейм нужного библиотекаря:";
                        // The array is created as String[] and used as CharSequence[], which array
                        // covariance allows; the listener receives the same array so a tapped
                        // index resolves to a name.
                        String[] names = librarianDisplayNames.toArray(new String[0]);
                        CharSequence[] charSequenceArray = (CharSequence[]) names;
                        NameChoiceListener listener = new NameChoiceListener(settingsActivity, names, 1);
                        alertParams.items = charSequenceArray;
                        alertParams.onItemClick = listener;
                        alertBuilder4.setNegativeButton("Отмена", null);
                        alertBuilder4.show();
                    }
                    return unit;
                }
                case 15: {
                    Results.throwOnFailure(result);
                    // Collects the name of every key in the stored preferences map.
                    Iterable keys = ((ValueMapHolder) this.target).asMap().keySet();
                    int size = CollectionHelpers.collectionSizeOrDefault(keys, 10);
                    ArrayList<String> keyNames = new ArrayList<>(size);
                    for (PreferenceKey key : (Iterable<PreferenceKey>) keys) {
                        keyNames.add(key.name);
                    }
                    Set expected = (Set) this.source;
                    // The result is true if any expected name is missing from those keys, and
                    // false if all are present or the set is empty; when the set is
                    // EmptySetHolder.INSTANCE itself the result stays true. Expected {a, b} with
                    // stored {a} gives true, with {a, b, c} false.
                    boolean missing = true;
                    if (expected != EmptySetHolder.INSTANCE) {
                        if (!expected.isEmpty()) {
                            for (Object element : expected) {
                                if (!keyNames.contains((String) element)) {
                                    return true;
                                }
                            }
                        }
                        missing = false;
                    }
                    return missing;
                }
                case 16:
                    Results.throwOnFailure(result);
                    ((LinearLayout) ((ShelvesActivity) this.target).findViewById(R.id.shelves_ll)).addView((Button) this.source);
                    return unit;
                default:
                    Results.throwOnFailure(result);
                    ((ProgressBar) this.target).setVisibility(8);
                    // Hides the progress bar and shows a short toast saying the user information
                    // could not be loaded.
                    Toast.makeText((UserInfoActivity) this.source, "Не удалось загрузить информацию о пользователе", 0).show();
                    return unit;
            }
        } catch (Throwable th) {
            // sneakyThrow never returns normally, so this throw is never reached; it only lets the
            // catch block end in a throw while the original throwable leaves unchanged.
            throw sneakyThrow(th);
        }
    }

    /**
     * Used for ids 7, 13 and 15: only source is set here, and create fills target with the
     * receiver afterwards.
     */
    public LibraryUiContinuation(Object obj, Completion completion, int n) {
        super(2, completion);
        this.id = n;
        this.source = obj;
    }

    /**
     * General constructor: the first object goes to target and the second to source.
     */
    public LibraryUiContinuation(Object obj, Object obj2, Completion completion, int n) {
        super(2, completion);
        this.id = n;
        this.target = obj;
        this.source = obj2;
    }

    // Rethrows any throwable, checked ones included, without wrapping it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
