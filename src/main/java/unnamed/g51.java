// Shim for kotlin.text.StringsKt.isBlank (k0).
package unnamed;

import kotlin.text.StringsKt;

public final class g51 {
    private g51() {
    }

    public static boolean k0(CharSequence text) {
        return StringsKt.isBlank(text);
    }
}
