/*
 * Immutable pair of a library name and its version string, with value equality and a readable text
 * form.
 */
package unnamed;

public final class LibraryVersion {
    public final String libraryName;
    public final String version;

    public LibraryVersion(String str, String str2) {
        this.libraryName = str;
        if (str2 != null) {
            this.version = str2;
            return;
        }
        // A null version is reported through ErrorUtils.reportNull, and throw null then raises
        // NullPointerException, so construction never completes.
        ErrorUtils.reportNull("Null version");
        throw null;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof LibraryVersion) {
            LibraryVersion libraryVersion = (LibraryVersion) obj;
            if (this.libraryName.equals(libraryVersion.libraryName) && this.version.equals(libraryVersion.version)) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode() {
        // Mixes both hashes with the multiplier 1000003, and int overflow simply wraps;
        // libraryName is not checked in the constructor, but equals and this method dereference
        // it.
        return ((this.libraryName.hashCode() ^ 1000003) * 1000003) ^ this.version.hashCode();
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("LibraryVersion{libraryName=");
        sb.append(this.libraryName);
        sb.append(", version=");
        return EditTextUtils.appendAndBuild(sb, this.version, "}");
    }
}
