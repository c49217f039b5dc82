/*
 * Holds the app version as a single packed integer that drives ordering, equality and hashing,
 * with a fixed text form.
 */
package unnamed;

public final class AppVersion implements Comparable {
    public static final AppVersion CURRENT = new AppVersion();
    public final int code;

    public AppVersion() {
        // Packed as major << 16 | minor << 8 | patch.
        code = 131860;
    }

    /**
     * Positive when this code is larger; every instance takes its code from the no-argument
     * constructor, so any two instances compare as zero.
     */
    public final int compareTo(Object obj) {
        AppVersion appVersion = (AppVersion) obj;
        appVersion.getClass();
        return this.code - appVersion.code;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        AppVersion appVersion = null;
        if (obj instanceof AppVersion) {
            appVersion = (AppVersion) obj;
        }
        if (appVersion == null) {
            return false;
        }
        return this.code == appVersion.code;
    }

    public final int hashCode() {
        return this.code;
    }

    public final String toString() {
        return "2.3.20";
    }
}
