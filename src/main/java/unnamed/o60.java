package unnamed;

import java.io.Serializable;

// Shim for the Kotlin function type of MixedListAdapter's row callbacks (shrunk name o60); rr0 and yc0 are its two shapes.
public interface o60 extends Serializable {
}
