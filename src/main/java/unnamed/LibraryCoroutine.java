/*
 * Runs the main-thread steps of several library screens as one suspend lambda whose fixed label
 * chooses the branch: showing messages, building dialogs, spinners and lists, filling book cards,
 * and fetching a cover bitmap over HTTP. Each instance carries a label, a receiver and an argument
 * whose types depend on the label. invoke() calls create() to get a fresh copy bound to the given
 * continuation, then runs that copy's invokeSuspend() with Unit as the resumed value. Only labels
 * 3, 6 and 8 hand their body's value back to the caller. Every throwable from a branch reaches the
 * caller unchanged.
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

import com.eltedex.library.AddEditBookActivity;
import com.eltedex.library.BookInfoActivity;
import com.eltedex.library.LibraryActivity;
import com.eltedex.library.LibraryInfoActivity;
import com.eltedex.library.ListActivity;
import com.eltedex.library.MainActivity;
import com.eltedex.library.NotificationActivity;
import com.eltedex.library.PlacesActivity;
import com.eltedex.library.R;
import com.eltedex.library.SettingsActivity;
import com.eltedex.library.ShelvesActivity;
import com.eltedex.library.UserInfoActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import okhttp3.Response;
import okhttp3.ResponseBody;
import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.ResultKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import androidx.appcompat.app.AlertDialog;
import android.text.InputType;
import android.view.Gravity;

// Coroutine bodies for several screens; the label selects which one runs.
public final class LibraryCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Fixed per instance; create() passes it to the copy it creates, so each copy runs the same branch
     * of invokeSuspend().
     */
    public final int label;
    /**
     * Main object a branch acts on, such as the activity, card view, JSON array or progress bar,
     * depending on the label; create() passes it to each copy.
     */
    public Object receiver;
    /**
     * Second captured value, such as a message, spinner, URL or activity; its type is fixed by the
     * label and checked only by the casts in create() and invokeSuspend().
     */
    public final Object argument;

    /**
     * Arity 2 matches Function2, so invoke() takes a scope and a continuation.
     */
    public LibraryCoroutine(Object receiverValue, Object argumentValue, Continuation continuation, int labelValue) {
        super(2, continuation);
        this.label = labelValue;
        this.receiver = receiverValue;
        this.argument = argumentValue;
    }

    /**
     * Leaves receiver null; create() would set it from its own
     * argument before invokeSuspend() runs.
     */
    public LibraryCoroutine(Object argumentValue, Continuation continuation, int labelValue) {
        // Same arity as the other constructor; label and argument are set the same way.
        super(2, continuation);
        this.label = labelValue;
        this.argument = argumentValue;
    }

    /**
     * Runs the branch for this.label; the result passed in is checked with throwOnFailure before a
     * branch uses its receiver, so a failed resume throws before any UI work.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        // Wraps every branch so that any throwable, checked or not, leaves through sneakyThrow
        // unwrapped.
        try {
            Unit unit = Unit.INSTANCE;
            Object arg = this.argument;
            // Labels 9, 15, 17 and 19 have no case here and fall to the default branch, which
            // expects a ProgressBar receiver and a UserInfoActivity argument.
            switch (this.label) {
                case 0: {
                    ResultKt.throwOnFailure(result);
                    // Shows the message given as argument, then closes the add/edit screen.
                    AddEditBookActivity addEditBookActivity = (AddEditBookActivity) this.receiver;
                    addEditBookActivity.showMessage((String) arg);
                    addEditBookActivity.finish();
                    return unit;
                }
                case 1: {
                    ResultKt.throwOnFailure(result);
                    AddEditBookActivity addEditBookActivity = (AddEditBookActivity) this.receiver;
                    Spinner spinner = (Spinner) arg;
                    // Gets the integer value behind each spinner position; a null list leaves the
                    // spinner as it is.
                    ArrayList spinnerIntValues = AddEditBookActivity.getSpinnerIntValues(spinner);
                    if (spinnerIntValues != null) {
                        int shelfId = addEditBookActivity.shelfId;
                        // Selects the position whose value equals the activity's shelfId, with
                        // animation off; e.g. values [3, 8, 5] and shelfId 8 select position 1,
                        // while shelfId 4 changes nothing.
                        if (spinnerIntValues.contains(new Integer(shelfId))) {
                            spinner.setSelection(spinnerIntValues.indexOf(new Integer(addEditBookActivity.shelfId)), false);
                        }
                    }
                    return unit;
                }
                case 2: {
                    // Null when adding a new reference and the row being edited otherwise; every
                    // prefill below branches on this.
                    BibleReferenceRow editEntry = (BibleReferenceRow) arg;
                    ResultKt.throwOnFailure(result);
                    AddEditBookActivity addEditBookActivity = (AddEditBookActivity) this.receiver;
                    LinearLayout dialogLayout = new LinearLayout(addEditBookActivity);
                    dialogLayout.setOrientation(LinearLayout.VERTICAL);
                    // Padding values are raw pixels, not dp.
                    dialogLayout.setPadding(48, 16, 48, 0);
                    Spinner spinner = new Spinner(addEditBookActivity);
                    // Titles are built in the same order as cachedItems, so a spinner position is
                    // also an index into cachedItems, which EditSaveListener can rely on.
                    Iterable<BookEntry> entries = (Iterable<BookEntry>) addEditBookActivity.cachedItems;
                    ArrayList<String> titles = new ArrayList<>();
                    for (BookEntry bookEntry : entries) {
                        String title = bookEntry.title;
                        String subtitle = bookEntry.subtitle;
                        if (subtitle != null) {
                            // A blank subtitle is dropped. Any other subtitle is
                            // appended in brackets, e.g. "Title" and "Sub" give "Title (Sub)".
                            if (StringsKt.isBlank(subtitle)) {
                                subtitle = null;
                            }
                            if (subtitle != null) {
                                title = title + " (" + subtitle + ")";
                            }
                        }
                        titles.add(title);
                    }
                    spinner.setAdapter(new ArrayAdapter<>(addEditBookActivity, android.R.layout.simple_spinner_dropdown_item, titles));
                    // When editing, preselects the book whose id equals the row's bibleBookId.
                    if (editEntry != null) {
                        int selected = -1;
                        int index = 0;
                        // Linear search for the first matching id; e.g. ids [4, 7, 9] and
                        // bibleBookId 7 give index 1, while bibleBookId 5 leaves -1.
                        for (BookEntry bookEntry : (List<BookEntry>) addEditBookActivity.cachedItems) {
                            if (bookEntry.id == editEntry.bibleBookId) {
                                selected = index;
                                break;
                            }
                            index++;
                        }
                        Integer selectedIndex = new Integer(selected);
                        // A -1 result turns into null, so no selection is made and the spinner
                        // keeps its first entry.
                        if (selectedIndex.intValue() < 0) {
                            selectedIndex = null;
                        }
                        if (selectedIndex != null) {
                            spinner.setSelection(selectedIndex.intValue());
                        }
                    }
                    // Chapter and verse take digits only; each is prefilled from the edited row,
                    // or left empty for a new one.
                    EditText chapterInput = new EditText(addEditBookActivity);
                    chapterInput.setHint("Глава");
                    chapterInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    String chapter = editEntry == null ? null : editEntry.chapter;
                    if (chapter == null) {
                        chapter = "";
                    }
                    chapterInput.setText(chapter);
                    EditText verseInput = new EditText(addEditBookActivity);
                    verseInput.setHint("Стих");
                    verseInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    String verse = editEntry == null ? null : editEntry.verse;
                    if (verse == null) {
                        verse = "";
                    }
                    verseInput.setText(verse);
                    // Pages keeps the default text input type, so any text can be entered.
                    EditText pagesInput = new EditText(addEditBookActivity);
                    pagesInput.setHint("Страницы (необязательно)");
                    String pages = editEntry == null ? null : editEntry.pages;
                    if (pages == null) {
                        pages = "";
                    }
                    pagesInput.setText(pages);
                    // Order of addView sets the on-screen order: book, chapter, verse, pages.
                    dialogLayout.addView(spinner);
                    dialogLayout.addView(chapterInput);
                    dialogLayout.addView(verseInput);
                    dialogLayout.addView(pagesInput);
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(addEditBookActivity);
                    dialogBuilder.setTitle("Текст Писания");
                    dialogBuilder.setView(dialogLayout);
                    // The save listener gets the spinner, the three inputs and editEntry, so it
                    // can tell a new row (null) from an edited one.
                    dialogBuilder.setPositiveButton("Сохранить",
                            new EditSaveListener(addEditBookActivity, spinner, editEntry, chapterInput, verseInput, pagesInput));
                    // A null listener on the negative button just dismisses the dialog.
                    dialogBuilder.setNegativeButton("Отмена", null);
                    dialogBuilder.show();
                    return unit;
                }
                case 3: {
                    ResultKt.throwOnFailure(result);
                    // Receiver holds the items that failed to sync; argument is the activity the
                    // dialog belongs to.
                    ErrorCollector syncState = (ErrorCollector) this.receiver;
                    // Joins one formatted line per item, separated by blank lines; the limit of -1
                    // means no truncation, so the "..." marker never appears.
                    String message = CollectionsKt.joinToString(syncState.items, "\n\n", "", "", -1, "...", new SyncItemFormatter(3));
                    BaseLibraryActivity activity = (BaseLibraryActivity) arg;
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                    dialogBuilder.setTitle("Не всё синхронизировалось");
                    dialogBuilder.setMessage(message);
                    dialogBuilder.setNegativeButton("Закрыть", null);
                    List unsyncedBooks = syncState.items;
                    // Picks the positive button from the item states: the first item whose
                    // isSynced() is true stops the loop and gives the open-queue button;
                    // otherwise, including an empty list, the retry button is used.
                    if (unsyncedBooks == null || !unsyncedBooks.isEmpty()) {
                        Iterator iterator = unsyncedBooks.iterator();
                        while (iterator.hasNext()) {
                            if (((Book) iterator.next()).isSynced()) {
                                // Action 0 of SyncRetryAction is paired with the open-queue button
                                // and action 1 with retry.
                                dialogBuilder.setPositiveButton(R.string.sync_open_queue, new SyncRetryAction(activity, 0));
                                // Returns the shown dialog; invoke() passes it on for label 3.
                                return dialogBuilder.show();
                            }
                        }
                    }
                    dialogBuilder.setPositiveButton("Повторить", new SyncRetryAction(activity, 1));
                    return dialogBuilder.show();
                }
                // Shows the message on the base activity without finishing it, unlike labels 0 and
                // 7.
                case 4:
                    ResultKt.throwOnFailure(result);
                    ((BaseLibraryActivity) this.receiver).showMessage((String) arg);
                    return unit;
                case 5: {
                    // The cover bitmap to show, or null when loading failed or gave nothing.
                    Bitmap bitmap = (Bitmap) arg;
                    ResultKt.throwOnFailure(result);
                    BookButton bookCardView = (BookButton) this.receiver;
                    // progressView must be set before this runs; otherwise Intrinsics.throwUninitializedPropertyAccessException is called with
                    // its name.
                    View progressView = bookCardView.progressView;
                    if (progressView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("progressView");
                        throw null;
                    }
                    // The progress bar is hidden in both outcomes; on null the placeholder already
                    // in coverView stays.
                    progressView.setVisibility(View.GONE);
                    if (bitmap != null) {
                        Log.d("BookButton", "Setting bitmap to ImageView");
                        ImageView coverView = bookCardView.coverView;
                        // coverView is only needed when a bitmap arrived, so a missing coverView
                        // throws only then.
                        if (coverView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("coverView");
                            throw null;
                        }
                        coverView.setImageBitmap(bitmap);
                    } else {
                        Log.d("BookButton", "Bitmap is null, keeping placeholder");
                    }
                    return unit;
                }
                case 6: {
                    // Returns the cover for url as a Bitmap, or null on any failure; invoke()
                    // passes that value back to the caller.
                    BookButton bookCardView = (BookButton) this.receiver;
                    String url = (String) arg;
                    ResultKt.throwOnFailure(result);
                    try {
                        CoverCache coverCache = bookCardView.coverCache;
                        // A hit in the cover cache skips the network; with no cache object the
                        // download always runs.
                        Bitmap bitmap = coverCache != null ? coverCache.get(url) : null;
                        if (bitmap != null) {
                            Log.d("BookButton", "Using cached cover: ".concat(url));
                            return bitmap;
                        }
                        Log.d("BookButton", "Downloading cover from: ".concat(url));
                        // Blocking HTTP fetch through the shared client holder; this branch does
                        // network I/O, so it has to run off the main thread.
                        Response response = HttpClientHolder.get(url);
                        // A non-2xx status closes the response and yields null; e.g. a 404 logs
                        // "HTTP error: 404" and returns null.
                        if (!response.isSuccessful()) {
                            Log.e("BookButton", "HTTP error: " + response.code());
                            response.close();
                            return null;
                        }
                        ResponseBody body = response.body();
                        // A missing body counts as no bitmap, the same as a failed decode.
                        if (body == null) {
                            bitmap = null;
                        } else {
                            InputStream stream = body.byteStream();
                            try {
                                // decodeStream returns null for data it cannot decode, so bitmap
                                // can still be null after a successful download.
                                bitmap = BitmapFactory.decodeStream(stream);
                            } catch (Throwable e) {
                                // Closes the stream while keeping the decoding failure as the cause
                                CloseableKt.closeFinally(stream, e);
                                throw e;
                            }
                            // Closed on the normal path; the catch above closes it when decoding
                            // throws.
                            stream.close();
                        }
                        Log.d("BookButton", "Downloaded bitmap: " + bitmap);
                        if (bitmap != null) {
                            Context context = bookCardView.getContext();
                            // Writes to the cache only when the "cache_book_covers" preference is
                            // on, and it defaults to on; a cache hit above does not depend on this
                            // setting.
                            if (context.getSharedPreferences("LibrarySettings", Context.MODE_PRIVATE)
                                    .getBoolean("cache_book_covers", true)) {
                                Log.d("BookButton", "Caching bitmap");
                                CoverCache cache = bookCardView.coverCache;
                                if (cache != null) {
                                    cache.put(url, bitmap);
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
                    ResultKt.throwOnFailure(result);
                    BookInfoActivity bookInfoActivity = (BookInfoActivity) this.receiver;
                    // Shows the message, then closes the book info screen.
                    bookInfoActivity.showMessage((String) arg);
                    bookInfoActivity.finish();
                    return unit;
                }
                case 8: {
                    ResultKt.throwOnFailure(result);
                    BookInfoActivity bookInfoActivity = (BookInfoActivity) this.receiver;
                    Spinner spinner = new Spinner(bookInfoActivity);
                    // The status list in the argument feeds a custom adapter; the save listener
                    // reads the chosen entry back through that adapter and spinner.
                    StatusAdapter statusAdapter = new StatusAdapter(bookInfoActivity, (List) arg);
                    spinner.setAdapter(statusAdapter);
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(bookInfoActivity);
                    dialogBuilder.setTitle("Состояние книги");
                    dialogBuilder.setMessage("Выберите нынешнее состояние книги:");
                    dialogBuilder.setView(spinner);
                    // Listener code 0 saves the chosen status and returns the book; CancelListener
                    // code 1 returns it without changes.
                    dialogBuilder.setPositiveButton("Сохранить и вернуть", new SaveStatusListener(statusAdapter, spinner, bookInfoActivity, 0));
                    dialogBuilder.setNegativeButton("Вернуть без изменения", new CancelListener(bookInfoActivity, 1));
                    // Returns the shown dialog, which invoke() passes on for label 8.
                    return dialogBuilder.show();
                }
                case 10: {
                    ResultKt.throwOnFailure(result);
                    // Receiver is the array of book JSON objects; one card is built and appended
                    // per entry, in array order.
                    JSONArray books = (JSONArray) this.receiver;
                    int length = books.length();
                    for (int index = 0; index < length; index++) {
                        JSONObject book = books.getJSONObject(index);
                        LibraryActivity libraryActivity = (LibraryActivity) arg;
                        // The books_ll layout is looked up again for each book; every card goes
                        // into it.
                        LinearLayout booksLayout = (LinearLayout) libraryActivity.findViewById(R.id.books_ll);
                        // Title falls back from title_ru to title_original to ""; optString
                        // returns a present key's value even when empty, so an empty title_ru does
                        // not fall back; a trailing space is appended to title and author.
                        String title = book.optString("title_ru", book.optString("title_original", "")) + " ";
                        String author = book.optString("author_ru", book.optString("author_in_original_lang", "")) + " ";
                        String genre = book.optString("genre", "");
                        // The book JSON holds the genre as {id, name}; its name is shown.
                        if (book.optJSONObject("genre") != null) genre = book.optJSONObject("genre").optString("name", "");
                        // A genre string of "null" is shown as empty text.
                        if (genre.equals("null")) {
                            genre = null;
                        }
                        if (genre == null) {
                            genre = "";
                        }
                        // Relative, absolute or empty cover URLs are handled further down.
                        String coverUrl = book.optString("cover_photo_url", "");
                        if (coverUrl.length() > 0) {
                            Log.d("LibraryActivity", "Found cover for " + title + ": " + coverUrl);
                        }
                        BookButton bookCardView = new BookButton(libraryActivity);
                        bookCardView.recipient = "";
                        bookCardView.title = title;
                        bookCardView.author = author;
                        bookCardView.genre = genre;
                        // Inflates the card layout into the card itself; every findViewById below
                        // depends on this call.
                        LayoutInflater.from(bookCardView.getContext()).inflate(R.layout.view_book_item, bookCardView, true);
                        // Elevation is 2 dp turned into pixels; e.g. a density of 3.0 gives 6 px.
                        bookCardView.setElevation(bookCardView.getResources().getDisplayMetrics().density * 2.0F);
                        // Each of the six card views must be present in the layout, or a
                        // RuntimeException naming it stops building the list.
                        View titleView = bookCardView.findViewById(R.id.book_title);
                        if (titleView == null) {
                            throw new RuntimeException("book_title not found in layout");
                        }
                        bookCardView.titleView = (TextView) titleView;
                        View authorView = bookCardView.findViewById(R.id.book_author);
                        if (authorView == null) {
                            throw new RuntimeException("book_author not found in layout");
                        }
                        bookCardView.authorView = (TextView) authorView;
                        View genreView = bookCardView.findViewById(R.id.book_genre);
                        if (genreView == null) {
                            throw new RuntimeException("book_genre not found in layout");
                        }
                        bookCardView.genreView = (TextView) genreView;
                        View recipientView = bookCardView.findViewById(R.id.book_recipient);
                        if (recipientView == null) {
                            throw new RuntimeException("book_recipient not found in layout");
                        }
                        bookCardView.recipientView = (TextView) recipientView;
                        View coverView = bookCardView.findViewById(R.id.book_cover);
                        if (coverView == null) {
                            throw new RuntimeException("book_cover not found in layout");
                        }
                        bookCardView.coverView = (ImageView) coverView;
                        View progressView = bookCardView.findViewById(R.id.book_cover_progress);
                        if (progressView == null) {
                            throw new RuntimeException("book_cover_progress not found in layout");
                        }
                        bookCardView.progressView = (ProgressBar) progressView;
                        Log.d("BookButton", "Views initialized successfully");
                        // Runs only after all views are set, since the card's text views must
                        // exist.
                        bookCardView.bindTexts();
                        // Card background follows the "book_card_background" preference, on by
                        // default.
                        bookCardView.setCardBackgroundEnabled(libraryActivity.getSharedPreferences("LibrarySettings", Context.MODE_PRIVATE)
                                .getBoolean("book_card_background", true));
                        // A recipient name is shown only when the book has issue_info with a
                        // non-empty recipient_name.
                        JSONObject issueInfo = book.optJSONObject("issue_info");
                        if (issueInfo != null) {
                            String recipientName = issueInfo.optString("recipient_name", "");
                            if (recipientName.length() > 0) {
                                bookCardView.setRecipient(recipientName);
                            }
                        }
                        String host = libraryActivity.getString(R.string.host);
                        Log.d("BookButton", "setCover called with url=" + coverUrl + ", host=" + host);
                        // Gives the card a main-thread scope with its own Job the first time;
                        // later calls keep the existing scope.
                        if (bookCardView.scope == null) {
                            Job job = JobKt.Job(null);
                            CoroutineContext scopeContext = job.plus(Dispatchers.getMain());
                            bookCardView.scope = CoroutineScopeKt.CoroutineScope(scopeContext);
                        }
                        // The cover cache is created lazily, once per card.
                        if (bookCardView.coverCache == null) {
                            Context context = bookCardView.getContext();
                            bookCardView.coverCache = new CoverCache(context);
                        }
                        // An empty URL or the literal "null" keeps the placeholder and never shows
                        // the progress bar.
                        if (coverUrl.length() == 0 || coverUrl.equals("null")) {
                            Log.d("BookButton", "URL is empty or null, showing placeholder");
                        } else {
                            Log.d("BookButton", "Starting cover load for: ".concat(coverUrl));
                            View spinnerView = bookCardView.progressView;
                            if (spinnerView == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("progressView");
                                throw null;
                            }
                            spinnerView.setVisibility(View.VISIBLE);
                            if (coverUrl.startsWith("/")) {
                                coverUrl = host.concat(coverUrl);
                            }
                            // Only http and https URLs are loaded; anything else, e.g. "c.jpg",
                            // hides the progress bar again and keeps the placeholder.
                            if (coverUrl.startsWith("http://") || coverUrl.startsWith("https://")) {
                                Log.d("BookButton", "Final URL: ".concat(coverUrl));
                                CoroutineScope scope = bookCardView.scope;
                                if (scope != null) {
                                    // Starts the cover load on the card's scope; with no scope
                                    // nothing loads and the progress bar stays visible.
                                    BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new BackgroundTask(bookCardView, coverUrl, 5));
                                }
                            } else {
                                Log.d("BookButton", "Invalid URL scheme, skipping: ".concat(coverUrl));
                                View spinnerToHide = bookCardView.progressView;
                                if (spinnerToHide == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("progressView");
                                    throw null;
                                }
                                spinnerToHide.setVisibility(View.GONE);
                            }
                        }
                        BaseLibraryActivity baseActivity = libraryActivity;
                        // Click handling gets the raw book JSON, the displayed title and
                        // issue_info.
                        bookCardView.setOnClickListener(new BookClickListener(baseActivity, book, title, issueInfo, 2));
                        // Width -1 is MATCH_PARENT and height -2 is WRAP_CONTENT.
                        booksLayout.addView(bookCardView, -1, -2);
                        // LinearLayout creates margin-capable params in addView, which the cast
                        // depends on; the top margin of 10 dp spaces the cards apart.
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) bookCardView.getLayoutParams();
                        layoutParams.topMargin = baseActivity.dpToPx(10);
                        bookCardView.setLayoutParams(layoutParams);
                    }
                    return unit;
                }
                case 11: {
                    ResultKt.throwOnFailure(result);
                    LibraryInfoActivity libraryInfoActivity = (LibraryInfoActivity) this.receiver;
                    String libraryId = (String) arg;
                    // isOwner compares against the screen's library id, whatever the global current id is.
                    libraryInfoActivity.isOwner = Intrinsics.areEqual(libraryId, libraryInfoActivity.libraryId);
                    // saveCurrentLibrary runs and the global id changes only when the id differs, so reopening
                    // the same library does neither.
                    if (!Intrinsics.areEqual(MainActivity.currentLibraryId, libraryId)) {
                        CurrentLibraryKt.saveCurrentLibrary(libraryInfoActivity, libraryId);
                        MainActivity.currentLibraryId = libraryId;
                    }
                    return unit;
                }
                case 12: {
                    ResultKt.throwOnFailure(result);
                    ListActivity listActivity = (ListActivity) this.receiver;
                    JSONArray userNames = (JSONArray) arg;
                    // Argument is a JSON array of user names; the list layout gets either one
                    // empty-state message or one row per name.
                    LinearLayout listLayout = (LinearLayout) listActivity.findViewById(R.id.list_ll);
                    if (userNames.length() == 0) {
                        TextView emptyMessage = new TextView(listActivity);
                        emptyMessage.setText("В библиотеке пока нет работников.");
                        emptyMessage.setTextSize(18.0f);
                        emptyMessage.setGravity(Gravity.CENTER);
                        emptyMessage.setTextColor(listActivity.resolveThemeAttr(R.attr.body_text_color));
                        // Height 0 with weight 1 lets the message fill the remaining height, so
                        // with gravity CENTER it sits in the middle of the screen.
                        emptyMessage.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1.0f));
                        listLayout.addView(emptyMessage);
                    } else {
                        // Weight 0 keeps the button at its natural width, while the name's weight
                        // 1 takes the rest of the row and pushes the button to the right end.
                        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-2, -2, 0.0f);
                        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(-2, -2, 1.0f);
                        int length = userNames.length();
                        for (int index = 0; index < length; index++) {
                            String userName = userNames.getString(index);
                            LinearLayout rowLayout = new LinearLayout(listActivity);
                            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                            TextView nameView = new TextView(listActivity);
                            nameView.setText(userName);
                            // getDimension returns pixels, so the size is set in COMPLEX_UNIT_PX
                            // to avoid scaling it twice.
                            nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameView.getResources().getDimension(R.dimen.text_dim));
                            nameView.setLayoutParams(textParams);
                            Button dismissButton = new Button(listActivity);
                            dismissButton.setText("Уволить");
                            dismissButton.setLayoutParams(buttonParams);
                            dismissButton.setBackgroundTintList(ColorStateList.valueOf(listActivity.resolveThemeAttr(R.attr.button_color)));
                            // Each button's listener gets its own row's userName, so a press
                            // removes that user only.
                            dismissButton.setOnClickListener(new RemoveUserListener(listActivity, userName, 1));
                            rowLayout.addView(nameView);
                            rowLayout.addView(dismissButton);
                            listLayout.addView(rowLayout);
                        }
                    }
                    return unit;
                }
                case 13: {
                    ResultKt.throwOnFailure(result);
                    NotificationActivity notificationActivity = (NotificationActivity) this.receiver;
                    // The adapter must be initialized before this runs; otherwise an
                    // uninitialized-property error names "adapter".
                    MixedListAdapter adapter = notificationActivity.adapter;
                    if (adapter == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("adapter");
                        throw null;
                    }
                    ArrayList newItems = (ArrayList) arg;
                    // Replaces the adapter's list contents in place rather than swapping the list,
                    // so the adapter keeps its list object.
                    ArrayList items = (ArrayList) adapter.items;
                    items.clear();
                    items.addAll(newItems);
                    // Notifies after the whole replacement, then lets the activity update the rest
                    // of its state.
                    adapter.notifyDataSetChanged();
                    notificationActivity.refreshState();
                    return unit;
                }
                // Appends a button built elsewhere to the places layout, in the order these
                // coroutines run.
                case 14:
                    ResultKt.throwOnFailure(result);
                    ((LinearLayout) ((PlacesActivity) this.receiver).findViewById(R.id.places_ll)).addView((Button) arg);
                    return unit;
                case 16: {
                    // Receiver is a JSON array of librarian names; an empty array gives an
                    // information dialog instead of a chooser.
                    SettingsActivity settingsActivity = (SettingsActivity) arg;
                    ResultKt.throwOnFailure(result);
                    ArrayList<String> names = new ArrayList<>();
                    JSONArray librarianNames = (JSONArray) this.receiver;
                    int length = librarianNames.length();
                    for (int index = 0; index < length; index++) {
                        // getString throws if an entry cannot be read as a string, which leaves
                        // this branch through the outer catch.
                        names.add(librarianNames.getString(index));
                    }
                    if (names.isEmpty()) {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(settingsActivity);
                        dialogBuilder.setMessage("Некому передать библиотеку: сначала добавьте работника.");
                        dialogBuilder.setPositiveButton("Понятно", null);
                        dialogBuilder.show();
                    } else {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(settingsActivity);
                        dialogBuilder.setTitle("Выберите никнейм нужного библиотекаря:");
                        String[] nameChoices = names.toArray(new String[0]);
                        // The listener gets the same array given to setItems, so a tapped index
                        // maps straight to its name.
                        NameChoiceListener choiceListener = new NameChoiceListener(settingsActivity, nameChoices, 1);
                        dialogBuilder.setItems(nameChoices, choiceListener);
                        dialogBuilder.setNegativeButton("Отмена", null);
                        dialogBuilder.show();
                    }
                    return unit;
                }
                // Appends a prebuilt button to the shelves layout, the same way label 14 does for
                // places.
                case 18:
                    ResultKt.throwOnFailure(result);
                    ((LinearLayout) ((ShelvesActivity) this.receiver).findViewById(R.id.shelves_ll)).addView((Button) arg);
                    return unit;
                // Label 20 is the library info screen's failure path; the default branch does the
                // same for user info.
                case 20:
                    // Hides the progress bar, then reports the failed library load.
                    ResultKt.throwOnFailure(result);
                    ((ProgressBar) this.receiver).setVisibility(View.GONE);
                    ((LibraryInfoActivity) arg).showMessage("Не удалось загрузить информацию о библиотеке");
                    return unit;
                // Handles label 19 and any other unlisted label.
                default:
                    ResultKt.throwOnFailure(result);
                    ((ProgressBar) this.receiver).setVisibility(View.GONE);
                    ((UserInfoActivity) arg).showMessage("Не удалось загрузить информацию о пользователе");
                    return unit;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Labels 3, 6 and 8 return what their body produced. All others always return unit.
     */
    @Override
    public final Object invoke(Object scope, Object continuation) {
        Unit unit = Unit.INSTANCE;
        switch (this.label) {
            case 3:
            case 6:
            case 8:
                // Unit is passed as the resumed value, so throwOnFailure in the branch lets it
                // through.
                return ((LibraryCoroutine) create(scope, (Continuation) continuation)).invokeSuspend(unit);
            default:
                ((LibraryCoroutine) create(scope, (Continuation) continuation)).invokeSuspend(unit);
                return unit;
        }
    }

    /**
     * Builds a fresh coroutine with the same label and captured values; scope is not
     * kept.
     */
    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        // Each case casts receiver and argument to the types its branch expects, so a wrong type
        // fails here, before any branch runs.
        int currentLabel = this.label;
        Object arg = this.argument;
        switch (currentLabel) {
            case 0:
                return new LibraryCoroutine((AddEditBookActivity) this.receiver, (String) arg, continuation, 0);
            case 1:
                return new LibraryCoroutine((AddEditBookActivity) this.receiver, (Spinner) arg, continuation, 1);
            case 2:
                return new LibraryCoroutine((AddEditBookActivity) this.receiver, (BibleReferenceRow) arg, continuation, 2);
            case 3:
                return new LibraryCoroutine((ErrorCollector) this.receiver, (BaseLibraryActivity) arg, continuation, 3);
            case 4:
                return new LibraryCoroutine((BaseLibraryActivity) this.receiver, (String) arg, continuation, 4);
            case 5:
                return new LibraryCoroutine((BookButton) this.receiver, (Bitmap) arg, continuation, 5);
            case 6:
                return new LibraryCoroutine((BookButton) this.receiver, (String) arg, continuation, 6);
            case 7:
                return new LibraryCoroutine((BookInfoActivity) this.receiver, (String) arg, continuation, 7);
            case 8:
                return new LibraryCoroutine((BookInfoActivity) this.receiver, (List) arg, continuation, 8);
            case 10:
                // For labels 10 and 16 the receiver is a JSON array and the activity is the
                // argument, the reverse of most other labels.
                return new LibraryCoroutine((JSONArray) this.receiver, (LibraryActivity) arg, continuation, 10);
            case 11:
                return new LibraryCoroutine((LibraryInfoActivity) this.receiver, (String) arg, continuation, 11);
            case 12:
                return new LibraryCoroutine((ListActivity) this.receiver, (JSONArray) arg, continuation, 12);
            case 13:
                return new LibraryCoroutine((NotificationActivity) this.receiver, (ArrayList) arg, continuation, 13);
            case 14:
                return new LibraryCoroutine((PlacesActivity) this.receiver, (Button) arg, continuation, 14);
            case 16:
                return new LibraryCoroutine((JSONArray) this.receiver, (SettingsActivity) arg, continuation, 16);
            case 18:
                return new LibraryCoroutine((ShelvesActivity) this.receiver, (Button) arg, continuation, 18);
            case 20:
                return new LibraryCoroutine((ProgressBar) this.receiver, (LibraryInfoActivity) arg, continuation, 20);
            default:
                // Any label without its own case gives a copy with label 19, which invokeSuspend
                // runs in its default branch.
                return new LibraryCoroutine((ProgressBar) this.receiver, (UserInfoActivity) arg, continuation, 19);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so checked throwables pass without
        // wrapping; the return type only lets callers write "throw sneakyThrow(...)", since the
        // method never returns.
        throw (T) thrown;
    }
}
