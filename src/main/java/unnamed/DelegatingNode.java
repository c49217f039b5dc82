package unnamed;

/**
 * Wraps a {@link Node} passed to the base class.
 */
public final class DelegatingNode extends x40 implements NodeProvider {


    /**
     * Returns the node held by the base class.
     */
    @Override
    public final Node getDelegate() {
        return this.c;
    }

    @Override
    public final Object clone() {
        // Cloning goes through the base class's d_2(), not Object.clone.
        return this.d_2();
    }

    public DelegatingNode(final Node base) {
        super(base);
    }
}
