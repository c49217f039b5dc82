package unnamed

import android.content.Context

/**
 * Remembers the library the user works in (BackgroundTask state 15, LibraryCoroutine label 11):
 * key "library_id" of the session preferences, beside the nickname, password and role.
 */
fun saveCurrentLibrary(context: Context, libraryId: String?) {
    SessionStore.preferences(context).edit().putString("library_id", libraryId).apply()
}
