package unnamed;

import android.content.SharedPreferences;

import java.util.Set;

/**
 * Pairs a SharedPreferences instance with an associated set.
 */
public final class PrefsSnapshot {
    /**
     * The fields keep the references passed in, and the set is not copied.
     */
    public final SharedPreferences prefs;
    public final Set keys;

    public PrefsSnapshot(SharedPreferences sharedPreferences, Set set) {
        this.prefs = sharedPreferences;
        this.keys = set;
    }
}
