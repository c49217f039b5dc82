// Shim for kotlin ResultKt.throwOnFailure (W) and Intrinsics areEqual (c) / throwUninitializedPropertyAccessException (X).
package unnamed;

import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

public final class qc0 {
    private qc0() {
    }

    public static void W(Object result) {
        ResultKt.throwOnFailure(result);
    }

    public static boolean c(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static void X(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }
}
