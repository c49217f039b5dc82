package unnamed;

import kotlin.jvm.internal.Intrinsics;

// Shim for a shrunk kotlin name: u90 hands on to kotlin.jvm.internal.Intrinsics (c = areEqual, K = lateinit throw).
public final class u90 {
    private u90() {
    }

    public static boolean c(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static void K(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }
}
