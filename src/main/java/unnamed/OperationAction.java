package unnamed;

/** A sync-queue row callback (a Kotlin function type), given the queued operation. */
public interface OperationAction extends kotlin.Function<kotlin.Unit>, java.io.Serializable {
    void invoke(Book operation);
}
