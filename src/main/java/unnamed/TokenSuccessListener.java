package unnamed;

import com.eltedex.library.MainActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Receives the FCM token on the main screen and registers it with the server for the session
 * (user, password) read when the token was requested (RemoteSyncCoroutine kind 1).
 */
public final class TokenSuccessListener implements OnSuccessListener<String> {
    public final MainActivity activity;
    public final String user;
    public final String password;
    public final int kind;

    public TokenSuccessListener(MainActivity activity, String user, String password, int kind) {
        this.activity = activity;
        this.user = user;
        this.password = password;
        this.kind = kind;
    }

    @Override
    public void onSuccess(String token) {
        BuildersKt.launch(activity.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RemoteSyncCoroutine(password, user, activity, token, null, 1));
    }
}
