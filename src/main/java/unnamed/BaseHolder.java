package unnamed;

/**
 * Abstract base that passes fixed default arguments to {@code q40}.
 */
public abstract class BaseHolder extends q40
        implements o40 {

    protected BaseHolder() {
        // Every subclass passes these same fixed arguments to q40.
        super(0, null, null, null, 0);
    }
}
