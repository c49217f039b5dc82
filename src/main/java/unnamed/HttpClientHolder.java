/*
 * Sends blocking HTTP calls through one shared OkHttpClient whose interceptor attaches Basic auth
 * from the static user and password fields. The convenience methods build a Request and pass it to
 * execute, which turns an IOException into an undeclared throw. request() also appends query
 * parameters and chooses the method. Each request reads user and password at send time, so they
 * must be set before the call.
 */
package unnamed;

import java.io.IOException;
import java.util.Map;

import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The one HTTP helper: a shared OkHttpClient that adds Basic auth from the session pair. All calls
 * block, so they run off the main thread. IOException is rethrown unchecked.
 */
public final class HttpClientHolder {
    /**
     * volatile, so a value set on one thread is seen by a request made from another thread.
     */
    public static volatile String user = "";
    public static volatile String password = "";

    public static final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(chain -> {
                Request request = chain.request();
                String name = user;
                // Requests carry no Authorization header until user holds a non-empty name; a null
                // password is sent as an empty secret.
                if (name != null && !name.isEmpty()) {
                    String secret = password != null ? password : "";
                    request = request.newBuilder()
                            .header("Authorization", Credentials.basic(name, secret))
                            .build();
                }
                return chain.proceed(request);
            })
            .build();

    private HttpClientHolder() {
    }

    public static Response get(String url) {
        return execute(new Request.Builder().url(url).get().build());
    }

    public static Response delete(String url) {
        return execute(new Request.Builder().url(url).delete().build());
    }

    public static Response postForm(String url, RequestBody body) {
        return execute(new Request.Builder().url(url).post(body).build());
    }

    public static Response put(String url, RequestBody body) {
        return execute(new Request.Builder().url(url).put(body).build());
    }

    /** A null method means "DELETE"; query parameters are appended to the URL. */
    public static Response request(String url, RequestBody body, String method, Map<String, ?> query) {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        if (query != null) {
            for (Map.Entry<String, ?> entry : query.entrySet()) {
                // Each value is turned into text with String.valueOf, so a null value becomes the
                // text null; for example, {page=2} appends ?page=2.
                urlBuilder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .method(method != null ? method : "DELETE", body)
                .build();
        return execute(request);
    }

    private static Response execute(Request request) {
        try {
            return client.newCall(request).execute();
        } catch (IOException e) {
            // The unchecked cast in sneakyThrow lets the original IOException propagate unchanged,
            // while callers need no throws clause or catch.
            throw HttpClientHolder.<RuntimeException>sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
