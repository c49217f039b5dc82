package unnamed;

/** A label and its value on the book info screen (BookInfoActivity.addInfoSection reads them as FieldItem). */
public final class LabelValue extends FieldItem {
    public LabelValue(Object label, Object value) {
        super(label, value);
    }
}
