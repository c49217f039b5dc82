package unnamed;

import androidx.annotation.Nullable;

/**
 * One queued library operation, a row of the sync_operations table (SyncDatabase): add_book,
 * issue_book or return_book, with status "pending", "failed" or "synced". The fields carry the
 * column names; the other names the callers read (LibraryBookOperations, AddEditBookActivity, the
 * queue list, the sync worker) hold the same values.
 */
public final class Book {
    public final String id;
    public final String type;
    public final int bookId;
    @Nullable
    public final String bookTitle;
    @Nullable
    public final String recipientName;
    @Nullable
    public final String deadline;
    @Nullable
    public final String payloadJson;
    @Nullable
    public final String coverPath;
    public final String status;
    @Nullable
    public final String errorMessage;
    public final long createdAt;
    public final boolean reported;
    @Nullable
    public final Long syncedAt;

    // The same values under the callers' other names.
    public final String opType;
    @Nullable
    public final String payload;
    @Nullable
    public final String formJson;
    @Nullable
    public final String readerName;
    @Nullable
    public final String recipient;
    @Nullable
    public final String error;
    @Nullable
    public final String lastError;
    @Nullable
    public final Long completedAt;
    @Nullable
    public final String filePath;

    public Book(String id, String type, int bookId, String bookTitle, String recipientName, String deadline,
            String payloadJson, String coverPath, String status, String errorMessage, long createdAt, boolean reported,
            Long syncedAt) {
        this.id = id;
        this.type = type;
        this.bookId = bookId;
        this.bookTitle = bookTitle;
        this.recipientName = recipientName;
        this.deadline = deadline;
        this.payloadJson = payloadJson;
        this.coverPath = coverPath;
        this.status = status;
        this.errorMessage = errorMessage;
        this.createdAt = createdAt;
        this.reported = reported;
        this.syncedAt = syncedAt;
        this.opType = type;
        this.payload = payloadJson;
        this.formJson = payloadJson;
        this.readerName = recipientName;
        this.recipient = recipientName;
        this.error = errorMessage;
        this.lastError = errorMessage;
        this.completedAt = syncedAt;
        this.filePath = coverPath;
    }

    /**
     * Copy with status, recipient, deadline and error message replaced; a set bit of mask keeps the
     * field of the original (bit 4 recipient, 5 deadline, 8 status, 9 error message, in the column
     * order of the constructor).
     */
    public static Book copy(Book book, String status, String recipientName, String deadline, String errorMessage,
            int mask) {
        return new Book(book.id, book.type, book.bookId, book.bookTitle,
                (mask & 16) != 0 ? book.recipientName : recipientName,
                (mask & 32) != 0 ? book.deadline : deadline,
                book.payloadJson, book.coverPath,
                (mask & 256) != 0 ? book.status : status,
                (mask & 512) != 0 ? book.errorMessage : errorMessage,
                book.createdAt, book.reported, book.syncedAt);
    }

    /** Still in the queue: not yet sent, or sent and refused. */
    public boolean isPending() {
        return "pending".equals(status) || "failed".equals(status);
    }

    /**
     * For the failures dialog: a failure that waits for the user's hand in the queue rather than a
     * resend (a refused added book), so the dialog offers the queue instead of "Повторить".
     */
    public boolean isSynced() {
        return canEdit();
    }

    /** A refused add_book that the user may open as a draft and send again. */
    public boolean isRetryable() {
        return "failed".equals(status) && "add_book".equals(type) && payloadJson != null;
    }

    /** Only a refused added book can be edited from the queue. */
    public boolean canEdit() {
        return isRetryable();
    }

    @Override
    public String toString() {
        return "Book(id=" + id + ", type=" + type + ", bookId=" + bookId + ", bookTitle=" + bookTitle + ", status="
                + status + ", errorMessage=" + errorMessage + ")";
    }
}
