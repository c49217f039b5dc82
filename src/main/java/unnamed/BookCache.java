package unnamed;

import android.content.Context;

import org.json.JSONObject;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The one key-value cache for offline use: list pages ("list:…"), book details ("detail:<id>"),
 * catalogue books ("book:<id>"), places ("places") and shelves ("shelves:<placeId>"). One file per
 * key under filesDir/book_cache.
 */
public final class BookCache implements Closeable {
    private static final Object LOCK = new Object();
    private final File dir;

    public BookCache(Context context) {
        this.dir = new File(context.getFilesDir(), "book_cache");
    }

    public void put(String key, String value) {
        synchronized (LOCK) {
            if (!dir.isDirectory() && !dir.mkdirs()) return;
            File file = fileFor(key);
            File tmp = new File(dir, file.getName() + ".tmp");
            try (OutputStream out = new FileOutputStream(tmp)) {
                out.write(value.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                tmp.delete();
                return;
            }
            tmp.renameTo(file);
        }
    }

    /** The stored value, or null when the key was never stored. */
    public String get(String key) {
        synchronized (LOCK) {
            File file = fileFor(key);
            if (!file.isFile()) return null;
            byte[] bytes = new byte[(int) file.length()];
            try (InputStream in = new FileInputStream(file)) {
                int read = 0;
                while (read < bytes.length) {
                    int n = in.read(bytes, read, bytes.length - read);
                    if (n < 0) break;
                    read += n;
                }
                return new String(bytes, 0, read, StandardCharsets.UTF_8);
            } catch (IOException e) {
                return null;
            }
        }
    }

    /** Stores one catalogue book object under "book:" + its id. */
    public void save(JSONObject book) {
        String id = book.optString("id", "");
        if (!id.isEmpty()) put("book:" + id, book.toString());
    }

    /** The raw JSON of a book: its last detail response, else its catalogue entry, else null. */
    public String find(String bookId) {
        String detail = get("detail:" + bookId);
        return detail != null ? detail : get("book:" + bookId);
    }

    @Override
    public void close() {
    }

    private File fileFor(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) name.append(String.format("%02x", b));
            return new File(dir, name.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
