/*
 * Holds a key size and an f4 params value as a message type with one shared default instance,
 * builder and parser, all handed out through the numbered dispatch in i.
 */
package unnamed;

public final class KeyFormat extends b50 {
    /**
     * These numbers match the order of keySize_ and params_ in the field-name array built in i.
     */
    public static final int KEY_SIZE_FIELD_NUMBER = 1;
    public static final int PARAMS_FIELD_NUMBER = 2;
    private static final KeyFormat DEFAULT_INSTANCE;
    private static volatile wp0 PARSER;
    private int keySize_;
    private f4 params_;

    static {
        // Created once when the class loads and registered with b50.t; newBuilder, parseFrom and i
        // all read it.
        KeyFormat keyFormat = new KeyFormat();
        DEFAULT_INSTANCE = keyFormat;
        b50.t(KeyFormat.class, keyFormat);
    }

    public static x3 newBuilder() {
        return (x3) DEFAULT_INSTANCE.h();
    }

    public static KeyFormat parseFrom(sf data, cy extensionRegistry) throws z90 {
        return (KeyFormat) b50.r(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    /**
     * Always writes 32; no method here sets any other size.
     */
    public static void setKeySizeTo32(KeyFormat keyFormat) {
        keyFormat.keySize_ = 32;
    }

    public static void setParams(KeyFormat keyFormat, f4 params) {
        keyFormat.params_ = params;
    }

    @Override
    public final Object i(int method) {
        switch (cp0.u(method)) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                Object[] objArr = {"keySize_", "params_"};
                KeyFormat defaultInstance = DEFAULT_INSTANCE;
                return new ju0(defaultInstance, "", objArr);
            case 3:
                return new KeyFormat();
            case 4:
                return new x3(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            // The parser is made lazily with double-checked locking: the volatile read skips the
            // lock once it is set, and the second read under the lock stops two threads from each
            // storing their own.
            case 6:
                wp0 parser = PARSER;
                if (parser == null) {
                    synchronized (KeyFormat.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new z40();
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            default:
                zz.b();
                return null;
        }
    }

    public final int getKeySize() {
        return this.keySize_;
    }

    public final f4 getParams() {
        f4 params = this.params_;
        // An unset params_ is replaced by f4.x() rather than returned as null.
        if (params == null) {
            params = f4.x();
        }
        return params;
    }
}
