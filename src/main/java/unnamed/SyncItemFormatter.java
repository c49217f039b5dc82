package unnamed;

import kotlin.jvm.functions.Function1;

/**
 * Text of one failed sync operation in the "Не всё синхронизировалось" dialog (LibraryCoroutine
 * label 3): the book title, or its id when there is none, and the server's error on the next line.
 */
public final class SyncItemFormatter implements Function1<Object, CharSequence> {
    private final int kind;

    public SyncItemFormatter(int kind) {
        this.kind = kind;
    }

    @Override
    public final CharSequence invoke(Object item) {
        Book book = (Book) item;
        String title = book.bookTitle != null && !book.bookTitle.trim().isEmpty() ? book.bookTitle : "Книга " + book.bookId;
        return book.errorMessage != null && !book.errorMessage.isEmpty() ? title + "\n" + book.errorMessage : title;
    }
}
