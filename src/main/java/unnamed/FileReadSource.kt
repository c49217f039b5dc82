/*
 * Reads a SettingsStore from one file until the scope is closed, and falls back to a default store
 * when the file is absent.
 */
package unnamed

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.util.concurrent.atomic.AtomicBoolean

open class FileIo(private val file: File) : StoreReadScope {

    private val closed = AtomicBoolean(false)

    open suspend fun readFile() : SettingsStore {
        // Any read after close() fails with IllegalStateException.
        check(!closed.get()) { "This scope has already been closed." }

        return try {
            FileInputStream(file).use { readSettings(it) }
        } catch (e: FileNotFoundException) {
            // файл мог появиться после первой попытки — проверяем ещё раз
            if (file.exists()) {
                FileInputStream(file).use { readSettings(it) }
            } else {
                // The file is still missing, so SettingsStore(true) is returned instead of the
                // exception.
                SettingsStore(true)
            }
        }
    }

    override fun close() {
        // This only sets the flag, because each read already closes its own stream through use.
        closed.set(true)
    }
}
