package unnamed;

/**
 * Supplies a keyset and its parameters.
 */
public interface KeyHolder {
    /**
     * Implementations supply the keyset and its parameters as a pair.
     */
    KeysetData getKeyset();
    KeyParameters getParameters();
}
