package unnamed;

// Shim for the view-binding failure helper (k): throws NullPointerException with the message.
public final class f2 {
    private f2() {
    }

    public static void k(String message) {
        throw new NullPointerException(message);
    }
}
