/*
 * Plain mutable holder for four int edges and a u01 reference.
 */
package unnamed;

/** @noinspection CanBeFinal*/
public final class ViewInsets {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public u01 holder;
}
