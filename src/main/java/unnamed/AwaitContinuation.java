/*
 * Resumption frame for FilteringCollector.emit: invokeSuspend saves the delivered result, flags
 * the frame and re-enters emit, passing null as the value and this frame as the continuation.
 */
package unnamed;

public final class AwaitContinuation extends Continuation2 {
    /**
     * The collector whose emit is resumed, fixed at construction.
     */
    public final FilteringCollector owner;
    public DownstreamCollector job;
    public Object result;
    public int stateFlags;
    public Object scratch;

    public AwaitContinuation(FilteringCollector owner, Continuation co) {
        super(co);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object res) {
        this.result = res;
        // marks the continuation as resumed before re-entering the suspended call
        this.stateFlags |= Integer.MIN_VALUE;
        return owner.emit(null, this);
    }
}
