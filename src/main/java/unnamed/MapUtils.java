package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/** Hands on to kotlin mapOf(vararg pairs): a map in the pairs' order. */
public final class MapUtils {
    private MapUtils() {
    }

    public static Map mapOf(FieldItem[] items) {
        Map map = new LinkedHashMap<>();
        for (FieldItem item : items) {
            map.put(item.first, item.second);
        }
        return map;
    }
}
