package unnamed;

import kotlin.jvm.functions.Function1;

// Shim for kotlin.collections.CollectionsKt.joinToString with defaults (h0; the last argument is the default-argument mask).
public final class jl {
    private jl() {
    }

    public static <T> String h0(Iterable<? extends T> items, CharSequence separator, CharSequence prefix, CharSequence postfix,
                                Function1<? super T, ? extends CharSequence> transform, int mask) {
        return kotlin.collections.CollectionsKt.joinToString(items, separator, prefix != null ? prefix : "",
                postfix != null ? postfix : "", -1, "...", transform);
    }
}
