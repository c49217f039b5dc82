package unnamed;

// Shim for kotlin's createListBuilder() (p) and build() (c), as MixedListAdapter builds its rows.
public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static SyncOperationList p() {
        return new SyncOperationList();
    }

    public static SyncOperationList c(SyncOperationList builder) {
        return builder;
    }
}
