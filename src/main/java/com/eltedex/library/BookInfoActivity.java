package com.eltedex.library;

import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import androidx.appcompat.app.ActionBar;
import unnamed.ActionClickListener;
import unnamed.BookActionCoroutine;
import unnamed.BookModel;
import unnamed.BookRepository;
import unnamed.CancelListener;
import unnamed.CollapsibleClickListener;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import unnamed.DateConfirmListener;
import unnamed.DateFocusListener;
import unnamed.DatePickerListener;
import unnamed.DeleteConfirmListener;
import unnamed.FlagHolder;
import unnamed.InfoLineUtils;
import unnamed.LibraryCoroutine;
import unnamed.RecipientConfirmListener;
import android.text.TextUtils;
import unnamed.TextRef;
import kotlin.Unit;
import unnamed.ValueHolder;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import androidx.appcompat.app.AlertDialog;

/**
 * Shows one book's fields as sections and offers give or return, edit, delete and copy actions.
 * When the book comes from autofillTable, only choosing the book is offered.
 */
public final class BookInfoActivity extends BookRepository {
    /**
     * Maps column keys to display labels. The copy-all chain looks keys up here by name, so a key
     * renamed here but not there yields a null label.
     */
    public static final Map FIELD_LABELS;
    public BookModel book;
    public String bookTable = "";
    public String bookTitle = "";
    public String bookId = "";
    public String onHandsId = "";

    static {
        Pair[] items = new Pair[30];
        items[0] = new Pair("inventory_num",
                "\u0418\u043d\u0432\u0435\u043d\u0442\u0430\u0440\u043d\u044b\u0439 \u043d\u043e\u043c\u0435\u0440");
        items[1] = new Pair("title_ru", "\u0417\u0430\u0433\u043b\u0430\u0432\u0438\u0435 (RU)");
        items[2] = new Pair("title_original",
                "\u0417\u0430\u0433\u043b\u0430\u0432\u0438\u0435 (\u043e\u0440\u0438\u0433\u0438\u043d\u0430\u043b)");
        items[3] = new Pair("series", "\u0421\u0435\u0440\u0438\u044f");
        items[4] = new Pair("lang_of_book", "\u042f\u0437\u044b\u043a");
        items[5] = new Pair("lang_original",
                "\u042f\u0437\u044b\u043a \u043e\u0440\u0438\u0433\u0438\u043d\u0430\u043b\u0430");
        items[6] = new Pair("author_ru", "\u0410\u0432\u0442\u043e\u0440 (RU)");
        items[7] = new Pair("author_in_original_lang",
                "\u0410\u0432\u0442\u043e\u0440 (\u0432 \u043e\u0440\u0438\u0433\u0438\u043d\u0430\u043b\u0435)");
        items[8] = new Pair("writing_year", "\u0413\u043e\u0434 \u043d\u0430\u043f\u0438\u0441\u0430\u043d\u0438\u044f");
        items[9] = new Pair("transfer_year", "\u0413\u043e\u0434 \u043f\u0435\u0440\u0435\u0432\u043e\u0434\u0430");
        items[10] = new Pair("translators", "\u041f\u0435\u0440\u0435\u0432\u043e\u0434\u0447\u0438\u043a\u0438");
        items[11] = new Pair("explanation_ru", "\u041f\u043e\u044f\u0441\u043d\u0435\u043d\u0438\u044f");
        items[12] = new Pair("applications", "\u041f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f");
        items[13] = new Pair("dimensions", "\u0420\u0430\u0437\u043c\u0435\u0440\u044b");
        items[14] = new Pair("publication_year",
                "\u0413\u043e\u0434 \u043f\u0443\u0431\u043b\u0438\u043a\u0430\u0446\u0438\u0438");
        items[15] = new Pair("edition_num", "\u041d\u043e\u043c\u0435\u0440 \u0438\u0437\u0434\u0430\u043d\u0438\u044f");
        items[16] = new Pair("publishing_house",
                "\u0418\u0437\u0434\u0430\u0442\u0435\u043b\u044c\u0441\u0442\u0432\u043e");
        items[17] = new Pair("isbn1", "ISBN1");
        items[18] = new Pair("isbn2", "ISBN2");
        items[19] = new Pair("abstract", "\u0410\u043d\u043d\u043e\u0442\u0430\u0446\u0438\u044f");
        items[20] = new Pair("book_type", "\u0422\u0438\u043f");
        items[21] = new Pair("book_genre", "\u0416\u0430\u043d\u0440");
        items[22] = new Pair("age_of_reader",
                "\u0412\u043e\u0437\u0440\u0430\u0441\u0442 \u0447\u0438\u0442\u0430\u0442\u0435\u043b\u0435\u0439");
        items[23] = new Pair("quantity", "\u041a\u043e\u043b\u0438\u0447\u0435\u0441\u0442\u0432\u043e");
        items[24] = new Pair("pages_quantity",
                "\u041a\u043e\u043b\u0438\u0447\u0435\u0441\u0442\u0432\u043e \u0441\u0442\u0440\u0430\u043d\u0438\u0446");
        items[25] = new Pair("location",
                "\u041c\u0435\u0441\u0442\u043e(-\u0430) \u0445\u0440\u0430\u043d\u0435\u043d\u0438\u044f");
        items[26] = new Pair("shelve", "\u041f\u043e\u043b\u043a\u0430");
        items[27] = new Pair("condition", "\u0421\u043e\u0441\u0442\u043e\u044f\u043d\u0438\u0435");
        items[28] = new Pair("name", "\u041f\u043e\u043b\u0443\u0447\u0430\u0442\u0435\u043b\u044c");
        items[29] = new Pair("deadline", "\u0421\u0440\u043e\u043a");
        FIELD_LABELS = MapsKt.mapOf(items);
    }

    /**
     * Runs LibraryCoroutine with the message on the main dispatcher.
     */
    public static final Object runOnMain(BookInfoActivity activity, String message, ContinuationImpl continuation) {
        Object result = BuildersKt.withContext(Dispatchers.getMain(),
                new LibraryCoroutine(activity, message, null, 7), continuation);
        // The suspension marker is passed straight through so the caller suspends. A finished call
        // reports Unit.
        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
        }
        return Unit.INSTANCE;
    }

    // Shows or hides a section and updates its header arrow and accessibility text.
    public static final void updateSection(FlagHolder expanded, LinearLayout layout, TextView header, String title,
            boolean collapsible) {
        // A collapsed section is GONE, so it takes no space.
        layout.setVisibility(expanded.value ? View.VISIBLE : View.GONE);
        // Only collapsible headers get an arrow. One glyph marks expanded, the other collapsed.
        header.setText(collapsible ? title + " " + (expanded.value ? "\u25b4" : "\u25be") : title);
        // Null for a plain header, so screen readers read the title. Collapsible headers describe
        // the action a tap performs.
        header.setContentDescription(!collapsible ? null
                : expanded.value
                ? "\u0421\u0432\u0435\u0440\u043d\u0443\u0442\u044c \u0440\u0430\u0437\u0434\u0435\u043b ".concat(title)
                : "\u0420\u0430\u0437\u0432\u0435\u0440\u043d\u0443\u0442\u044c \u0440\u0430\u0437\u0434\u0435\u043b "
                .concat(title));
    }

    /**
     * Skips null, blank and "0" values, so a zero count or ISBN is treated as unset. Otherwise it
     * adds "label: value", e.g. "ISBN2: 5".
     */
    public static final void addLine(ArrayList list, String label, String value) {
        if (value != null && !StringsKt.isBlank(value) && !value.equals("0")) {
            list.add(label + ": " + value);
        }
    }

    // Turns "yyyy-MM-dd[T...]" into "dd.MM.yyyy".
    public static String formatDate(String date) {
        // Null or blank input gives null, not the input.
        if (date != null && !StringsKt.isBlank(date)) {
            // Everything from the first "T" on is dropped before splitting.
            int timeIndex = StringsKt.indexOf(date, "T", 0, false);
            List parts = StringsKt.split(timeIndex == -1 ? date : date.substring(0, timeIndex), new String[]{"-"}, false, 0);
            // Input that does not split into exactly three parts is returned unchanged, including
            // any time part.
            if (parts.size() == 3) {
                Object day = parts.get(2);
                Object month = parts.get(1);
                Object year = parts.get(0);
                date = day + "." + month + "." + year;
            }
            return date;
        }
        return null;
    }

    /**
     * The picker opens on today's date.
     */
    public static final void showDatePicker(BookInfoActivity activity, EditText text) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(1);
        // Calendar months are zero-based, which is what DatePickerDialog expects, so no +1 is
        // needed.
        int month = calendar.get(2);
        int day = calendar.get(5);
        new DatePickerDialog(activity, new DatePickerListener(text), year, month, day).show();
    }

    /**
     * Each item pairs a label with a value. Items whose value is null, blank or "0" are dropped.
     * If none remain, no header or card is added.
     */
    public final void addInfoSection(String title, List items) {
        ArrayList filled = new ArrayList<>();
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            Pair item = (Pair) next;
            CharSequence value = (CharSequence) item.getSecond();
            // The value is only read as a CharSequence here but is cast to String below, so values
            // must be Strings.
            if (value != null && !StringsKt.isBlank(value) && !Intrinsics.areEqual(item.getSecond(), "0")) {
                filled.add(next);
            }
        }
        if (filled.isEmpty()) {
            return;
        }
        // Sections are appended to info_ll, so screen order is call order.
        ViewGroup group = (LinearLayout) findViewById(R.id.info_ll);
        TextView header = new TextView(this);
        header.setText(title);
        header.setTextSize(19.0F);
        header.setTextColor(getColorFromRes(R.attr.body_text_color));
        // 1 is Typeface.BOLD.
        header.setTypeface(header.getTypeface(), 1);
        header.setPadding(0, dpToPx(16), 0, dpToPx(8));
        group.addView(header);
        LinearLayout layout = new LinearLayout(this);
        // 1 is VERTICAL.
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(dpToPx(16), dpToPx(10), dpToPx(16), dpToPx(10));
        layout.setBackground(makeCardBackground(R.attr.book_button_color));
        int size = filled.size();
        int i = 0;
        while (i < size) {
            Object next = filled.get(i);
            i++;
            Pair item = (Pair) next;
            String label = (String) item.getFirst();
            String value = (String) item.getSecond();
            TextView row = new TextView(this);
            // The label and the value sit on separate lines of one TextView.
            row.setText(label + "\n" + value);
            row.setTextSize(15.0F);
            row.setTextColor(getColorFromRes(R.attr.body_text_color));
            row.setPadding(0, dpToPx(7), 0, dpToPx(7));
            layout.addView(row);
        }
        // -1/-2 are MATCH_PARENT width and WRAP_CONTENT height.
        group.addView(layout, new LinearLayout.LayoutParams(-1, -2));
    }

    /**
     * An empty list adds nothing. More than 3 entries start collapsed behind a tappable header.
     * With 3 or fewer, the section is always expanded and the header cannot be tapped.
     */
    public final void addListSection(String title, ArrayList list) {
        if (list.isEmpty()) {
            return;
        }
        ViewGroup group = (LinearLayout) findViewById(R.id.info_ll);
        int size = list.size();
        int i = 0;
        boolean collapsible;
        if (size > 3) {
            collapsible = true;
        } else {
            collapsible = false;
        }
        FlagHolder expanded = new FlagHolder();
        // Non-collapsible sections must start expanded, since nothing could expand them later.
        expanded.value = !collapsible;
        TextView header = new TextView(this);
        header.setTextSize(18.0F);
        header.setTextColor(getColorFromRes(R.attr.body_text_color));
        header.setTypeface(header.getTypeface(), 1);
        header.setPadding(0, dpToPx(16), 0, dpToPx(6));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int count = list.size();
        while (i < count) {
            Object next = list.get(i);
            i++;
            String text = (String) next;
            TextView row = new TextView(this);
            row.setText(text);
            row.setTextSize(16.0F);
            row.setTextColor(getColorFromRes(R.attr.body_text_color));
            row.setPadding(dpToPx(12), dpToPx(10), dpToPx(12), dpToPx(10));
            row.setBackground(makeCardBackground(R.attr.relation_card_color));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            params.bottomMargin = dpToPx(6);
            layout.addView(row, params);
        }
        if (collapsible) {
            header.setClickable(true);
            header.setFocusable(true);
            // The listener shares this FlagHolder, so toggling it and calling updateSection stay
            // in step.
            header.setOnClickListener(new CollapsibleClickListener(expanded, layout, header, title, collapsible));
        }
        // The initial state is applied before the views are attached, so a collapsed list is never
        // drawn open.
        updateSection(expanded, layout, header, title, collapsible);
        // The header is added before the rows so it sits above them.
        group.addView(header);
        group.addView(layout);
    }

    /**
     * Fails if read before book is assigned. Every menu action except give/return and edit reads
     * it.
     */
    public final BookModel getBook() {
        BookModel current = book;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("book");
            // If the helper returns, throw null still throws, so this method never returns null.
            throw null;
        }
        return current;
    }

    /** The loaded book (BackgroundTask and ConditionUpdater read it under this name). */
    public final BookModel currentBook() {
        return getBook();
    }

    /** Color of a theme attribute (BaseLibraryActivity.resolveThemeAttr). */
    public final int getColorFromRes(int attr) {
        return resolveThemeAttr(attr);
    }

    /** Returns the book; a non-null conditionId is saved as its condition first. */
    public final void startReturn(Integer conditionId) {
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new BookActionCoroutine(this, conditionId, null, null, 2));
    }

    /** Issues the book to the recipient until the deadline (yyyy-MM-dd). */
    public final void startIssue(String recipient, String deadline) {
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new BookActionCoroutine(this, null, recipient, deadline, 3));
    }

    /**
     * Rounded card: 16dp corners and a 1dp stroke. Fill and stroke colors come from theme
     * attributes.
     */
    public final GradientDrawable makeCardBackground(int colorAttr) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getColorFromRes(colorAttr));
        drawable.setCornerRadius(dpToPx(16));
        drawable.setStroke(dpToPx(1), getColorFromRes(R.attr.book_card_stroke));
        return drawable;
    }

    /**
     * Hands the id back to the caller as RESULT_OK (-1) under "autofillBookId", then closes.
     */
    public final void chooseBook(View view) {
        Intent intent = new Intent();
        intent.putExtra("autofillBookId", bookId);
        setResult(-1, intent);
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_info);
        String tableExtra = getIntent().getStringExtra("table");
        // Missing extras become "", so the table comparisons below never see null.
        bookTable = tableExtra == null ? "" : tableExtra;
        String titleExtra = getIntent().getStringExtra("bookTitle");
        bookTitle = titleExtra == null ? "" : titleExtra;
        String idExtra = getIntent().getStringExtra("bookId");
        bookId = idExtra == null ? "" : idExtra;
        String onHandsExtra = getIntent().getStringExtra("onHandsBookId");
        onHandsId = onHandsExtra != null ? onHandsExtra : "";
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(bookTitle);
        }
        ((Button) findViewById(R.id.choose_button))
                .setVisibility(Intrinsics.areEqual(bookTable, autofillTag) ? View.VISIBLE : View.GONE);
        BookActionCoroutine loadTask = new BookActionCoroutine(1, null, this);
        // The book is loaded asynchronously in scope, so book stays unset until the task assigns
        // it.
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, loadTask);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // In autofill mode no actions are inflated. True is still returned, so the options menu is
        // shown without them.
        if (!Intrinsics.areEqual(bookTable, autofillTag)) {
            getMenuInflater().inflate(R.menu.book_actions, menu);
        }
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        String author = "";
        String missing = null;
        if (itemId == R.id.give_get_book_item) {
            String table = bookTable;
            String handsTable = onHandsStatus;
            // A book on hands goes back to libraryTable. Any other book goes to onHandsTable.
            String targetTable = Intrinsics.areEqual(table, handsTable) ? availableStatus : handsTable;
            ValueHolder recipient = new ValueHolder();
            recipient.value = "";
            ValueHolder deadline = new ValueHolder();
            // Giving a book out asks for a deadline and a recipient.
            if (Intrinsics.areEqual(targetTable, handsTable)) {
                FlagHolder cancelled = new FlagHolder();
                EditText dateText = new EditText(this);
                dateText.setOnFocusChangeListener(new DateFocusListener(this, dateText));
                dateText.setOnClickListener(new ActionClickListener(this, dateText, 1));
                AlertDialog.Builder dateBuilder = new AlertDialog.Builder(this);
                dateBuilder.setTitle("\u0421\u0440\u043e\u043a");
                dateBuilder.setMessage("\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u0434\u0430\u0442\u0443 \u043e\u043a\u043e\u043d\u0447\u0430\u043d\u0438\u044f \u0441\u0440\u043e\u043a\u0430:");
                dateBuilder.setView(dateText);
                dateBuilder.setPositiveButton("\u041e\u043a",
                        new DateConfirmListener(cancelled, this, deadline, dateText, recipient));
                dateBuilder.setNegativeButton("\u041e\u0442\u043c\u0435\u043d\u0430", null);
                dateBuilder.show();
                EditText nameText = new EditText(this);
                AlertDialog.Builder nameBuilder = new AlertDialog.Builder(this);
                nameBuilder.setTitle("\u041f\u043e\u043b\u0443\u0447\u0430\u0442\u0435\u043b\u044c");
                nameBuilder.setMessage("\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u0438\u043c\u044f \u043f\u043e\u043b\u0443\u0447\u0430\u0442\u0435\u043b\u044f:");
                nameBuilder.setView(nameText);
                nameBuilder.setPositiveButton("\u041e\u043a", new RecipientConfirmListener(recipient, 0, nameText));
                nameBuilder.setNegativeButton("\u041e\u0442\u043c\u0435\u043d\u0430", new CancelListener(0, cancelled));
                nameBuilder.show();
                return true;
            }
            // Returning a book needs no input and starts at once.
            BookActionCoroutine returnTask = new BookActionCoroutine(0, null, this);
            BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, returnTask);
            return true;
        }
        if (itemId == R.id.edit_book_item) {
            // AddEditBookActivity gets the book id, its table and the "EDIT" command.
            setIntent(new Intent(this, AddEditBookActivity.class));
            getIntent().putExtra("bookId", bookId);
            getIntent().putExtra("table", bookTable);
            getIntent().putExtra("cmd", "EDIT");
            startActivity(getIntent());
            return true;
        }
        // Deletion runs only from the confirm button. Cancel just closes the dialog.
        if (itemId == R.id.delete_book_item) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u043a\u043d\u0438\u0433\u0443");
            builder.setMessage("\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u044d\u0442\u0443 \u043a\u043d\u0438\u0433\u0443 \u0438\u0437 \u0431\u0438\u0431\u043b\u0438\u043e\u0442\u0435\u043a\u0438? \u042d\u0442\u043e \u0434\u0435\u0439\u0441\u0442\u0432\u0438\u0435 \u043d\u0435\u043b\u044c\u0437\u044f \u043e\u0442\u043c\u0435\u043d\u0438\u0442\u044c.");
            builder.setPositiveButton("\u0423\u0434\u0430\u043b\u0438\u0442\u044c", new DeleteConfirmListener(this, 0));
            builder.setNegativeButton("\u041e\u0442\u043c\u0435\u043d\u0430", null);
            builder.show();
            return true;
        }
        // Copies every field in FIELD_LABELS order, except the recipient and deadline, to the
        // clipboard, one "label: value" line each.
        if (itemId == R.id.copy_all_item) {
            ArrayList list = new ArrayList<>();
            Map map = FIELD_LABELS;
            Object inventoryLabel = map.get("inventory_num");
            // Each call adds "label: value" and returns the label of the next field.
            String writingYearLabel = (String) InfoLineUtils.appendAndGetLabel(list,
                    (String) InfoLineUtils.appendAndGetLabel(list,
                    (String) InfoLineUtils.appendAndGetLabel(list,
                    (String) InfoLineUtils.appendAndGetLabel(list,
                    (String) InfoLineUtils.appendAndGetLabel(list,
                    (String) InfoLineUtils.appendAndGetLabel(list,
                    (String) InfoLineUtils.appendAndGetLabel(list,
                    (String) InfoLineUtils.appendAndGetLabel(list, (String) inventoryLabel, getBook().inventoryNum,
                    map, "title_ru"), getBook().titleRu, map,
                    "title_original"), getBook().titleOriginal, map, "series"), getBook().series, map,
                    "lang_of_book"), getBook().langOfBook, map, "lang_original"),
                    getBook().langOriginal, map, "author_ru"), getBook().authorRu, map, "author_in_original_lang"),
                    getBook().authorInOriginalLang, map, "writing_year");
            // Numbers are turned into text only when present. Null stays null, never the text
            // "null".
            Integer writingYear = getBook().writingYear;
            String transferYearLabel = (String) InfoLineUtils.appendAndGetLabel(list, writingYearLabel,
                    writingYear != null ? String.valueOf(writingYear.intValue()) : null, map, "transfer_year");
            Integer transferYear = getBook().transferYear;
            String publicationYearLabel = (String) InfoLineUtils.appendAndGetLabel(list,
                    (String) InfoLineUtils.appendAndGetLabel(list,
                    (String) InfoLineUtils.appendAndGetLabel(list,
                    (String) InfoLineUtils.appendAndGetLabel(list,
                    (String) InfoLineUtils.appendAndGetLabel(list, transferYearLabel,
                    transferYear != null ? String.valueOf(transferYear.intValue()) : null, map, "translators"),
                    getBook().translators, map, "explanation_ru"), getBook().explanationRu, map, "applications"),
                    getBook().applications, map, "dimensions"), getBook().dimensions, map,
                    "publication_year");
            Integer publicationYear = getBook().publicationYear;
            String editionLabel = (String) InfoLineUtils.appendAndGetLabel(list, publicationYearLabel,
                    publicationYear != null ? String.valueOf(publicationYear.intValue()) : null, map, "edition_num");
            Integer editionNum = getBook().editionNum;
            String bookTypeLabel = (String) InfoLineUtils.appendAndGetLabel(list,
                    (String) InfoLineUtils.appendAndGetLabel(list,
                    (String) InfoLineUtils.appendAndGetLabel(list,
                    (String) InfoLineUtils.appendAndGetLabel(list,
                    (String) InfoLineUtils.appendAndGetLabel(list, editionLabel,
                    editionNum != null ? String.valueOf(editionNum.intValue()) : null, map, "publishing_house"),
                    getBook().publishingHouse, map, "isbn1"), getBook().isbn1, map, "isbn2"), getBook().isbn2, map,
                    "abstract"), getBook().abstractText, map, "book_type");
            // Reference fields contribute their text, or null when unset.
            TextRef bookType = getBook().bookType;
            String genreLabel = (String) InfoLineUtils.appendAndGetLabel(list, bookTypeLabel,
                    bookType != null ? bookType.text : null, map, "book_genre");
            TextRef bookGenre = getBook().bookGenre;
            String ageLabel = (String) InfoLineUtils.appendAndGetLabel(list, genreLabel,
                    bookGenre != null ? bookGenre.text : null, map, "age_of_reader");
            String ageOfReader = getBook().ageOfReader;
            String quantityLabel = (String) InfoLineUtils.appendAndGetLabel(list, ageLabel,
                    ageOfReader != null ? ageOfReader.toString() : null, map, "quantity");
            Integer quantity = getBook().quantity;
            String pagesLabel = (String) InfoLineUtils.appendAndGetLabel(list, quantityLabel,
                    quantity != null ? String.valueOf(quantity.intValue()) : null, map, "pages_quantity");
            Integer pagesQuantity = getBook().pagesQuantity;
            String locationLabel = (String) InfoLineUtils.appendAndGetLabel(list, pagesLabel,
                    pagesQuantity != null ? String.valueOf(pagesQuantity.intValue()) : null, map, "location");
            TextRef location = getBook().location;
            String shelfLabel = (String) InfoLineUtils.appendAndGetLabel(list, locationLabel,
                    location != null ? location.text : null, map, "shelve");
            TextRef shelf = getBook().shelf;
            String conditionLabel = (String) InfoLineUtils.appendAndGetLabel(list, shelfLabel,
                    shelf != null ? shelf.text : null, map, "condition");
            TextRef condition = getBook().condition;
            // The last field has no next label to fetch, so addLine is called directly.
            addLine(list, conditionLabel, condition != null ? condition.text : missing);
            // Lines are joined with "\n" and no prefix or suffix.
            String text = TextUtils.join("\n", list);
            // "clipboard" is Context.CLIPBOARD_SERVICE. The clip is labelled with the book title.
            Object systemService = getSystemService("clipboard");
            ((ClipboardManager) systemService).setPrimaryClip(ClipData.newPlainText(bookTitle, text));
            showMessage("\u0421\u043a\u043e\u043f\u0438\u0440\u043e\u0432\u0430\u043d\u043e!");
            return true;
        }
        // Copies only a short public subset: title, author, genre, abstract, reader age and ISBNs.
        if (itemId == R.id.public_copy_item) {
            ArrayList list = new ArrayList<>();
            // The title line is always present, even when bookTitle is "".
            list.add("\u041d\u0430\u0437\u0432\u0430\u043d\u0438\u0435: " + bookTitle);
            String authorRu = getBook().authorRu;
            // A null or blank Russian author falls back to the original-language author. If that
            // is null too, the author line still appears with an empty value.
            if (authorRu != null && !StringsKt.isBlank(authorRu)) {
                author = authorRu;
            } else {
                String authorOriginal = getBook().authorInOriginalLang;
                if (authorOriginal != null) {
                    author = authorOriginal;
                }
            }
            list.add("\u0410\u0432\u0442\u043e\u0440: ".concat(author));
            TextRef genre = getBook().bookGenre;
            if (genre != null) {
                String genreText = genre.text;
                if (genreText != null && !StringsKt.isBlank(genreText)) {
                    list.add("\u0416\u0430\u043d\u0440: ".concat(genreText));
                }
            }
            String abstractText = getBook().abstractText;
            if (abstractText != null && !StringsKt.isBlank(abstractText)) {
                list.add("\u0410\u043d\u043d\u043e\u0442\u0430\u0446\u0438\u044f: ".concat(abstractText));
            }
            String ageOfReader = getBook().ageOfReader;
            // The age line is added whenever the value is non-null, even if blank.
            if (ageOfReader != null) {
                list.add("\u0412\u043e\u0437\u0440\u0430\u0441\u0442 \u0447\u0438\u0442\u0430\u0442\u0435\u043b\u0435\u0439: "
                        .concat(ageOfReader));
            }
            String isbn1 = getBook().isbn1;
            // An ISBN of "0" counts as absent, as in addLine.
            if (isbn1 != null && !isbn1.equals("0") && !StringsKt.isBlank(isbn1)) {
                list.add("ISBN1: ".concat(isbn1));
            }
            String isbn2 = getBook().isbn2;
            if (isbn2 != null && !isbn2.equals("0") && !StringsKt.isBlank(isbn2)) {
                list.add("ISBN2: ".concat(isbn2));
            }
            String text = TextUtils.join("\n", list);
            Object systemService = getSystemService("clipboard");
            ((ClipboardManager) systemService).setPrimaryClip(ClipData.newPlainText(bookTitle, text));
            showMessage("\u0421\u043a\u043e\u043f\u0438\u0440\u043e\u0432\u0430\u043d\u043e!");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
