package unnamed;

/**
 * A flag shared between code and its listeners (the role of kotlin.jvm.internal.Ref.BooleanRef):
 * whether EditOperation changed the queued row, whether a dialog was cancelled, whether a section is
 * expanded.
 */
public final class FlagHolder {
    public boolean value;
}
