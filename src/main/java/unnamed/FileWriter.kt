package unnamed

import java.io.File

internal class FileWriter(file: File) : FileSink(file) {
    suspend fun writeTo(value: Any?) {
        if (closed.get()) {
            // Cannot write to output after it has been closed
            error("This scope has already been closed.")
        }

        file.outputStream().use { out ->
            ValueSerializer.writeTo(value, StreamWriter(out))
            // The descriptor is synced before the stream closes, so the data reaches storage
            // before writeTo returns.
            out.fd.sync()
        }
    }
}
