/*
 * Runs one of four activity tasks as a Kotlin coroutine body, with the task chosen by kind: hiding
 * the loading fragment, filling the book detail screen with its cover and info sections, clearing
 * the list screen and launching a further coroutine, or fetching the user's hired flag from the
 * server. invoke builds a fresh job through create and runs invokeSuspend straight away, and
 * create carries the receiver activity and kind over to that job. Every branch casts the receiver
 * to the activity type its kind expects. No branch suspends; kinds 1 and 3 can start more
 * coroutines on the activity's scope.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.eltedex.library.BookInfoActivity;
import com.eltedex.library.ListActivity;
import com.eltedex.library.MainActivity;
import com.eltedex.library.R;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

import kotlin.coroutines.Continuation;
import okhttp3.Response;
import okhttp3.ResponseBody;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.Pair;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ActivityDataJob extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Selects the branch in create and invokeSuspend; 0, 1 and 3 have their own branches, and
     * every other value, 2 included, takes the default MainActivity branch.
     */
    public final int kind;
    /**
     * The activity the job works on; each branch casts it to the type its kind expects, so a
     * receiver of the wrong type ends in a ClassCastException.
     */
    public Object receiver;

    /**
     * The arity of 2 passed to SuspendLambda matches the two arguments of invoke, the scope and
     * the continuation.
     */
    public ActivityDataJob(BaseLibraryActivity baseLibraryActivity, Continuation continuation, int i) {
        super(2, continuation);
        this.kind = i;
        this.receiver = baseLibraryActivity;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        int i = this.kind;
        Object unit = Unit.INSTANCE;
        switch (i) {
            case 0:
                ((ActivityDataJob) create(scope, (Continuation) continuation)).invokeSuspend(unit);
                return unit;
            case 1:
                ((ActivityDataJob) create(scope, (Continuation) continuation)).invokeSuspend(unit);
                return unit;
            case 3:
                ((ActivityDataJob) create(scope, (Continuation) continuation)).invokeSuspend(unit);
                return unit;
            default:
                ((ActivityDataJob) create(scope, (Continuation) continuation)).invokeSuspend(unit);
                return unit;
        }
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        switch (this.kind) {
            case 0:
                return new ActivityDataJob((BaseLibraryActivity) this.receiver, continuation, 0);
            case 1:
                return new ActivityDataJob((BookInfoActivity) this.receiver, continuation, 1);
            case 3:
                return new ActivityDataJob((ListActivity) this.receiver, continuation, 3);
            default:
                return new ActivityDataJob((MainActivity) this.receiver, continuation, 4);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        int i = this.kind;
        String responseText = "";
        Object unit = Unit.INSTANCE;
        switch (i) {
            case 0:
                ResultKt.throwOnFailure(result);
                LoadingFragment loadingFragment = ((BaseLibraryActivity) this.receiver).loadingFragment;
                // hide is only called while the fragment is showing.
                if (loadingFragment.isShowing()) {
                    loadingFragment.hide(false, false);
                }
                return unit;
            case 1:
                ResultKt.throwOnFailure(result);
                BookInfoActivity bookInfoActivity = (BookInfoActivity) this.receiver;
                String rawCoverUrl = bookInfoActivity.getBook().coverUrl;
                // A null or empty URL, or the literal text "null", skips the cover but still fills
                // in every section below.
                if (rawCoverUrl != null && rawCoverUrl.length() != 0 && !Intrinsics.areEqual(bookInfoActivity.getBook().coverUrl, "null")) {
                    String coverUrl = bookInfoActivity.getBook().coverUrl;
                    coverUrl.getClass();
                    // A server-relative path gets the host string in front, so "/covers/1.jpg"
                    // becomes the host followed by "/covers/1.jpg".
                    if (coverUrl.startsWith("/")) {
                        coverUrl = bookInfoActivity.getString(R.string.host) + coverUrl;
                    }
                    if (coverUrl.length() == 0 || !(coverUrl.startsWith("http://") || coverUrl.startsWith("https://"))) {
                        Log.d("BookInfoActivity", "Skipping invalid cover URL: " + coverUrl);
                    } else {
                        // The progress bar is shown before LoadCoverCoroutine is launched on the
                        // activity's scope with the bar and the image view, so the sections below
                        // are added while the cover loads.
                        ProgressBar coverProgressBar = bookInfoActivity.findViewById(R.id.book_cover_progress);
                        coverProgressBar.setVisibility(View.VISIBLE);
                        ImageView coverImageView = (ImageView) bookInfoActivity.findViewById(R.id.book_cover_image);
                        ImageLoader imageLoader = new ImageLoader(bookInfoActivity);
                        BuildersKt.launch(bookInfoActivity.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LoadCoverCoroutine(imageLoader, coverUrl, bookInfoActivity, coverProgressBar, coverImageView, null));
                    }
                }
                // The getClass() call after each label lookup throws NullPointerException when the
                // key is missing, so every key used here must exist in FIELD_LABELS.
                Map labels = BookInfoActivity.FIELD_LABELS;
                Object titleRuLabel = labels.get("title_ru");
                titleRuLabel.getClass();
                String titleRu = bookInfoActivity.getBook().titleRu;
                Pair titleRuField = new Pair(titleRuLabel, titleRu);
                Object titleOriginalLabel = labels.get("title_original");
                titleOriginalLabel.getClass();
                String titleOriginal = bookInfoActivity.getBook().titleOriginal;
                Pair titleOriginalField = new Pair(titleOriginalLabel, titleOriginal);
                Object authorRuLabel = labels.get("author_ru");
                authorRuLabel.getClass();
                String authorRu = bookInfoActivity.getBook().authorRu;
                Pair authorRuField = new Pair(authorRuLabel, authorRu);
                Object authorOriginalLabel = labels.get("author_in_original_lang");
                authorOriginalLabel.getClass();
                String authorOriginal = bookInfoActivity.getBook().authorOriginal;
                Pair authorOriginalField = new Pair(authorOriginalLabel, authorOriginal);
                Object seriesLabel = labels.get("series");
                seriesLabel.getClass();
                String series = bookInfoActivity.getBook().series;
                Pair seriesField = new Pair(seriesLabel, series);
                Object abstractTextLabel = labels.get("abstract");
                abstractTextLabel.getClass();
                String abstractText = bookInfoActivity.getBook().abstractText;
                Pair abstractTextField = new Pair(abstractTextLabel, abstractText);
                Object genreLabel = labels.get("book_genre");
                genreLabel.getClass();
                IdItem genre = bookInfoActivity.getBook().genre;
                // Reference fields held as IdItem show their name, or null when the field is
                // unset.
                String genreName = genre != null ? genre.name : null;
                Pair genreField = new Pair(genreLabel, genreName);
                Object bookTypeLabel = labels.get("book_type");
                bookTypeLabel.getClass();
                IdItem bookType = bookInfoActivity.getBook().bookType;
                String bookTypeName = bookType != null ? bookType.name : null;
                Pair bookTypeField = new Pair(bookTypeLabel, bookTypeName);
                Object ageOfReaderLabel = labels.get("age_of_reader");
                ageOfReaderLabel.getClass();
                String ageOfReader = bookInfoActivity.getBook().ageOfReader;
                // First section, in display order: titles, authors, series, abstract, genre, type
                // and reader age; values may be null.
                bookInfoActivity.addInfoSection("О книге", CollectionsKt.listOf(new Pair[]{titleRuField, titleOriginalField, authorRuField, authorOriginalField, seriesField, abstractTextField, genreField, bookTypeField, new Pair(ageOfReaderLabel, ageOfReader)}));
                Object bookLanguageLabel = labels.get("lang_of_book");
                bookLanguageLabel.getClass();
                String bookLanguage = bookInfoActivity.getBook().bookLanguage;
                Pair bookLanguageField = new Pair(bookLanguageLabel, bookLanguage);
                Object originalLanguageLabel = labels.get("lang_original");
                originalLanguageLabel.getClass();
                String originalLanguage = bookInfoActivity.getBook().originalLanguage;
                Pair originalLanguageField = new Pair(originalLanguageLabel, originalLanguage);
                Object writingYearLabel = labels.get("writing_year");
                writingYearLabel.getClass();
                Integer writingYear = bookInfoActivity.getBook().writingYear;
                // Integer fields become plain decimal text, so 1998 gives "1998", and null stays
                // null.
                String writingYearText = writingYear != null ? String.valueOf(writingYear.intValue()) : null;
                Pair writingYearField = new Pair(writingYearLabel, writingYearText);
                Object translationYearLabel = labels.get("transfer_year");
                translationYearLabel.getClass();
                Integer translationYear = bookInfoActivity.getBook().translationYear;
                String translationYearText = translationYear != null ? String.valueOf(translationYear.intValue()) : null;
                Pair translationYearField = new Pair(translationYearLabel, translationYearText);
                Object translatorsLabel = labels.get("translators");
                translatorsLabel.getClass();
                String translators = bookInfoActivity.getBook().translators;
                Pair translatorsField = new Pair(translatorsLabel, translators);
                Object publicationYearLabel = labels.get("publication_year");
                publicationYearLabel.getClass();
                Integer publicationYear = bookInfoActivity.getBook().publicationYear;
                String publicationYearText = publicationYear != null ? String.valueOf(publicationYear.intValue()) : null;
                Pair publicationYearField = new Pair(publicationYearLabel, publicationYearText);
                Object editionNumberLabel = labels.get("edition_num");
                editionNumberLabel.getClass();
                Integer editionNumber = bookInfoActivity.getBook().editionNumber;
                String editionNumberText = editionNumber != null ? String.valueOf(editionNumber.intValue()) : null;
                Pair editionNumberField = new Pair(editionNumberLabel, editionNumberText);
                Object publishingHouseLabel = labels.get("publishing_house");
                publishingHouseLabel.getClass();
                String publishingHouse = bookInfoActivity.getBook().publishingHouse;
                Pair publishingHouseField = new Pair(publishingHouseLabel, publishingHouse);
                // The two publication fields carry an empty label rather than a FIELD_LABELS
                // entry.
                Object publicationInfoLabel = "";
                publicationInfoLabel.getClass();
                String publicationInfo = bookInfoActivity.getBook().publicationInfo;
                Pair publicationInfoField = new Pair(publicationInfoLabel, publicationInfo);
                Object publicationExtraLabel = "";
                publicationExtraLabel.getClass();
                String publicationExtra = bookInfoActivity.getBook().publicationExtra;
                Pair publicationExtraField = new Pair(publicationExtraLabel, publicationExtra);
                Object pagesQuantityLabel = labels.get("pages_quantity");
                pagesQuantityLabel.getClass();
                Integer pagesQuantity = bookInfoActivity.getBook().pagesQuantity;
                String pagesQuantityText = pagesQuantity != null ? String.valueOf(pagesQuantity.intValue()) : null;
                Pair pagesQuantityField = new Pair(pagesQuantityLabel, pagesQuantityText);
                Object dimensionsLabel = labels.get("dimensions");
                dimensionsLabel.getClass();
                String dimensions = bookInfoActivity.getBook().dimensions;
                Pair dimensionsField = new Pair(dimensionsLabel, dimensions);
                Object explanationRuLabel = labels.get("explanation_ru");
                explanationRuLabel.getClass();
                String explanationRu = bookInfoActivity.getBook().explanationRu;
                Pair explanationRuField = new Pair(explanationRuLabel, explanationRu);
                Object applicationsLabel = labels.get("applications");
                applicationsLabel.getClass();
                String applications = bookInfoActivity.getBook().applications;
                // Second section: languages, years, translators, edition, publisher data, page
                // count, dimensions, explanation and applications.
                bookInfoActivity.addInfoSection("", CollectionsKt.listOf(new Pair[]{bookLanguageField, originalLanguageField, writingYearField, translationYearField, translatorsField, publicationYearField, editionNumberField, publishingHouseField, publicationInfoField, publicationExtraField, pagesQuantityField, dimensionsField, explanationRuField, new Pair(applicationsLabel, applications)}));
                Object inventoryNumberLabel = labels.get("inventory_num");
                inventoryNumberLabel.getClass();
                String inventoryNumber = bookInfoActivity.getBook().inventoryNumber;
                Pair inventoryNumberField = new Pair(inventoryNumberLabel, inventoryNumber);
                Object quantityLabel = labels.get("quantity");
                quantityLabel.getClass();
                Integer quantity = bookInfoActivity.getBook().quantity;
                String quantityText = quantity != null ? String.valueOf(quantity.intValue()) : null;
                Pair quantityField = new Pair(quantityLabel, quantityText);
                Object conditionLabel = labels.get("condition");
                conditionLabel.getClass();
                IdItem condition = bookInfoActivity.getBook().condition;
                String conditionName = condition != null ? condition.name : null;
                Pair conditionField = new Pair(conditionLabel, conditionName);
                Object locationLabel = labels.get("location");
                locationLabel.getClass();
                IdItem location = bookInfoActivity.getBook().location;
                String locationName = location != null ? location.name : null;
                Pair locationField = new Pair(locationLabel, locationName);
                Object shelfLabel = labels.get("shelve");
                shelfLabel.getClass();
                IdItem shelf = bookInfoActivity.getBook().shelf;
                String shelfName = shelf != null ? shelf.name : null;
                // Third section: inventory number, quantity, condition, location and shelf.
                bookInfoActivity.addInfoSection("", CollectionsKt.listOf(new Pair[]{inventoryNumberField, quantityField, conditionField, locationField, new Pair(shelfLabel, shelfName)}));
                Iterable<TopicRow> topics = bookInfoActivity.getBook().topics;
                // collectionSizeOrDefault pre-sizes the list to the collection's size, or to 10
                // when the iterable is not a Collection.
                ArrayList topicLines = new ArrayList(CollectionsKt.collectionSizeOrDefault(topics, 10));
                for (TopicRow topicRow : topics) {
                    String topicName = topicRow.name;
                    String topicDetail = topicRow.detail;
                    // A null or whitespace-only detail turns into "", so the line is the name
                    // alone; otherwise the detail follows the name directly, since "".concat
                    // returns the detail unchanged.
                    if (topicDetail == null || StringsKt.isBlank(topicDetail)) {
                        topicDetail = null;
                    }
                    if (topicDetail != null) {
                        topicDetail = "".concat(topicDetail);
                    }
                    if (topicDetail == null) {
                        topicDetail = "";
                    }
                    topicLines.add(topicName + topicDetail);
                }
                bookInfoActivity.addListSection("", topicLines);
                Iterable<KeywordRow> keywords = bookInfoActivity.getBook().keywords;
                ArrayList keywordLines = new ArrayList(CollectionsKt.collectionSizeOrDefault(keywords, 10));
                for (KeywordRow keywordRow : keywords) {
                    String keywordName = keywordRow.name;
                    String keywordDetail = keywordRow.detail;
                    // Same rule as for topics: a blank detail adds nothing to the line.
                    if (keywordDetail == null || StringsKt.isBlank(keywordDetail)) {
                        keywordDetail = null;
                    }
                    if (keywordDetail != null) {
                        keywordDetail = "".concat(keywordDetail);
                    }
                    if (keywordDetail == null) {
                        keywordDetail = "";
                    }
                    keywordLines.add(keywordName + keywordDetail);
                }
                bookInfoActivity.addListSection("Ключевые слова", keywordLines);
                Iterable<BibleRefRow> scriptureTexts = bookInfoActivity.getBook().scriptureTexts;
                ArrayList scriptureLines = new ArrayList(CollectionsKt.collectionSizeOrDefault(scriptureTexts, 10));
                for (BibleRefRow bibleRefRow : scriptureTexts) {
                    // Each part is added only when present, so book "John", chapter 3, verse 16
                    // and no note give "John 3:16"; a non-blank note is appended directly after.
                    StringBuilder sb = new StringBuilder();
                    String bibleBook = bibleRefRow.book;
                    if (bibleBook == null) {
                        bibleBook = "";
                    }
                    sb.append(bibleBook);
                    Number chapter = bibleRefRow.chapter;
                    if (chapter != null) {
                        sb.append(" " + chapter.intValue());
                    }
                    Number verse = bibleRefRow.verse;
                    if (verse != null) {
                        sb.append(":" + verse.intValue());
                    }
                    String note = bibleRefRow.note;
                    if (note == null || StringsKt.isBlank(note)) {
                        note = null;
                    }
                    if (note != null) {
                        sb.append("".concat(note));
                    }
                    scriptureLines.add(sb.toString());
                }
                // Drops lines that came out blank, as happens for a row with no book, chapter,
                // verse or note; a row with only chapter 3 gives " 3", which is kept.
                ArrayList nonBlankScriptureLines = new ArrayList();
                for (Object scriptureLine : scriptureLines) {
                    if (!StringsKt.isBlank((String) scriptureLine)) {
                        nonBlankScriptureLines.add(scriptureLine);
                    }
                }
                bookInfoActivity.addListSection("Тексты Писания", nonBlankScriptureLines);
                // The loan section is added only when the book has a loan, and both of its dates
                // go through BookInfoActivity.formatDate.
                if (bookInfoActivity.getBook().loan != null) {
                    LoanInfo loanInfo = bookInfoActivity.getBook().loan;
                    loanInfo.getClass();
                    String borrower = loanInfo.borrower;
                    Pair borrowerField = new Pair("", borrower);
                    String issueDateText = BookInfoActivity.formatDate(loanInfo.issueDate);
                    Pair issueDateField = new Pair("Дата выдачи", issueDateText);
                    String returnDateText = BookInfoActivity.formatDate(loanInfo.returnDate);
                    bookInfoActivity.addInfoSection("", CollectionsKt.listOf(new Pair[]{borrowerField, issueDateField, new Pair("Вернуть до", returnDateText)}));
                }
                return unit;
            case 3:
                ResultKt.throwOnFailure(result);
                ListActivity listActivity = (ListActivity) this.receiver;
                // Every row is removed from the list container before ActivityCoroutine is
                // launched with code 12 on the activity's scope.
                View listLayoutView = listActivity.findViewById(R.id.list_ll);
                LinearLayout listLayout = (LinearLayout) listLayoutView;
                listLayout.removeAllViews();
                BuildersKt.launch(listActivity.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ActivityCoroutine(listActivity, null, 12));
                return unit;
            default:
                // The cast comes before throwOnFailure here, so a wrong receiver type fails even
                // when the result is a failure.
                MainActivity mainActivity = (MainActivity) this.receiver;
                ResultKt.throwOnFailure(result);
                try {
                    String host = mainActivity.getString(R.string.host);
                    // Blocking GET of the host followed by "/users/info" through HttpClientHolder;
                    // a response that is not successful is dropped without any log.
                    Response response = HttpClientHolder.get(host + "/users/info");
                    if (response.isSuccessful()) {
                        ResponseBody responseBody = response.body();
                        // A missing body leaves responseText as "", and new JSONObject("") then
                        // throws a JSONException that the catch below logs.
                        if (responseBody != null) {
                            String bodyText = responseBody.string();
                            if (bodyText != null) {
                                responseText = bodyText;
                            }
                        }
                        // optBoolean gives false when is_hired is absent or not a boolean value.
                        boolean isHired = new JSONObject(responseText).optBoolean("is_hired", false);
                        // The flag reaches UserHiredUpdate on the UI thread.
                        mainActivity.runOnUiThread(new UserHiredUpdate(mainActivity, isHired));
                    }
                } catch (Exception e) {
                    Log.e("MainActivity", "getUserInfo error", e);
                }
                return unit;
        }
    }
}
