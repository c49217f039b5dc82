package unnamed;

/**
 * Key of one cached catalogue page (BookCache "list:" + key): LibraryActivity writes and reads it,
 * CatalogMirrorWorker pre-fills it. The filters are a JSON object with sorted keys ("{}" = none).
 */
public final class ResultUnwrapper {

    private ResultUnwrapper() {
    }

    public static String buildCacheKey(int page, String table, String filters) {
        return table + ":" + page + ":" + filters;
    }
}
