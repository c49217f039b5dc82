package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.eltedex.library.NotificationActivity;

import java.io.Closeable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

// Shim for shrunk kotlinx names: x/launch/launchJob hand on to kotlinx.coroutines launch, N to withContext;
// plus the app's font-size store and push notification display.
public final class CoroutineLauncher {
    private static final float[] FONT_SCALES = {1.0f, 1.15f, 1.3f, 1.5f};

    private CoroutineLauncher() {
    }

    public static Job x(CoroutineScope scope, CoroutineContext context, CoroutineStart start,
                        Function2<? super CoroutineScope, ? super Continuation<? super Unit>, ?> block, int mask) {
        return BuildersKt.launch(scope, context != null ? context : EmptyCoroutineContext.INSTANCE,
                start != null ? start : CoroutineStart.DEFAULT, block);
    }

    public static Job launch(CoroutineScope scope, CoroutineContext context, CoroutineStart start,
                             Function2<? super CoroutineScope, ? super Continuation<? super Unit>, ?> block, int mask) {
        return x(scope, context, start, block, mask);
    }

    public static Job launchJob(CoroutineScope scope, CoroutineContext context, CoroutineStart start,
                                Function2<? super CoroutineScope, ? super Continuation<? super Unit>, ?> block, int mask) {
        return x(scope, context, start, block, mask);
    }

    public static <T> Object N(CoroutineContext context,
                               Function2<? super CoroutineScope, ? super Continuation<? super T>, ?> block,
                               Continuation<? super T> continuation) {
        return BuildersKt.withContext(context, block, continuation);
    }

    /** The font size index 0..3 chosen in Settings ("app_prefs"/"font_size"); 0 when unset. */
    public static int getFontSizeIndex(Context context) {
        int index = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getInt("font_size", 0);
        return index >= 0 && index < FONT_SCALES.length ? index : 0;
    }

    public static void setFontSizeIndex(Context context, int index) {
        context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putInt("font_size", index).apply();
    }

    /** The font scale for the stored font size index. */
    public static float q(Context context) {
        return FONT_SCALES[getFontSizeIndex(context)];
    }

    public static void closeFinally(Closeable closeable, Throwable cause) {
        kotlin.io.CloseableKt.closeFinally(closeable, cause);
    }

    /** Posts a push message on the "library_notifications" channel; a tap opens the notifications screen. */
    public static void showNotification(Context context, String title, String text, String author, int id) {
        Intent intent = new Intent(context, NotificationActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "library_notifications")
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        if (author != null && !author.trim().isEmpty()) {
            builder.setSubText(author);
        }
        NotificationManagerCompat.from(context).notify(id, builder.build());
    }
}
