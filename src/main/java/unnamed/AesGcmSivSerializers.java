/*
 * Builds four static registry entries for AES-GCM-SIV keys once, when the class loads. Two entries
 * are keyed by the key type URL and two by class: the parameters class and the key data class.
 */
package unnamed;

/**
 * Static entries bound to the AES-GCM-SIV key type URL.
 */
public abstract class AesGcmSivSerializers {
    public static final ParametersUrlEntry sivKeyTemplate;
    public static final KeyClassEntry sivKeyInfo;
    public static final KeyUrlEntry wrappedTemplate;
    public static final ParametersClassEntry sivKeyType;

    static {
        // The URL is converted once and shared by both URL-keyed entries, so they always name the
        // same key type.
        ByteSequence typeUrl = ByteSequences.fromString("type.googleapis.com/google.crypto.tink.AesGcmSivKey");
        sivKeyType = new ParametersClassEntry(AesGcmSivParams.class);
        sivKeyTemplate = new ParametersUrlEntry(typeUrl);
        sivKeyInfo = new KeyClassEntry(AesGcmSivKeyData.class);
        ErrorLogger errorLogger = new ErrorLogger(5);
        wrappedTemplate = new KeyUrlEntry(typeUrl, errorLogger);
    }
}
