package unnamed;

import android.content.Context;

/** Texts of a queued operation: its book title, or "Книга №<id>" when the title is not stored. */
public final class OperationTexts {
    private OperationTexts() {
    }

    public static String title(Book book, Context context) {
        String title = book.bookTitle;
        if (title != null && !kotlin.text.StringsKt.isBlank(title)) {
            return title;
        }
        return "Книга №" + book.bookId;
    }
}
