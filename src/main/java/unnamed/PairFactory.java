package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

// Shim for a shrunk kotlin name: PairFactory.listOfPairs hands on to kotlin.collections.CollectionsKt.listOf(vararg).
public final class PairFactory {
    private PairFactory() {
    }

    @SafeVarargs
    public static <T> List<T> listOfPairs(T... items) {
        return CollectionsKt.listOf(items);
    }
}
