package unnamed;

/**
 * One book of the Bible as GET /references/bible-books lists it (BackgroundTask state 3): id, the
 * Russian title and the abbreviation (null when blank). AddEditBookActivity keeps them in
 * cachedItems for the "Текст Писания" dialog (LibraryCoroutine label 2).
 */
public final class BookEntry {
    public final int id;
    public final String title;
    public final String subtitle;

    public BookEntry(int id, String title, String subtitle) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
    }
}
