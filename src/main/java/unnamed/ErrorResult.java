package unnamed;

/** The operation was refused; book is the copy kept in the queue, or null when nothing was kept. */
public final class ErrorResult extends OperationResult {
    public final String message;
    public final Book book;

    public ErrorResult(String message, Book book) {
        this.message = message;
        this.book = book;
    }
}
