/*
 * Keeps the chosen font size as an index in the "app_prefs" preferences and turns it into a text
 * scale. It also builds and posts notifications that open the notifications screen when tapped.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.eltedex.library.NotificationActivity;

// The app's font-size store and push notification display.
public final class AppUtils {
    /**
     * The stored index selects the scale, for example index 2 gives 1.3.
     */
    private static final float[] FONT_SCALES = {1.0f, 1.15f, 1.3f, 1.5f};

    private AppUtils() {
    }

    /** The font size index 0..3 chosen in Settings ("app_prefs"/"font_size"); 0 when unset. */
    public static int getFontSizeIndex(Context context) {
        int index = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getInt("font_size", 0);
        // An out-of-range value such as 7 or -1 reads as 0, so getFontScale can index FONT_SCALES
        // directly and gets 1.0.
        return index >= 0 && index < FONT_SCALES.length ? index : 0;
    }

    public static void setFontSizeIndex(Context context, int index) {
        // The value is stored unchecked and written in the background by apply; the read above
        // limits it to the valid range.
        context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putInt("font_size", index).apply();
    }

    /** The font scale for the stored font size index. */
    public static float getFontScale(Context context) {
        return FONT_SCALES[getFontSizeIndex(context)];
    }

    /** Posts a push message on the "library_notifications" channel; a tap opens the notifications screen. */
    public static void showNotification(Context context, String title, String text, String author, int id) {
        Intent intent = new Intent(context, NotificationActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The id is both the request code and the notification id, so a message with an id already
        // in use replaces that notification and its intent.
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
        // A null or blank author shows no subtext.
        if (author != null && !author.trim().isEmpty()) {
            builder.setSubText(author);
        }
        NotificationManagerCompat.from(context).notify(id, builder.build());
    }
}
