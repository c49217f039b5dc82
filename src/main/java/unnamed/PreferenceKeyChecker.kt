/*
 * Answers whether a named SharedPreferences file already holds values, but only after the suspend
 * condition accepts the given instance. Passing the NoKeys.ALL set itself, compared by identity,
 * makes any stored entry count; otherwise any one listed key suffices. The file is opened lazily,
 * on the first check.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences

class PreferenceKeyChecker(val context: Context, val prefsName: String, keys: Set<String>, val condition: suspend (Any?) -> Boolean, val fillBlanks: PreferencePolicy) {
    private val prefs: Lazy<SharedPreferences> = lazy {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
    }
    private val keys: LinkedHashSet<String>? = if (keys === NoKeys.ALL) null else LinkedHashSet(keys)

    suspend fun hasSavedValues(activityInstance: Any?): Boolean {
        if (!condition(activityInstance)) return false
        val preferences = prefs.value
        return if (keys != null) keys.any { key ->
            preferences.contains(key)
        } else preferences.all.isNotEmpty()
    }
}
