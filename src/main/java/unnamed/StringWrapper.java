/*
 * Wraps one string as a value: two wrappers are equal when Tasks.c accepts their strings, and
 * hashCode and toString use the string directly.
 */
package unnamed;

public final class StringWrapper {
    public final String value;

    public StringWrapper(String value) {
        // A null value fails here with NullPointerException.
        value.getClass();
        this.value = value;
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof StringWrapper) {
            String otherValue = ((StringWrapper) other).value;
            return Tasks.c(this.value, otherValue);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.value.hashCode();
    }

    @Override
    public final String toString() {
        return this.value;
    }
}
