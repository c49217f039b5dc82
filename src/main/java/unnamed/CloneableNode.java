/*
 * Content node that exposes its wrapped node through NodeProvider and implements clone by
 * delegating to duplicate.
 */
package unnamed;

public final class CloneableNode extends ContentNode implements NodeProvider {
    @Override
    public final Node getNode() {
        return this.node;
    }

    @Override
    public final Object clone() {
        return this.duplicate();
    }

    public CloneableNode(Node node) {
        super(node);
    }
}
