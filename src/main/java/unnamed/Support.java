package unnamed;

/** Hands on to kotlin AutoCloseable.use (kotlin.jdk7 closeFinally). */
public final class Support {
    private Support() {
    }

    public static void closeWith(AutoCloseable closeable, Throwable cause) {
        kotlin.jdk7.AutoCloseableKt.closeFinally(closeable, cause);
    }
}
