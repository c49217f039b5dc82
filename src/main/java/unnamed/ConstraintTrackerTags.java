/*
 * Holds one log tag, built by LogTags.prefixed from a fixed name.
 */
package unnamed;

public abstract class ConstraintTrackerTags {
    public static final String TAG = LogTags.prefixed("BrdcstRcvrCnstrntTrckr");
}
