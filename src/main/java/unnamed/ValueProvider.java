package unnamed;

/**
 * Provides a value.
 */
public interface ValueProvider { Object getValue(); }
