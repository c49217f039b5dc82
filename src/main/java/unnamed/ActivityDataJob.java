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
    public final int kind;
    public Object receiver;

    public ActivityDataJob(BaseLibraryActivity baseLibraryActivity, Continuation continuation, int i) {
        super(2, continuation);
        this.kind = i;
        this.receiver = baseLibraryActivity;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.kind;
        Object unit = Unit.INSTANCE;
        switch (i) {
            case 0:
                ((ActivityDataJob) create(obj, (Continuation) obj2)).invokeSuspend(unit);
                return unit;
            case 1:
                ((ActivityDataJob) create(obj, (Continuation) obj2)).invokeSuspend(unit);
                return unit;
            case 3:
                ((ActivityDataJob) create(obj, (Continuation) obj2)).invokeSuspend(unit);
                return unit;
            default:
                ((ActivityDataJob) create(obj, (Continuation) obj2)).invokeSuspend(unit);
                return unit;
        }
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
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
    public final Object invokeSuspend(Object obj) {
        int i = this.kind;
        String str = "";
        Object unit = Unit.INSTANCE;
        switch (i) {
            case 0:
                ResultKt.throwOnFailure(obj);
                LoadingFragment sheetBehavior = ((BaseLibraryActivity) this.receiver).loadingFragment;
                if (sheetBehavior.isShowing()) {
                    sheetBehavior.hide(false, false);
                }
                return unit;
            case 1:
                ResultKt.throwOnFailure(obj);
                BookInfoActivity bookInfoActivity = (BookInfoActivity) this.receiver;
                String str2 = bookInfoActivity.getBook().coverUrl;
                if (str2 != null && str2.length() != 0 && !Intrinsics.areEqual(bookInfoActivity.getBook().coverUrl, "null")) {
                    String str3 = bookInfoActivity.getBook().coverUrl;
                    str3.getClass();
                    if (str3.startsWith("/")) {
                        str3 = bookInfoActivity.getString(R.string.host) + str3;
                    }
                    if (str3.length() == 0 || !(str3.startsWith("http://") || str3.startsWith("https://"))) {
                        Log.d("BookInfoActivity", "Skipping invalid cover URL: " + str3);
                    } else {
                        View findViewById = bookInfoActivity.findViewById(R.id.book_cover_progress);
                        ProgressBar progressBar = (ProgressBar) findViewById;
                        progressBar.setVisibility(View.VISIBLE);
                        ProgressBar progressBar2 = (ProgressBar) findViewById;
                        ImageView imageView = (ImageView) bookInfoActivity.findViewById(R.id.book_cover_image);
                        ImageLoader imageLoader = new ImageLoader(bookInfoActivity);
                        BuildersKt.launch(bookInfoActivity.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LoadCoverCoroutine(imageLoader, str3, bookInfoActivity, progressBar2, imageView, null));
                    }
                }
                Map linkedHashMap = BookInfoActivity.FIELD_LABELS;
                Object obj2 = linkedHashMap.get("title_ru");
                obj2.getClass();
                String str4 = bookInfoActivity.getBook().titleRu;
                Pair labelValue = new Pair(obj2, str4);
                Object obj3 = linkedHashMap.get("title_original");
                obj3.getClass();
                String str5 = bookInfoActivity.getBook().titleOriginal;
                Pair labelValue2 = new Pair(obj3, str5);
                Object obj4 = linkedHashMap.get("author_ru");
                obj4.getClass();
                String str6 = bookInfoActivity.getBook().authorRu;
                Pair labelValue3 = new Pair(obj4, str6);
                Object obj5 = linkedHashMap.get("author_in_original_lang");
                obj5.getClass();
                String str7 = bookInfoActivity.getBook().authorOriginal;
                Pair labelValue4 = new Pair(obj5, str7);
                Object obj6 = linkedHashMap.get("series");
                obj6.getClass();
                String str8 = bookInfoActivity.getBook().series;
                Pair labelValue5 = new Pair(obj6, str8);
                Object obj7 = linkedHashMap.get("abstract");
                obj7.getClass();
                String str9 = bookInfoActivity.getBook().abstractText;
                Pair labelValue6 = new Pair(obj7, str9);
                Object obj8 = linkedHashMap.get("book_genre");
                obj8.getClass();
                IdItem idItem = bookInfoActivity.getBook().genre;
                String str10 = idItem != null ? idItem.name : null;
                Pair labelValue7 = new Pair(obj8, str10);
                Object obj9 = linkedHashMap.get("book_type");
                obj9.getClass();
                IdItem idItem2 = bookInfoActivity.getBook().bookType;
                String str11 = idItem2 != null ? idItem2.name : null;
                Pair labelValue8 = new Pair(obj9, str11);
                Object obj10 = linkedHashMap.get("age_of_reader");
                obj10.getClass();
                String str12 = bookInfoActivity.getBook().ageOfReader;
                bookInfoActivity.addInfoSection("О книге", CollectionsKt.listOf(new Pair[]{labelValue, labelValue2, labelValue3, labelValue4, labelValue5, labelValue6, labelValue7, labelValue8, new Pair(obj10, str12)}));
                Object obj11 = linkedHashMap.get("lang_of_book");
                obj11.getClass();
                String str13 = bookInfoActivity.getBook().bookLanguage;
                Pair labelValue9 = new Pair(obj11, str13);
                Object obj12 = linkedHashMap.get("lang_original");
                obj12.getClass();
                String str14 = bookInfoActivity.getBook().originalLanguage;
                Pair labelValue10 = new Pair(obj12, str14);
                Object obj13 = linkedHashMap.get("writing_year");
                obj13.getClass();
                Integer num = bookInfoActivity.getBook().writingYear;
                String valueOf = num != null ? String.valueOf(num.intValue()) : null;
                Pair labelValue11 = new Pair(obj13, valueOf);
                Object obj14 = linkedHashMap.get("transfer_year");
                obj14.getClass();
                Integer num2 = bookInfoActivity.getBook().translationYear;
                String valueOf2 = num2 != null ? String.valueOf(num2.intValue()) : null;
                Pair labelValue12 = new Pair(obj14, valueOf2);
                Object obj15 = linkedHashMap.get("translators");
                obj15.getClass();
                String str15 = bookInfoActivity.getBook().translators;
                Pair labelValue13 = new Pair(obj15, str15);
                Object obj16 = linkedHashMap.get("publication_year");
                obj16.getClass();
                Integer num3 = bookInfoActivity.getBook().publicationYear;
                String valueOf3 = num3 != null ? String.valueOf(num3.intValue()) : null;
                Pair labelValue14 = new Pair(obj16, valueOf3);
                Object obj17 = linkedHashMap.get("edition_num");
                obj17.getClass();
                Integer num4 = bookInfoActivity.getBook().editionNumber;
                String valueOf4 = num4 != null ? String.valueOf(num4.intValue()) : null;
                Pair labelValue15 = new Pair(obj17, valueOf4);
                Object obj18 = linkedHashMap.get("publishing_house");
                obj18.getClass();
                String str16 = bookInfoActivity.getBook().publishingHouse;
                Pair labelValue16 = new Pair(obj18, str16);
                Object obj19 = "";
                obj19.getClass();
                String str17 = bookInfoActivity.getBook().publicationInfo;
                Pair labelValue17 = new Pair(obj19, str17);
                Object obj20 = "";
                obj20.getClass();
                String str18 = bookInfoActivity.getBook().publicationExtra;
                Pair labelValue18 = new Pair(obj20, str18);
                Object obj21 = linkedHashMap.get("pages_quantity");
                obj21.getClass();
                Integer num5 = bookInfoActivity.getBook().pagesQuantity;
                String valueOf5 = num5 != null ? String.valueOf(num5.intValue()) : null;
                Pair labelValue19 = new Pair(obj21, valueOf5);
                Object obj22 = linkedHashMap.get("dimensions");
                obj22.getClass();
                String str19 = bookInfoActivity.getBook().dimensions;
                Pair labelValue20 = new Pair(obj22, str19);
                Object obj23 = linkedHashMap.get("explanation_ru");
                obj23.getClass();
                String str20 = bookInfoActivity.getBook().explanationRu;
                Pair labelValue21 = new Pair(obj23, str20);
                Object obj24 = linkedHashMap.get("applications");
                obj24.getClass();
                String str21 = bookInfoActivity.getBook().applications;
                bookInfoActivity.addInfoSection("", CollectionsKt.listOf(new Pair[]{labelValue9, labelValue10, labelValue11, labelValue12, labelValue13, labelValue14, labelValue15, labelValue16, labelValue17, labelValue18, labelValue19, labelValue20, labelValue21, new Pair(obj24, str21)}));
                Object obj25 = linkedHashMap.get("inventory_num");
                obj25.getClass();
                String str22 = bookInfoActivity.getBook().inventoryNumber;
                Pair labelValue22 = new Pair(obj25, str22);
                Object obj26 = linkedHashMap.get("quantity");
                obj26.getClass();
                Integer num6 = bookInfoActivity.getBook().quantity;
                String valueOf6 = num6 != null ? String.valueOf(num6.intValue()) : null;
                Pair labelValue23 = new Pair(obj26, valueOf6);
                Object obj27 = linkedHashMap.get("condition");
                obj27.getClass();
                IdItem idItem3 = bookInfoActivity.getBook().condition;
                String str23 = idItem3 != null ? idItem3.name : null;
                Pair labelValue24 = new Pair(obj27, str23);
                Object obj28 = linkedHashMap.get("location");
                obj28.getClass();
                IdItem idItem4 = bookInfoActivity.getBook().location;
                String str24 = idItem4 != null ? idItem4.name : null;
                Pair labelValue25 = new Pair(obj28, str24);
                Object obj29 = linkedHashMap.get("shelve");
                obj29.getClass();
                IdItem idItem5 = bookInfoActivity.getBook().shelf;
                String str25 = idItem5 != null ? idItem5.name : null;
                bookInfoActivity.addInfoSection("", CollectionsKt.listOf(new Pair[]{labelValue22, labelValue23, labelValue24, labelValue25, new Pair(obj29, str25)}));
                Iterable<TopicRow> iterable = bookInfoActivity.getBook().topics;
                ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                for (TopicRow topicRow : iterable) {
                    String str26 = topicRow.name;
                    String str27 = topicRow.detail;
                    if (str27 == null || StringsKt.isBlank(str27)) {
                        str27 = null;
                    }
                    if (str27 != null) {
                        str27 = "".concat(str27);
                    }
                    if (str27 == null) {
                        str27 = "";
                    }
                    arrayList.add(str26 + str27);
                }
                bookInfoActivity.addListSection("", arrayList);
                Iterable<KeywordRow> iterable2 = bookInfoActivity.getBook().keywords;
                ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable2, 10));
                for (KeywordRow keywordRow : iterable2) {
                    String str28 = keywordRow.name;
                    String str29 = keywordRow.detail;
                    if (str29 == null || StringsKt.isBlank(str29)) {
                        str29 = null;
                    }
                    if (str29 != null) {
                        str29 = "".concat(str29);
                    }
                    if (str29 == null) {
                        str29 = "";
                    }
                    arrayList2.add(str28 + str29);
                }
                bookInfoActivity.addListSection("Ключевые слова", arrayList2);
                Iterable<BibleRefRow> iterable3 = bookInfoActivity.getBook().scriptureTexts;
                ArrayList arrayList3 = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable3, 10));
                for (BibleRefRow bibleRefRow : iterable3) {
                    StringBuilder sb = new StringBuilder();
                    String str30 = bibleRefRow.book;
                    if (str30 == null) {
                        str30 = "";
                    }
                    sb.append(str30);
                    Number number = bibleRefRow.chapter;
                    if (number != null) {
                        sb.append(" " + number.intValue());
                    }
                    Number number2 = bibleRefRow.verse;
                    if (number2 != null) {
                        sb.append(":" + number2.intValue());
                    }
                    String str31 = bibleRefRow.note;
                    if (str31 == null || StringsKt.isBlank(str31)) {
                        str31 = null;
                    }
                    if (str31 != null) {
                        sb.append("".concat(str31));
                    }
                    arrayList3.add(sb.toString());
                }
                ArrayList arrayList4 = new ArrayList();
                for (Object next : arrayList3) {
                    if (!StringsKt.isBlank((String) next)) {
                        arrayList4.add(next);
                    }
                }
                bookInfoActivity.addListSection("Тексты Писания", arrayList4);
                if (bookInfoActivity.getBook().loan != null) {
                    LoanInfo loanInfo = bookInfoActivity.getBook().loan;
                    loanInfo.getClass();
                    String str32 = loanInfo.borrower;
                    Pair labelValue26 = new Pair("", str32);
                    String formatInventoryDate = BookInfoActivity.formatDate(loanInfo.issueDate);
                    Pair labelValue27 = new Pair("Дата выдачи", formatInventoryDate);
                    String formatInventoryDate2 = BookInfoActivity.formatDate(loanInfo.returnDate);
                    bookInfoActivity.addInfoSection("", CollectionsKt.listOf(new Pair[]{labelValue26, labelValue27, new Pair("Вернуть до", formatInventoryDate2)}));
                }
                return unit;
            case 3:
                ResultKt.throwOnFailure(obj);
                ListActivity listActivity = (ListActivity) this.receiver;
                View findViewById2 = listActivity.findViewById(R.id.list_ll);
                LinearLayout linearLayout = (LinearLayout) findViewById2;
                linearLayout.removeAllViews();
                BuildersKt.launch(listActivity.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ActivityCoroutine(listActivity, null, 12));
                return unit;
            default:
                MainActivity mainActivity = (MainActivity) this.receiver;
                ResultKt.throwOnFailure(obj);
                try {
                    String string = mainActivity.getString(R.string.host);
                    Response response = HttpClientHolder.get(string + "/users/info");
                    if (response.isSuccessful()) {
                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            String bodyText = responseBody.string();
                            if (bodyText != null) {
                                str = bodyText;
                            }
                        }
                        boolean optBoolean = new JSONObject(str).optBoolean("is_hired", false);
                        mainActivity.runOnUiThread(new UserHiredUpdate(mainActivity, optBoolean));
                    }
                } catch (Exception e) {
                    Log.e("MainActivity", "getUserInfo error", e);
                }
                return unit;
        }
    }
}
