/*
 * Reads and writes three strings of the signed-in user. Every accessor goes through preferences,
 * so all keys live in the same "session" file.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The one session store: nickname, password and role of the signed-in user in the "session"
 * preferences file.
 */
public final class SessionStore {
    private SessionStore() {
    }

    public static SharedPreferences preferences(Context context) {
        // MODE_PRIVATE limits the file to this app.
        return context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public static String readUserId(Context context) {
        // Null when nobody has signed in. ResumeJob, for one, stops on null.
        return preferences(context).getString("nickname", null);
    }

    public static String readToken(Context context) {
        return preferences(context).getString("password", null);
    }

    public static String readRole(Context context) {
        return preferences(context).getString("role", null);
    }

    public static void saveSession(Context context, String nickname, String password, String role) {
        // apply() writes to disk in the background, but readers in this process see the new values
        // at once.
        preferences(context).edit()
                .putString("nickname", nickname)
                .putString("password", password)
                .putString("role", role)
                .apply();
    }
}
