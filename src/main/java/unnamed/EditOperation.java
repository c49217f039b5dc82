package unnamed;

import android.content.ContentValues;

import java.io.File;

/**
 * Puts the edited form of a refused add_book back in the queue as pending: new payload and title,
 * and the new cover when one was picked. Only the row as it was opened (same status, payload and
 * cover) is changed; flag.value tells whether that happened.
 */
public final class EditOperation implements DatabaseAction {
    public final Book book;
    public final String coverPath;
    public final String title;
    public final String payloadJson;
    public final FlagHolder flag;

    public EditOperation(Book book, String coverPath, String title, String payloadJson, FlagHolder flag) {
        this.book = book;
        this.coverPath = coverPath;
        this.title = title;
        this.payloadJson = payloadJson;
        this.flag = flag;
    }

    @Override
    public Object execute(SyncDatabase database) {
        Book current = null;
        for (Book row : database.queryOperations("id = ?", new String[]{book.id}, "created_at ASC")) {
            current = row;
        }
        if (current == null || !current.isRetryable() || !java.util.Objects.equals(current.payloadJson, book.payloadJson)
                || !java.util.Objects.equals(current.coverPath, book.coverPath)) {
            return kotlin.Unit.INSTANCE;
        }
        ContentValues values = new ContentValues();
        values.put("payload_json", payloadJson);
        values.put("book_title", title);
        if (coverPath != null) {
            values.put("cover_path", coverPath);
        }
        values.put("status", "pending");
        values.putNull("error_message");
        values.put("reported", 0);
        int rows = database.getWritableDatabase().update("sync_operations", values, "account = ? AND id = ? AND status = ?",
                new String[]{database.account, book.id, "failed"});
        flag.value = rows > 0;
        // The old cover file is no longer referenced once a new one took its place.
        if (flag.value && coverPath != null && current.coverPath != null) {
            new File(current.coverPath).delete();
        }
        return kotlin.Unit.INSTANCE;
    }
}
