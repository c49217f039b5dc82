package unnamed;

/** The operation is still pending: it was stored and the sync worker sends it later. */
public final class SuccessResult extends OperationResult {
    public static final SuccessResult INSTANCE = new SuccessResult();

    private SuccessResult() {
    }
}
