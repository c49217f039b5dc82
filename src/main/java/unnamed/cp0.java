package unnamed;

// Shim for a shrunk kotlin name: cp0 hands on to String.hashCode / StringBuilder.append (data-class hashCode/toString helpers).
public final class cp0 {
    private cp0() {
    }

    /** (hash + text.hashCode()) * factor: one step of a data class's hashCode. */
    public static int g(int hash, int factor, String text) {
        return (hash + text.hashCode()) * factor;
    }

    /** Appends the last value and the closing text, then returns the whole string. */
    public static String n(StringBuilder sb, String value, String end) {
        sb.append(value);
        sb.append(end);
        return sb.toString();
    }
}
