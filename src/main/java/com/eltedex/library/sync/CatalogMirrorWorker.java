package com.eltedex.library.sync;

import android.content.Context;

import androidx.work.CoroutineWorker;
import androidx.work.WorkerParameters;

import com.eltedex.library.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HttpClientHolder;
import unnamed.CoroutineLauncher;
import unnamed.BookCache;
import unnamed.HttpClient;
import unnamed.HttpResponse;
import unnamed.SessionStore;
import unnamed.HttpResponseBody;
import unnamed.ResultUnwrapper;
import unnamed.LabelValue;
import unnamed.ParamUtils;
import unnamed.RetryResult;
import unnamed.SuccessResult;
import unnamed.WorkResult;
import unnamed.FilterBody;
import unnamed.StringUtils;

public final class CatalogMirrorWorker extends CoroutineWorker {
    public CatalogMirrorWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public final WorkResult c() {
        Context context = this.a;
        String authToken = SessionStore.readToken(context);
        String userId = SessionStore.readUserId(context);
        if (authToken != null && !StringUtils.isBlank(authToken) && userId != null && !StringUtils.isBlank(userId)) {
            HttpClient client = HttpClientHolder.client;
            // Credentials are placed on the shared holder before any request is made.
            HttpClientHolder.authToken = authToken;
            HttpClientHolder.userId = userId;
            try {
                // The HTTP layer throws IOException without declaring it
                if (false) {
                    throw (IOException) null;
                }
                // AVAILABLE is mirrored before ONHANDS; an exception in the first leaves the
                // second unfetched.
                fetchPages("AVAILABLE", "/library/books/all");
                fetchPages("ONHANDS", "/library/books/issued/all");
                return new SuccessResult();
            } catch (IOException e) {
                return new RetryResult();
            } catch (Exception e) {
                return new SuccessResult();
            }
        }
        // Without a stored session there is nothing to mirror, and the work is not retried.
        return new SuccessResult();
    }

    public final void fetchPages(String filter, String endpoint) throws JSONException {
        Context context = this.a;
        BookCache cache = new BookCache(context);
        int page = 1;
        // Starting at 1 guarantees page 1 is requested; each response then resets the bound, so
        // pages=3 fetches pages 1, 2 and 3, ten items each.
        int totalPages = 1;
        while (page <= totalPages) {
            int currentPage = page;
            ArrayList filterParams = new ArrayList<>();
            ArrayList filterValues = new ArrayList<>();
            filterParams.add(ResultUnwrapper.encodeComponent("filters", 0, 0, " !\"#$&'()+,/:;<=>?@[\\]^`{|}~", false, false, false, false, 91));
            filterValues.add(ResultUnwrapper.encodeComponent("{}", 0, 0, " !\"#$&'()+,/:;<=>?@[\\]^`{|}~", false, false, false, false, 91));
            FilterBody body = new FilterBody(filterParams, filterValues);
            HttpClient client = HttpClientHolder.client;
            String urlString = context.getString(R.string.host) + endpoint;
            int take = 10;
            HttpResponse response = HttpClientHolder.request(urlString, body, "POST", ParamUtils.paramsOf(new LabelValue[]{new LabelValue("page", Integer.valueOf(currentPage)), new LabelValue("take", Integer.valueOf(take))}));
            // An unsuccessful page stops this filter quietly; earlier pages stay cached and the
            // worker still reports success.
            if (!response.successful) {
                response.close();
                return;
            }
            try {
                HttpResponseBody responseBody = response.body;
                String responseBodyString = responseBody != null ? responseBody.string() : null;
                // An empty body makes the JSONObject constructor throw JSONException.
                if (responseBodyString == null) responseBodyString = "";
                String responseString = responseBodyString;
                JSONObject json = new JSONObject(responseString);
                int pages = json.optInt("pages", 1);
                totalPages = pages;
                int cacheMode = BookCache.mode;
                cache.put("list:".concat(ResultUnwrapper.listCacheKey(currentPage, filter, "{}")), responseString);
                JSONArray jsonArray = json.optJSONArray("data");
                if (jsonArray != null) {
                    int index = 0;
                    int i = jsonArray.length();
                    while (index < i) {
                        JSONObject item = jsonArray.getJSONObject(index);
                        cache.save(item);
                        index++;
                    }
                }
            } catch (Throwable t) {
                // The response is closed on both the failure path and the normal path before the
                // next page.
                CoroutineLauncher.closeFinally(response, t);
                throw t;
            }
            response.close();
            page = currentPage + 1;
        }
    }
}
