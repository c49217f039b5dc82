/*
 * Runs one of four jobs chosen by kind: kinds 0 and 1 send a device token to the host's
 * notifications/devices endpoint, and kinds 2 and 3 fill a library or user info screen from a JSON
 * object. The four Object fields hold different values depending on which constructor was used,
 * and each branch casts them back to the types its kind needs. invoke and create both rebuild an
 * instance from these fields with the new continuation, and invoke then runs invokeSuspend at
 * once. Every branch ends by returning Unit.
 */
package unnamed;

import android.app.Activity;
import android.content.ContextWrapper;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltedex.library.LibraryInfoActivity;
import com.eltedex.library.SettingsActivity;
import com.eltedex.library.UserInfoActivity;


import org.json.JSONObject;

import androidx.appcompat.app.ActionBar;

import kotlin.coroutines.Continuation;
import kotlin.text.StringsKt;
import okhttp3.FormBody;
import okhttp3.Response;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import android.view.View;

public final class RemoteSyncCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * 0 and 1 select the token requests, 2 the library screen, and any other value the user
     * screen, which invoke and create recreate with kind 3.
     */
    public final int kind;
    /**
     * Holds the activity for kinds 2 and up, or the first string for kinds 0 and 1; the same
     * double use applies to the next three fields.
     */
    public final Object activityOrToken;
    public final Object jsonOrSecret;
    public final Object progressOrDeviceToken;
    /**
     * For kind 0 this must be a SettingsActivity, since invoke and create cast it so, while kind 1
     * accepts any ContextWrapper.
     */
    public final Object layoutOrContext;

    public RemoteSyncCoroutine(Activity activity, JSONObject json, ProgressBar progressBar, LinearLayout layout, Continuation continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.activityOrToken = activity;
        this.jsonOrSecret = json;
        this.progressOrDeviceToken = progressBar;
        this.layoutOrContext = layout;
    }

    /**
     * The context goes into layoutOrContext and deviceToken into progressOrDeviceToken, not in
     * argument order.
     */
    public RemoteSyncCoroutine(String token, String secret, ContextWrapper context, String deviceToken, Continuation continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.activityOrToken = token;
        this.jsonOrSecret = secret;
        this.layoutOrContext = context;
        this.progressOrDeviceToken = deviceToken;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        int currentKind = this.kind;
        Continuation continuation = (Continuation) completion;
        switch (currentKind) {
            case 0: {
                String token = (String) this.activityOrToken;
                String secret = (String) this.jsonOrSecret;
                SettingsActivity settingsActivity = (SettingsActivity) this.layoutOrContext;
                String deviceToken = (String) this.progressOrDeviceToken;
                RemoteSyncCoroutine coroutine = new RemoteSyncCoroutine(token, secret, settingsActivity, deviceToken, continuation, 0);
                Object unit = Unit.INSTANCE;
                coroutine.invokeSuspend(unit);
                return unit;
            }
            case 1: {
                String token = (String) this.activityOrToken;
                String secret = (String) this.jsonOrSecret;
                ContextWrapper contextWrapper = (ContextWrapper) this.layoutOrContext;
                String deviceToken = (String) this.progressOrDeviceToken;
                RemoteSyncCoroutine coroutine = new RemoteSyncCoroutine(token, secret, contextWrapper, deviceToken, continuation, 1);
                Object unit = Unit.INSTANCE;
                coroutine.invokeSuspend(unit);
                return unit;
            }
            case 2: {
                LibraryInfoActivity libraryInfoActivity = (LibraryInfoActivity) this.activityOrToken;
                JSONObject json = (JSONObject) this.jsonOrSecret;
                ProgressBar progressBar = (ProgressBar) this.progressOrDeviceToken;
                LinearLayout contentLayout = (LinearLayout) this.layoutOrContext;
                RemoteSyncCoroutine coroutine = new RemoteSyncCoroutine(libraryInfoActivity, json, progressBar, contentLayout, continuation, 2);
                Object unit = Unit.INSTANCE;
                coroutine.invokeSuspend(unit);
                return unit;
            }
            default: {
                UserInfoActivity userInfoActivity = (UserInfoActivity) this.activityOrToken;
                JSONObject json = (JSONObject) this.jsonOrSecret;
                ProgressBar progressBar = (ProgressBar) this.progressOrDeviceToken;
                LinearLayout contentLayout = (LinearLayout) this.layoutOrContext;
                RemoteSyncCoroutine coroutine = new RemoteSyncCoroutine(userInfoActivity, json, progressBar, contentLayout, continuation, 3);
                Object unit = Unit.INSTANCE;
                coroutine.invokeSuspend(unit);
                return unit;
            }
        }
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        switch (this.kind) {
            case 0:
                return new RemoteSyncCoroutine((String) this.activityOrToken, (String) this.jsonOrSecret, (SettingsActivity) this.layoutOrContext, (String) this.progressOrDeviceToken, continuation, 0);
            case 1:
                return new RemoteSyncCoroutine((String) this.activityOrToken, (String) this.jsonOrSecret, (ContextWrapper) this.layoutOrContext, (String) this.progressOrDeviceToken, continuation, 1);
            case 2:
                return new RemoteSyncCoroutine((LibraryInfoActivity) this.activityOrToken, (JSONObject) this.jsonOrSecret, (ProgressBar) this.progressOrDeviceToken, (LinearLayout) this.layoutOrContext, continuation, 2);
            default:
                return new RemoteSyncCoroutine((UserInfoActivity) this.activityOrToken, (JSONObject) this.jsonOrSecret, (ProgressBar) this.progressOrDeviceToken, (LinearLayout) this.layoutOrContext, continuation, 3);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (this.kind) {
            case 0: {
                // Rethrows if the value passed in is a failure result, before any work is done.
                ResultKt.throwOnFailure(result);
                try {
                    // These are static fields on HttpClientHolder, so the values stay set after
                    // this job ends and are shared with any other code that uses the holder.
                    HttpClientHolder.password = (String) this.activityOrToken;
                    HttpClientHolder.user = (String) this.jsonOrSecret;
                    // Trailing slashes on the host string are stripped first so the path joins
                    // with a single slash, e.g. host abc/ gives abc/notifications/devices.
                    String url = StringsKt.trimEnd(((SettingsActivity) this.layoutOrContext).getString(com.eltedex.library.R.string.host), '/') + "/notifications/devices";
                    // Sent with a null method argument, unlike the POST in kind 1; a non-success
                    // status is only logged.
                    Response response = HttpClientHolder.request(url, new FormBody.Builder().add("token", (String) this.progressOrDeviceToken).build(), null, null);
                    try {
                        if (!response.isSuccessful()) {
                            Log.e("FcmTokenRegistrar", "FCM token unregister failed: HTTP " + response.code());
                        }
                    } catch (Throwable failure) {
                        CloseableKt.closeFinally(response, failure);
                        throw failure;
                    }
                    response.close();
                } catch (Exception e) {
                    Log.e("FcmTokenRegistrar", "FCM token unregister failed", e);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                ResultKt.throwOnFailure(result);
                try {
                    HttpClientHolder.password = (String) this.activityOrToken;
                    HttpClientHolder.user = (String) this.jsonOrSecret;
                    String url = StringsKt.trimEnd(((ContextWrapper) this.layoutOrContext).getString(com.eltedex.library.R.string.host), '/') + "/notifications/devices";
                    // Same request as kind 0 but with POST as the method; failures are logged the
                    // same way.
                    Response response = HttpClientHolder.request(url, new FormBody.Builder().add("token", (String) this.progressOrDeviceToken).build(), "POST", null);
                    try {
                        if (!response.isSuccessful()) {
                            Log.e("FcmTokenRegistrar", "FCM token registration failed: HTTP " + response.code());
                        }
                    } catch (Throwable failure) {
                        CloseableKt.closeFinally(response, failure);
                        throw failure;
                    }
                    response.close();
                } catch (Exception e) {
                    Log.e("FcmTokenRegistrar", "FCM token registration failed", e);
                }
                return Unit.INSTANCE;
            }
            case 2: {
                ResultKt.throwOnFailure(result);
                // Android views must be touched on the main thread, so this kind and the next need
                // to run there.
                LibraryInfoActivity libraryInfoActivity = (LibraryInfoActivity) this.activityOrToken;
                JSONObject json = (JSONObject) this.jsonOrSecret;
                // A missing name becomes an empty string, and the description is trimmed before it
                // is stored.
                String name = json.optString("name", "");
                name.getClass();
                libraryInfoActivity.libraryName = name;
                String description = json.optString("description", "");
                description.getClass();
                libraryInfoActivity.libraryDescription = description.trim();
                // The title is set only when the activity has an action bar; the name, the
                // blank-checked description and the stats text, with three counts each defaulting
                // to 0, are filled next.
                ActionBar actionBar = libraryInfoActivity.getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setTitle(libraryInfoActivity.getString(com.eltedex.library.R.string.library));
                }
                ((TextView) libraryInfoActivity.findViewById(com.eltedex.library.R.id.library_name_value)).setText(libraryInfoActivity.libraryName);
                ((TextView) libraryInfoActivity.findViewById(com.eltedex.library.R.id.library_desc_value)).setText(StringsKt.isBlank(libraryInfoActivity.libraryDescription) ? "" : libraryInfoActivity.libraryDescription);
                ((TextView) libraryInfoActivity.findViewById(com.eltedex.library.R.id.library_stats_value)).setText(libraryInfoActivity.getString(com.eltedex.library.R.string.library_stats, new Object[]{new Integer(json.optInt("librarians_count", 0)), new Integer(json.optInt("books_count", 0)), new Integer(json.optInt("issued_count", 0))}));
                // These flags change before invalidateOptionsMenu so the menu, when rebuilt, sees
                // the final state.
                libraryInfoActivity.isMember = true;
                libraryInfoActivity.editing = false;
                ((LinearLayout) libraryInfoActivity.findViewById(com.eltedex.library.R.id.library_display_block)).setVisibility(View.VISIBLE);
                ((LinearLayout) libraryInfoActivity.findViewById(com.eltedex.library.R.id.library_edit_block)).setVisibility(View.GONE);
                // After this the progress bar is hidden and the content layout shown, so the
                // content appears only once every field is filled.
                libraryInfoActivity.invalidateOptionsMenu();
                ((ProgressBar) this.progressOrDeviceToken).setVisibility(View.GONE);
                ((LinearLayout) this.layoutOrContext).setVisibility(View.VISIBLE);
                return Unit.INSTANCE;
            }
            default: {
                ResultKt.throwOnFailure(result);
                UserInfoActivity userInfoActivity = (UserInfoActivity) this.activityOrToken;
                // staffRole is read once here and used both for the role label and for the dismiss
                // button check.
                String staffRole = userInfoActivity.staffRole;
                JSONObject json = (JSONObject) this.jsonOrSecret;
                // nickname falls back to an empty string; email stays empty when the key is
                // missing, JSON null or blank, e.g. a value of two spaces shows as empty.
                String nickname = json.optString("nickname", "");
                nickname.getClass();
                userInfoActivity.nickname = nickname;
                String email = "";
                if (!json.isNull("email")) {
                    String emailValue = json.optString("email", "");
                    if (!StringsKt.isBlank(emailValue)) {
                        email = emailValue;
                    }
                }
                userInfoActivity.email = email;
                // role defaults to the activity's libraryId when absent, and is_hired defaults to
                // false.
                String role = json.optString("role", userInfoActivity.libraryId);
                userInfoActivity.isLoaded = json.optBoolean("is_hired", false);
                ((TextView) userInfoActivity.findViewById(com.eltedex.library.R.id.nickname_value)).setText(userInfoActivity.getString(com.eltedex.library.R.string.nickname) + ": " + userInfoActivity.nickname);
                ((TextView) userInfoActivity.findViewById(com.eltedex.library.R.id.email_value)).setText(userInfoActivity.getString(com.eltedex.library.R.string.email) + ": " + userInfoActivity.email);
                // The label is empty when role equals memberRole or staffRole, and is the raw role
                // string otherwise.
                String roleLabel = role;
                if (Intrinsics.areEqual(role, userInfoActivity.memberRole)) {
                    roleLabel = "";
                } else if (Intrinsics.areEqual(role, staffRole)) {
                    roleLabel = "";
                }
                ((TextView) userInfoActivity.findViewById(com.eltedex.library.R.id.user_info_role)).setText("" + roleLabel);
                // getClass here throws if the view is missing; the button shows only for a staff
                // role with isLoaded true, e.g. staffRole with is_hired false hides it.
                Button dismissButton = (Button) userInfoActivity.findViewById(com.eltedex.library.R.id.dismiss_button);
                dismissButton.getClass();
                dismissButton.setVisibility((Intrinsics.areEqual(role, staffRole) && userInfoActivity.isLoaded) ? View.VISIBLE : View.GONE);
                // As in kind 2, the state flags change and the display block is shown before the
                // menu is invalidated and the content revealed.
                userInfoActivity.canEdit = true;
                userInfoActivity.isEditing = false;
                ((LinearLayout) userInfoActivity.findViewById(com.eltedex.library.R.id.display_block)).setVisibility(View.VISIBLE);
                ((LinearLayout) userInfoActivity.findViewById(com.eltedex.library.R.id.edit_block)).setVisibility(View.GONE);
                userInfoActivity.invalidateOptionsMenu();
                ((ProgressBar) this.progressOrDeviceToken).setVisibility(View.GONE);
                ((LinearLayout) this.layoutOrContext).setVisibility(View.VISIBLE);
                return Unit.INSTANCE;
            }
        }
    }
}
