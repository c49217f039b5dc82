package unnamed;

import com.eltedex.library.BookInfoActivity;

import java.util.ArrayList;
import java.util.Map;

/** One step of BookInfoActivity's copy-all chain: adds "label: value" and gives the next field's label. */
public final class InfoLineUtils {
    private InfoLineUtils() {
    }

    public static Object appendAndGetLabel(ArrayList list, String label, String value, Map labels, String nextKey) {
        BookInfoActivity.addLine(list, label, value);
        return labels.get(nextKey);
    }
}
