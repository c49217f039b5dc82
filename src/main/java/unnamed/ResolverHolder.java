package unnamed;

/**
 * Completes a future once and keeps references to it and to a pending future
 * until it has been completed.
 */
public final class ResolverHolder {


    /** Holds the future that {@link #set} and {@link #setException} complete. */
    public hg completer;

    /** A future that is cancelled on finalization if nothing was ever set. */
    public fx0 pending;

    /**
     * Set to {@code true} once {@link #set} or {@link #setException} has been called.
     */
    public boolean completed;

    /** Stores a tag for debugging purposes. */
    public Object value;

    /**
     * After a successful completion the completer is null, so a later call only sets completed
     * again.
     */
    public final void set(final Object value) {
        // The flag is set before the attempt. Even a rejected value or a null completer then stops
        // finalize from cancelling pending.
        completed = true;
        hg completer = this.completer;
        // The references are cleared only when the future accepted the value. If it refused,
        // completer and pending stay held.
        if (completer != null && completer.d.j(value)) {
            // Break reference chain of futures for garbage collection.
            this.value = null;
            this.completer = null;
            this.pending = (null);
        }
    }

    public final void setException(final Throwable throwable) {
        completed = true;
        hg completer = this.completer;
        if (completer != null && completer.d.k(throwable)) {
            // Break reference chain of futures for garbage collection.
            this.value = null;
            this.completer = null;
            this.pending = (null);
        }
    }

    @Override
    public final void finalize() {
        hg completer = this.completer;
        if (completer != null) {
            // A future that is still not done at this point would otherwise never complete.
            g0 future = completer.d;
            if (!future.isDone()) {
                future.k(
                        new a0(
                                "The completer object was garbage collected - this future would otherwise never "
                                        + "complete. The tag was: "
                                        + value, 1));
            }
        }
        // Nothing was ever set, so the pending future is cancelled.
        if (!completed) {
            g0 pendingFuture = pending;
            if (pendingFuture != null) {
                pendingFuture.j(null);
            }
        }
    }

}
