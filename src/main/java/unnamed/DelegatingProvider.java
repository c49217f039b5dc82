/*
 * Answers get() by forwarding to the current delegate, which is read fresh from the volatile field
 * on every call.
 */
package unnamed;

public final class DelegatingProvider implements fy0 {

    public static final e20 smallPool = new e20(20);
    public static final um largePool = new um(5);

    public volatile fy0 delegate;
    public e20 factory;

    @Override
    public final Object get() {
        return this.delegate.get();
    }
}
