/*
 * List contract extended with sort keys, copying, indexed access and plain-list conversion.
 */
package unnamed;

import java.util.List;

public interface TrackedList extends List {
    void addSort(SortKey sort);

    TrackedList copy();

    Object getItemAt(int index);

    List asPlainList();
}
