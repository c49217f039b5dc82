package unnamed;

import java.util.List;

/** The failed, unreported sync operations of one check */
public final class ErrorCollector {
    public final List<?> items;

    public ErrorCollector(List<?> rows) {
        this.items = rows;
    }
}
