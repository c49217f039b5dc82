package unnamed;

// Shim for a shrunk kotlin name: pq.I hands on to kotlin.ResultKt.throwOnFailure.
public final class pq {
    private pq() {
    }

    public static void I(Object result) {
        kotlin.ResultKt.throwOnFailure(result);
    }
}
