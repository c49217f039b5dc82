/*
 * Keeps cover bitmaps as PNG files named by a hash of their URL: get decodes a hit, put writes
 * through a temporary file, and clear empties the directory.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** The one cache of cover bitmaps by URL: PNG files under cacheDir/covers. */
public final class CoverCache {
    private final File dir;

    public CoverCache(Context context) {
        // The covers directory is not created here; put creates it on the first write.
        this.dir = new File(context.getCacheDir(), "covers");
    }

    /** The cached cover for url, or null. */
    public Bitmap get(String url) {
        File file = fileFor(url);
        // A missing file gives null, and BitmapFactory also returns null for a file it cannot
        // decode.
        return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public void put(String url, Bitmap bitmap) {
        // Nothing is stored for a null bitmap or when the directory neither exists nor can be
        // made.
        if (bitmap == null || (!dir.isDirectory() && !dir.mkdirs())) return;
        File file = fileFor(url);
        // Writing under a .tmp name first means get, which looks only at the final name, cannot
        // see a half-written PNG.
        File tmp = new File(dir, file.getName() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            tmp.delete();
            return;
        }
        tmp.renameTo(file);
    }

    /** Deletes every cached cover. */
    public void clear() {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) file.delete();
    }

    private File fileFor(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            // Each of the 20 SHA-1 bytes becomes two hex digits, so byte 0x0a gives "0a" and a
            // name is 40 characters plus .png.
            for (byte b : digest) name.append(String.format("%02x", b));
            return new File(dir, name + ".png");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
