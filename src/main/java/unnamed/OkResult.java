package unnamed;

/** The server took the operation. */
public final class OkResult extends OperationResult {
    public static final OkResult INSTANCE = new OkResult();

    private OkResult() {
    }
}
