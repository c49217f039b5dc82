/*
 * Keeps the state of a suspended call to owner.b between resumptions.
 */
package unnamed;

public final class RetryContinuation extends rn {
    public int label;
    public Object result;
    public Throwable cause;
    public long attempt;
    public n00 collector;
    public v00 savedFlow;
    public final v00 owner;

    public RetryContinuation(v00 owner, pn continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object o(Object obj) {
        this.result = obj;
        // Stores the resumed value and sets the top bit of label, then calls owner.b again,
        // passing this object.
        this.label |= Integer.MIN_VALUE;
        return this.owner.b(null, this);
    }
}
