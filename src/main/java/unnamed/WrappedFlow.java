/*
 * Collects the upstream v20 through a MappingCollector that shares a z01 holder seeded with up1.d.
 * It passes the suspended marker back when upstream suspends and returns ci1.a otherwise.
 */
package unnamed;

public final class WrappedFlow implements v20 {
    public final v20 upstream;

    @Override
    public final Object b(x20 collector, gp continuation) {
        Object sentinel = up1.d;
        z01 previousValue = new z01();
        previousValue.c = sentinel;
        MappingCollector wrapper =
            new MappingCollector(this, previousValue, collector);
        Object result = this.upstream.b(wrapper, continuation);
        if (result == wp.COROUTINE_SUSPENDED) {
             return result;
        } else {
             return ci1.a;
        }
    }

    public WrappedFlow(v20 upstream) {
        this.upstream = upstream;
    }
}
