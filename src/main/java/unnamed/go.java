package unnamed;

// Shim for a shrunk kotlin name: go.COROUTINE_SUSPENDED hands on to IntrinsicsKt.getCOROUTINE_SUSPENDED().
public final class go {
    public static final Object COROUTINE_SUSPENDED = kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();

    private go() {
    }
}
