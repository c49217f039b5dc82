/*
 * Compiles an empty regex once, when the class initializes; the Pattern is not kept.
 */
package unnamed;

import java.util.regex.Pattern;

public abstract class PatternHolder {
    public static final int MARKER;

    static {
        MARKER = 0;
        Pattern.compile("");
    }
}
