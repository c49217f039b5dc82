package unnamed;

import java.util.List;

/** The failed, unreported sync operations of one check; items, a, errors and books are the same list. */
public final class ErrorCollector {
    public final List<?> items;
    public final List<?> a;
    public final List<?> errors;
    public final List<?> books;

    public ErrorCollector(List<?> rows) {
        this.items = rows;
        this.a = rows;
        this.errors = rows;
        this.books = rows;
    }
}
