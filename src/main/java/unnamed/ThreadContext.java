package unnamed;

/**
 * Holds a thread and returns it from {@link #R()}.
 */
public final class ThreadContext extends nx {
    /**
     * Fixed at construction; R() always returns this same thread.
     */
    public final Thread thread;

    public ThreadContext(Thread thread) {
        this.thread = thread;
    }

    @Override
    public final Thread R() {
        return this.thread;
    }
}
