// Shim for androidx.core ContextCompat (g = checkSelfPermission, F = registerReceiver) and kotlinx.coroutines CoroutineScope.cancel (e).
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

public final class ve {
    private ve() {
    }

    public static int g(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static Intent F(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return ContextCompat.registerReceiver(context, receiver, filter, flags);
    }

    public static void e(CoroutineScope scope) {
        CoroutineScopeKt.cancel(scope, null);
    }
}
