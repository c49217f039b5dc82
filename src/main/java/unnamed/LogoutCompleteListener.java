package unnamed;

import com.eltedex.library.SettingsActivity;
import com.google.android.gms.tasks.OnSuccessListener;

import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Receives the FCM token at log-out and unregisters it for the session captured before the
 * preferences were cleared (RemoteSyncCoroutine kind 0). The settings screen is finishing, so the
 * job runs on a scope of its own.
 */
public final class LogoutCompleteListener implements OnSuccessListener<String> {
    public final String user;
    public final String password;
    public final SettingsActivity activity;
    public final int kind;

    public LogoutCompleteListener(String user, String password, SettingsActivity activity, int kind) {
        this.user = user;
        this.password = password;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onSuccess(String token) {
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                new RemoteSyncCoroutine(password, user, activity, token, null, 0));
    }
}
