/*
 * Holds the standard Base64 alphabet as bytes, built once by JobKey.fromText in the static
 * initializer.
 */
package unnamed;

public abstract class EncodingTables {
    public static final byte[] standardAlphabet;

    static {
        ByteSequence byteSequence = ByteSequence.DEFAULT;
        standardAlphabet =
                JobKey.fromText("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/")
                        .bytes;
        JobKey.fromText("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_");
    }
}
