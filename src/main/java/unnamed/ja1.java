package unnamed;

// Shim for kotlin.text.StringsKt.isBlank (x0).
public final class ja1 {
    private ja1() {
    }

    public static boolean x0(CharSequence text) {
        return kotlin.text.StringsKt.isBlank(text);
    }
}
