package unnamed;

/** A value shared between a dialog and its listeners (the role of kotlin.jvm.internal.Ref.ObjectRef). */
public final class ValueHolder {
    public Object value;
}
