/*
 * Keeps a queue of sync operations for one account in the SQLite table sync_operations, reading
 * and writing rows as Book objects. insertOperation adds a row with the status it carries.
 * markFailed sets a row to failed, markPending returns failed rows to pending, and markSynced
 * finalizes a row and trims that account's synced history. Every query and update filters on the
 * constructor's account. onCreate builds the version-3 schema, and onUpgrade brings older files up
 * to it.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SyncDatabase extends SQLiteOpenHelper {
    /**
     * Scopes every read and write. It may be null, which hasFailures checks before querying.
     */
    public final String account;

    public SyncDatabase(Context context, String account) {
        super(context, "library_sync.db", (SQLiteDatabase.CursorFactory) null, 3);
        this.account = account;
    }

    /**
     * Writes every column except synced_at, which stays null until markSynced. Because id is the
     * primary key, insertOrThrow throws on a duplicate id instead of overwriting the row.
     */
    public final void insertOperation(Book operation) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("account", this.account);
        contentValues.put("id", operation.id);
        contentValues.put("type", operation.type);
        contentValues.put("book_id", Integer.valueOf(operation.bookId));
        contentValues.put("book_title", operation.bookTitle);
        contentValues.put("recipient_name", operation.recipientName);
        contentValues.put("deadline", operation.deadline);
        contentValues.put("payload_json", operation.payloadJson);
        contentValues.put("cover_path", operation.coverPath);
        contentValues.put("status", operation.status);
        contentValues.put("error_message", operation.errorMessage);
        contentValues.put("created_at", Long.valueOf(operation.createdAt));
        // Stored as 1 or 0; fromCursor reads it back as true only for 1.
        contentValues.put("reported", Integer.valueOf(operation.reported ? 1 : 0));
        database.insertOrThrow("sync_operations", null, contentValues);
    }

    public final boolean hasPendingOperations() {
        SQLiteDatabase database = getReadableDatabase();
        String[] columns = {"id"};
        String selection = "account = ? AND status = ?";
        String[] selectionArgs = {this.account, "pending"};
        Cursor cursor = database.query("sync_operations", columns, selection, selectionArgs, null, null, null, "1");
        boolean hasPending;
        try {
            // moveToFirst is true only when at least one row matched. The cursor is closed on both
            // the normal path and the failing path.
            hasPending = cursor.moveToFirst();
        } catch (Throwable e) {
            kotlin.io.CloseableKt.closeFinally(cursor, e);
            throw e;
        }
        kotlin.io.CloseableKt.closeFinally(cursor, null);
        return hasPending;
    }

    /**
     * Since id is the primary key, at most one row can match. That row is returned only when
     * isRetryable holds. Otherwise the result is null, the same as when no failed add_book row has
     * this id.
     */
    public final Book findFailedAddBook(String id) {
        List<Book> operations = queryOperations("id = ? AND type = ? AND status = ?", new String[]{id, "add_book", "failed"}, "created_at ASC");
        Book operation = (Book) (operations.isEmpty() ? null : operations.get(0));
        if (operation != null && operation.isRetryable()) {
            return operation;
        }
        return null;
    }

    /**
     * Runs the status update and the history trim in one transaction, so both apply together or,
     * on failure, neither does. Clearing payload_json, cover_path and error_message leaves a
     * synced row with only its summary fields.
     */
    public final void markSynced(String operationId) {
        String account = this.account;
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("status", "synced");
            contentValues.put("synced_at", Long.valueOf(System.currentTimeMillis()));
            contentValues.putNull("payload_json");
            contentValues.putNull("cover_path");
            contentValues.putNull("error_message");
            database.update("sync_operations", contentValues, "account = ? AND id = ?", new String[]{account, operationId});
            // Keep only the 50 most recently synced operations of this account
            database.execSQL("DELETE FROM sync_operations WHERE id IN (SELECT id FROM sync_operations WHERE account = ? AND status = ? ORDER BY synced_at DESC, rowid DESC LIMIT -1 OFFSET ?)", new Object[]{account, "synced", 50});
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Resets reported to 0 along with the new error, so a row that fails again counts as
     * unreported. Unlike markSynced, it uses no transaction and trims nothing.
     */
    public final void markFailed(String operationId, String errorMessage) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", "failed");
        contentValues.put("error_message", errorMessage);
        contentValues.put("reported", Integer.valueOf(0));
        database.update("sync_operations", contentValues, "account = ? AND id = ?", new String[]{this.account, operationId});
    }

    /**
     * Puts this account's failed operations back to pending, or only the one with this id when an
     * id is given, so the pending-sync worker sends them again.
     */
    public final void markPending(String operationId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", "pending");
        // Selection and arguments are built in step. With an id, the text gets a third placeholder
        // and the array a third value, as in {account, "failed", id}. Without one, every failed
        // row of the account matches.
        String selection = "account = ? AND status = ?" + (operationId != null ? " AND id = ?" : "");
        String[] selectionArgs = operationId != null ? new String[]{this.account, "failed", operationId} : new String[]{this.account, "failed"};
        getWritableDatabase().update("sync_operations", contentValues, selection, selectionArgs);
    }

    /**
     * Prefixes the caller's selection with the account filter and wraps it in parentheses, so an
     * OR inside it cannot match rows of other accounts. For example, "status = ?" with {"failed"}
     * becomes "account = ? AND (status = ?)" with {account, "failed"}. selectionArgs must hold one
     * value per placeholder.
     */
    public final List<Book> queryOperations(String selection, String[] selectionArgs, String orderBy) {
        SQLiteDatabase database = getReadableDatabase();
        String selection2 = "account = ? AND (" + selection + ")";
        String[] selectionArgs2 = {this.account};
        int length = selectionArgs.length;
        // Copies the account into a longer array, then places the caller's arguments after it,
        // matching the placeholder order.
        String[] selectionArgs3 = Arrays.copyOf(selectionArgs2, 1 + length);
        System.arraycopy(selectionArgs, 0, selectionArgs3, 1, length);
        // A null column list selects every column, which fromCursor needs.
        Cursor cursor = database.query("sync_operations", null, selection2, selectionArgs3, null, null, orderBy);
        List<Book> result;
        try {
            List<Book> buffer = new ArrayList<>();
            while (cursor.moveToNext()) {
                buffer.add(fromCursor(cursor));
            }
            result = buffer;
        } catch (Throwable e) {
            kotlin.io.CloseableKt.closeFinally(cursor, e);
            throw e;
        }
        cursor.close();
        return result;
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE sync_operations (id TEXT PRIMARY KEY, type TEXT NOT NULL, book_id INTEGER NOT NULL, book_title TEXT, recipient_name TEXT, deadline TEXT, status TEXT NOT NULL, error_message TEXT, payload_json TEXT, cover_path TEXT, created_at INTEGER NOT NULL, reported INTEGER NOT NULL DEFAULT 0, account TEXT, synced_at INTEGER)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // The steps are cumulative: a version-1 file runs both blocks in order, and a version-2
        // file runs only the second.
        if (oldVersion < 2) {
            database.execSQL("ALTER TABLE sync_operations ADD COLUMN payload_json TEXT");
            database.execSQL("ALTER TABLE sync_operations ADD COLUMN cover_path TEXT");
        }
        if (oldVersion < 3) {
            database.execSQL("ALTER TABLE sync_operations ADD COLUMN account TEXT");
            database.execSQL("ALTER TABLE sync_operations ADD COLUMN synced_at INTEGER");
            ContentValues contentValues = new ContentValues();
            contentValues.put("account", this.account);
            // Backfills the new account column on every existing row, using the account of the
            // helper that performs the upgrade.
            database.update("sync_operations", contentValues, null, null);
        }
    }

    public static Book fromCursor(Cursor cursor) {
        String id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
        String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
        int bookId = cursor.getInt(cursor.getColumnIndexOrThrow("book_id"));
        String bookTitle = cursor.getString(cursor.getColumnIndexOrThrow("book_title"));
        String recipientName = cursor.getString(cursor.getColumnIndexOrThrow("recipient_name"));
        String deadline = cursor.getString(cursor.getColumnIndexOrThrow("deadline"));
        String status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
        String payloadJson = cursor.getString(cursor.getColumnIndexOrThrow("payload_json"));
        String coverPath = cursor.getString(cursor.getColumnIndexOrThrow("cover_path"));
        String errorMessage = cursor.getString(cursor.getColumnIndexOrThrow("error_message"));
        long createdAt = cursor.getLong(cursor.getColumnIndexOrThrow("created_at"));
        boolean reported = cursor.getInt(cursor.getColumnIndexOrThrow("reported")) == 1;
        // synced_at is checked with isNull first, so a row that was never synced yields null
        // instead of a number.
        int columnIndexOrThrow = cursor.getColumnIndexOrThrow("synced_at");
        boolean isNull = cursor.isNull(columnIndexOrThrow);
        Long syncedAt = isNull ? null : Long.valueOf(cursor.getLong(columnIndexOrThrow));
        Book readySyncItem = new Book(id, type, bookId, bookTitle, recipientName, deadline, payloadJson, coverPath, status, errorMessage, createdAt, reported, syncedAt);
        return readySyncItem;
    }

    /** Rows of this account matching the selection, oldest first (the worker's queue order). */
    public final List<Book> query(String selection, String[] selectionArgs) {
        return queryOperations(selection, selectionArgs, "created_at ASC");
    }

    /** True while this account has failed operations; with no account there are none. */
    public final boolean hasFailures() {
        return this.account != null && !query("status = ?", new String[]{"failed"}).isEmpty();
    }
}
