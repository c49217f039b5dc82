/*
 * Background job that mirrors two paged book lists from the server into the local BookCache.
 * doWork needs a stored session token and user id, and copies them into HttpClientHolder's static
 * fields before fetching. It fetches the available books first, then the issued ones. fetchPages
 * posts page after page, ten items per page, until the server's page count is reached. It caches
 * each raw page body and each book object. An IOException asks WorkManager to retry, while a
 * missing session or any other error ends the work as success.
 */
package com.eltedex.library.sync;

import android.content.Context;

import androidx.work.CoroutineWorker;
import androidx.work.WorkerParameters;

import com.eltedex.library.R;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HttpClientHolder;
import unnamed.BookCache;
import okhttp3.Response;
import unnamed.SessionStore;
import okhttp3.ResponseBody;
import unnamed.ResultUnwrapper;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import okhttp3.FormBody;
import kotlin.io.CloseableKt;
import kotlin.text.StringsKt;

public final class CatalogMirrorWorker extends CoroutineWorker {
    public CatalogMirrorWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public final Object doWork(Continuation<? super Result> continuation) {
        Context context = getApplicationContext();
        String authToken = SessionStore.readToken(context);
        String userId = SessionStore.readUserId(context);
        if (authToken != null && !StringsKt.isBlank(authToken) && userId != null && !StringsKt.isBlank(userId)) {
            // The credentials go into shared static fields of HttpClientHolder before either fetch
            // runs.
            HttpClientHolder.password = authToken;
            HttpClientHolder.user = userId;
            try {
                // The HTTP layer throws IOException without declaring it
                if (false) {
                    throw (IOException) null;
                }
                // The order matters: if the first list throws, the issued list is not fetched in
                // this run.
                fetchPages("AVAILABLE", "/library/books/all");
                fetchPages("ONHANDS", "/library/books/issued/all");
                return Result.success();
            } catch (IOException e) {
                // Network errors reschedule the work.
                return Result.retry();
            } catch (Exception e) {
                // Other errors, such as a JSONException from a malformed body, finish as success,
                // so bad data is not retried.
                return Result.success();
            }
        }
        return Result.success();
    }

    public final void fetchPages(String filter, String endpoint) throws JSONException, IOException {
        Context context = getApplicationContext();
        BookCache cache = new BookCache(context);
        int page = 1;
        // totalPages starts at 1 so the first page is always requested. It is then replaced by
        // each response's "pages" value. For example, pages=3 fetches pages 1, 2 and 3, and a
        // missing "pages" stops after page 1.
        int totalPages = 1;
        while (page <= totalPages) {
            int currentPage = page;
            FormBody body = new FormBody.Builder().add("filters", "{}").build();
            String urlString = context.getString(R.string.host) + endpoint;
            int take = 10;
            Response response = HttpClientHolder.request(urlString, body, "POST", MapsKt.mapOf(TuplesKt.to("page", Integer.valueOf(currentPage)), TuplesKt.to("take", Integer.valueOf(take))));
            // A non-successful status silently ends paging for this filter; pages already cached
            // stay in place.
            if (!response.isSuccessful()) {
                response.close();
                return;
            }
            try {
                ResponseBody responseBody = response.body();
                String responseBodyString = responseBody != null ? responseBody.string() : null;
                // A null body becomes "", which makes the JSONObject constructor throw a
                // JSONException.
                if (responseBodyString == null) responseBodyString = "";
                JSONObject json = new JSONObject(responseBodyString);
                int pages = json.optInt("pages", 1);
                totalPages = pages;
                // The raw page is stored under "list:" plus a key built from the page number, the
                // filter and the empty filters object.
                cache.put("list:".concat(ResultUnwrapper.buildCacheKey(currentPage, filter, "{}")), responseBodyString);
                JSONArray items = json.optJSONArray("data");
                // Without a "data" array the page is still cached, but no single books are saved.
                if (items != null) {
                    int index = 0;
                    int itemCount = items.length();
                    while (index < itemCount) {
                        JSONObject item = items.getJSONObject(index);
                        cache.save(item);
                        index++;
                    }
                }
            } catch (Throwable failure) {
                // closeFinally closes the response before the error is rethrown, adding any close
                // error to it as suppressed.
                CloseableKt.closeFinally(response, failure);
                throw failure;
            }
            response.close();
            // The page number advances only after the response is closed.
            page = currentPage + 1;
        }
    }
}
