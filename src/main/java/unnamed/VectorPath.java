/*
 * A named vector path holding an array of path nodes. It can be copied deeply from another path
 * and can take new node data either by replacing its array or by overwriting nodes in place.
 */
package unnamed;

public abstract class VectorPath extends BaseVector {
    public PathDataNode[] pathData = null;
    public String pathName;
    public int changingConfigurations = 0;

    /**
     * Each node is copied through its own copy constructor, so the two paths share no node
     * objects. A null source array stays null.
     */
    public VectorPath(VectorPath that) {
        this.pathName = that.pathName;
        this.changingConfigurations = that.changingConfigurations;
        PathDataNode[] temp = that.pathData;
        this.pathData = temp == null ? null : new PathDataNode[temp.length];

        for (int i = 0; temp != null && i < temp.length; i++) {
            pathData[i] = new PathDataNode(temp[i]);
        }
    }

    public VectorPath() { }

    public PathDataNode[] getPathData() {
        return this.pathData;
    }

    public String getPathName() {
        return this.pathName;
    }

    /**
     * For example, if two existing nodes match the incoming two nodes in type and parameter count,
     * their values are overwritten in place. If any count differs, a new array of fresh copies is
     * built. Passing null sets pathData to null.
     */
    public void setPathData(PathDataNode[] nodesToCopy) {
        // Existing nodes are reused only when every node has the same type and parameter count
        boolean canMorph = this.pathData != null && nodesToCopy != null && this.pathData.length == nodesToCopy.length;
        for (int i = 0; canMorph && i < this.pathData.length; i++) {
            if (this.pathData[i].type != nodesToCopy[i].type
                    || this.pathData[i].params.length != nodesToCopy[i].params.length) {
                canMorph = false;
            }
        }

        if (!canMorph) {
            this.pathData = nodesToCopy == null ? null : new PathDataNode[nodesToCopy.length];

            for (int i = 0; nodesToCopy != null && i < nodesToCopy.length; i++) {
                this.pathData[i] = new PathDataNode(nodesToCopy[i]);
            }
        } else {
            // Writing into the existing params arrays keeps the same node objects, so holders of
            // the old nodes see the new values.
            for (int i = 0, f = nodesToCopy.length; i < f; i++) {
                this.pathData[i].type = nodesToCopy[i].type;

                for (int j = 0, f2 = nodesToCopy[i].params.length; j < f2; j++) {
                    this.pathData[i].params[j] = nodesToCopy[i].params[j];
                }
            }
        }
    }
}
