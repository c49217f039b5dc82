package unnamed;

/** The server took the operation and answered with a warning. */
public final class WarningResult extends OperationResult {
    public final String message;

    public WarningResult(String message) {
        this.message = message;
    }
}
