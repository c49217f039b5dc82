/*
 * Base activity for the app's screens. It applies the saved theme and font scale, and copies the
 * stored user id and token into the static fields of HttpClientHolder. It owns an IO coroutine
 * scope that launches ResumeJob on every resume and is cancelled in onDestroy. It registers
 * syncReceiver for sync-failure broadcasts from onStart to onStop. Subclasses also get helpers for
 * the loading dialog, toasts, unit conversion, main-thread data jobs and parsing HTTP responses
 * into JSONObject.
 */
package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.eltedex.library.R;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;
import okhttp3.Response;
import androidx.core.content.ContextCompat;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Abstract base for the app's screens.
 */
public abstract class BaseLibraryActivity extends AppCompatActivity {

    @Override
    public final void attachBaseContext(Context base) {
        Configuration cfg =
                new Configuration(base.getResources().getConfiguration());
        // The configuration is copied, so base keeps its own font scale. Only this activity's
        // context uses the scale from AppUtils.getFontScale.
        cfg.fontScale = AppUtils.getFontScale(base);
        // Every resource lookup through this activity then uses the adjusted configuration.
        super.attachBaseContext(base.createConfigurationContext(cfg));
    }

    /**
     * SupervisorJob keeps a failing child from cancelling its siblings or the scope. The IO
     * dispatcher keeps launched work off the main thread.
     */
    public final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(
            SupervisorKt.SupervisorJob(null).plus(Dispatchers.getIO()));

    public final String ownerStatus     = "OWNER";
    public final String librarianStatus = "LIBRARIAN";
    public final String availableStatus = "AVAILABLE";
    public final String onHandsStatus   = "ONHANDS";
    public final String autofillTag =  "AUTOFILL";

    /**
     * A single dialog instance is reused for the activity's whole life.
     */
    public final LoadingFragment loadingFragment = new LoadingFragment();

    public final void showLoadingFragment(){
        // The isAdded check stops a second show call from adding the same fragment again while it
        // is still on screen.
        if (!loadingFragment.isAdded()){
            loadingFragment.show(getSupportFragmentManager(), "loading");
        }
    }

    /**
     * This is built with mode 1 and this activity. It is registered in onStart and unregistered in
     * onStop, so it only receives broadcasts while the activity is started.
     */
    public final ActivityReceiver syncReceiver = new ActivityReceiver(1, this);

    private void applyTheme() {
        // The "theme" key in "app_prefs" defaults to "library" when it is unset.
        String theme = getSharedPreferences("app_prefs", MODE_PRIVATE)
                .getString("theme", "library");
        if (theme == null) theme = "library";
        switch (theme) {
            case "ocean":
                setTheme(R.style.Theme_LibraryOcean);
                break;
            case "sage":
                setTheme(R.style.Theme_LibrarySage);
                break;
            case "plum":
                setTheme(R.style.Theme_LibraryPlum);
                break;
            // "modern" uses the same style as "sage".
            case "modern":
                setTheme(R.style.Theme_LibrarySage);
                break;
            case "library":
                setTheme(R.style.Theme_Library);
                break;
            // An unknown value calls no setTheme, so the activity keeps the theme from its
            // manifest.
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the chosen style is in place before any views
        // are created.
        applyTheme();
        super.onCreate(savedInstanceState);
        String clientValue = SessionStore.readUserId(this);
        // Missing values become "", so these static fields are never null after onCreate.
        HttpClientHolder.user = clientValue != null ? clientValue : "";
        String secondClientValue = SessionStore.readToken(this);
        HttpClientHolder.password = secondClientValue != null ? secondClientValue : "";
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null)
        {
            // Pressing the up arrow reaches onOptionsItemSelected as android.R.id.home, which
            // finishes the activity.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling the scope stops coroutines still running from this activity, including the
        // ResumeJob started in onResume.
        CoroutineScopeKt.cancel(scope, null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new job is launched on the IO scope at every resume, not only the first one.
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ResumeJob(this, null, 0));
    }

    @Override
    public final void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter("com.eltedex.library.SYNC_FAILURES");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within the app.
        ContextCompat.registerReceiver(this, syncReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public final void onStop() {
        unregisterReceiver(syncReceiver);
        super.onStop();
    }

    // ── Shared helpers ────────────────────────────────────────────────────────

    public final int resolveThemeAttr(int attr) {
        TypedValue tv = new TypedValue();
        getTheme().resolveAttribute(attr, tv, true);
        // For a colour attribute, data holds the resolved colour int. If the attribute is not
        // found, data stays 0.
        return tv.data;
    }

    public final int dpToPx(int dp) {
        // The cast truncates toward zero. For example, 10 dp at density 2.625 gives 26.25, which
        // becomes 26 px.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /** Shows msg as a short toast; callable from any thread. */
    public void showMessage(String msg) {
        runOnUiThread(() -> Toast.makeText(this, msg, Toast.LENGTH_SHORT).show());
    }

    /** Dismisses the "loading" dialog shown by showLoadingFragment; callable from any thread. */
    public void finishLoading() {
        runOnUiThread(() -> {
            if (loadingFragment.isAdded()) {
                loadingFragment.dismissAllowingStateLoss();
            }
        });
    }

    // ── Shared data helpers ───────────────────────────────────────────────────

    public final Object refreshAll(Continuation c) {
        // withContext runs ActivityDataJob on the main thread and suspends the caller until it
        // finishes.
        Object result = BuildersKt.withContext(
                Dispatchers.getMain(),
                new ActivityDataJob(this, null, 0), c);
        // A suspended call passes the marker up so the caller suspends too. Otherwise the job's
        // own result is dropped and Unit.INSTANCE is returned.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }

    public final Object loadData(String status, Continuation c) {
        // This works the same way as refreshAll. It passes the status string to LibraryCoroutine
        // with selector 4.
        Object result = BuildersKt.withContext(
                Dispatchers.getMain(),
                new LibraryCoroutine(this, status, null, 4), c);
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }

    public static final Object ensureLoaded(BaseLibraryActivity activity, ErrorCollector failures, Continuation c) {
        // An empty failures.items launches nothing and returns Unit.INSTANCE at once.
        if (!failures.items.isEmpty()) {
            // The job gets the failures and the activity with selector 3.
            Object result = BuildersKt.withContext(
                    Dispatchers.getMain(),
                    new LibraryCoroutine(failures, activity, null, 3),
                    c);
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return result;
            }
        }
        return Unit.INSTANCE;
    }

    public static JSONObject parseResponse(BaseLibraryActivity activity, Response response) {
        try {
            // Try-with-resources closes the response on every path, including the throw for a
            // non-2xx code.
            try (Response httpResponse = response) {
                if (!httpResponse.isSuccessful())
                    throw new Exception("HTTP code is " + httpResponse.code());
                String responseBody = httpResponse.body().string();
                // A body that starts with '[' is wrapped, so "[1,2]" becomes {"data":[1,2]}. A
                // blank body gives an empty object. Anything else must parse as an object or the
                // constructor throws.
                JSONObject jsonObject =
                        responseBody.trim().startsWith("[") ?
                                new JSONObject().put("data", new JSONArray(responseBody))
                                :
                                responseBody.trim().isEmpty() ?
                                        new JSONObject()
                                        :
                                        new JSONObject(responseBody);
                return jsonObject;
            }
        } catch (Throwable thrown) {
            // sneakyThrow always throws, so this throw is never reached. The original exception
            // reaches the caller unwrapped and undeclared.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so any Throwable passes through unchanged.
        throw (T) thrown;
    }
}
