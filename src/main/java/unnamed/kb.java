package unnamed;

import java.util.ArrayList;

// Shim for kotlin.collections.ArraysKt.filterNotNull (f0).
public final class kb {
    private kb() {
    }

    public static <T> ArrayList<T> f0(T[] values) {
        return new ArrayList<>(kotlin.collections.ArraysKt.filterNotNull(values));
    }
}
