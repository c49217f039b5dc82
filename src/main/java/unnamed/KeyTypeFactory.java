/*
 * Supplies the wrapper that turns a set of primitive entries into a single CipherPrimitive.
 */
package unnamed;

import java.util.logging.Logger;

/**
 * Wraps a primitive entry set into a cipher primitive.
 */
public final class KeyTypeFactory implements WrapperSpec {
    public static final Logger logger = Logger.getLogger(KeyTypeFactory.class.getName());
    public static final KeyTypeFactory INSTANCE = new KeyTypeFactory();

    @Override
    public final Class primitiveClass() {
        return CipherPrimitive.class;
    }

    @Override
    public final Object createPrimitive(PrimitiveEntrySet ks) {
        // The same CipherPrimitive type is both input and output, so callers see one primitive
        // backed by the whole entry set.
        return new WrappedCipherPrimitive(ks);
    }

    @Override
    public final Class keyClass() {
        return CipherPrimitive.class;
    }

}
