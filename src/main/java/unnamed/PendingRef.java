package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds an AtomicReference that starts out empty.
 */
public final class PendingRef {
    public final AtomicReference ref;

    public PendingRef() {
        // The reference holds null until a value is set through ref.
        ref = new AtomicReference( null);
    }
}
