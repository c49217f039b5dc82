package unnamed;

// Shim for a shrunk kotlin name: nb1.a hands on to kotlin.Unit.INSTANCE.
public final class nb1 {
    public static final kotlin.Unit a = kotlin.Unit.INSTANCE;

    private nb1() {
    }
}
