package unnamed;

/** A label and its value (the role of kotlin.Pair: first, second) for the book info sections. */
public class FieldItem {
    public final Object first;
    public final Object second;

    public FieldItem(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
