package unnamed;

import kotlin.collections.CollectionsKt;

// Shim for a shrunk kotlin name: xj.N hands on to kotlin.collections.CollectionsKt.collectionSizeOrDefault.
public final class xj {
    private xj() {
    }

    public static int N(Iterable<?> iterable, int defaultSize) {
        return CollectionsKt.collectionSizeOrDefault(iterable, defaultSize);
    }
}
