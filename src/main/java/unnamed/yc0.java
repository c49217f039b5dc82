package unnamed;

// Shim for the Kotlin function type (Book) -> Unit (shrunk name yc0): a sync-queue row callback, given the queued operation.
public interface yc0 extends o60 {
    void invoke(Book operation);
}
