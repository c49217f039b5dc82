/*
 * Declares the operations for one message type: create, compare, hash, merge from input, size and
 * write, copy, check initialization and freeze.
 */
package unnamed;

import java.io.IOException;

public interface MessageSchema {

    int computeHash(c50 message);

    boolean isEqual(c50 first, c50 second);

    void mergeFrom(Object message, qi in, dy extensionRegistry)
            throws IOException;

    c50 newInstance();

    int getSerializedSize(c50 message);

    void writeTo(Object message, by0 writer) throws IOException;

    void copyInto(Object msg, Object other);

    boolean isInitialized(Object message);

    void makeImmutable(Object msg);
}
