package unnamed;

import java.util.ArrayList;

// Shim for kotlin.collections.builders.ListBuilder as MixedListAdapter uses it (f() = size): the rows of the sync-queue list.
public final class SyncOperationList extends ArrayList<Object> {
    public int f() {
        return size();
    }
}
