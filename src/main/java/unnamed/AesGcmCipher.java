/*
 * Wraps a raw AES key for GCM use and picks the nonce parameter type for the running platform.
 * Construction is refused when the BoringCrypto check fails. nonceSpec gives a GCM spec with a
 * 128-bit tag, except on Android API 19 or older, where it gives a plain IV spec.
 */
package unnamed;

import android.os.Build;

import java.security.spec.AlgorithmParameterSpec;
import java.util.Objects;

import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesGcmCipher {
    public static final LocalCipher LOCAL_CIPHER = new LocalCipher(6);
    public final SecretKeySpec key;
    public final boolean valid;

    public AesGcmCipher(byte[] keyBytes) {
        // When the check fails, the error is logged and the constructor throws, so no instance is
        // created; otherwise the key length is checked before the spec is built.
        if (!SqlUtils.isBoringCryptoAvailable(2)) {
            Logger.logError("Can not use AES-GCM in FIPS-mode, as BoringCrypto module is not available.");
            throw null;
        }
        KeyChecks.checkKeySize(keyBytes.length);
        this.key = new SecretKeySpec(keyBytes, "AES");
        this.valid = true;
    }

    public static AlgorithmParameterSpec nonceSpec(byte[] nonceBytes) {
        int length = nonceBytes.length;
        if ("The Android Project".equals(System.getProperty("java.vendor"))) {
            int apiLevel = Constants.API_LEVEL;
            Integer sdkInt;
            if (!Objects.equals(System.getProperty("java.vendor"), "The Android Project")) {
                sdkInt = null;
            } else {
                sdkInt = Build.VERSION.SDK_INT;
            }
            // Android API 19 and older get a plain IV spec
            if ((sdkInt != null ? sdkInt.intValue() : -1) <= 19) {
                return new IvParameterSpec(nonceBytes, 0, length);
            }
        }
        // The tag length is given in bits and the whole array is the nonce, e.g. a 12-byte nonce
        // gives GCMParameterSpec(128, nonce, 0, 12); non-Android runtimes always reach this line.
        return new GCMParameterSpec(128, nonceBytes, 0, length);
    }
}
