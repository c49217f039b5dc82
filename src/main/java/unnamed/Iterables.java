/*
 * Turns a w01 sequence into a joined string or a list by walking its iterator once.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class Iterables extends z01 {
    public static String joinToString(w01 sequence, String str) {
        StringBuilder sb = new StringBuilder();
        sb.append("");
        int count = 0;
        for (Iterator it = sequence.iterator(); it.hasNext();) {
            Object obj = it.next();
            count++;
            // The separator goes only before the second and later elements, so three elements get
            // two separators and no elements give an empty string.
            if (count > 1) {
                sb.append((CharSequence) str);
            }
            jp.b(sb, obj, null);
        }
        sb.append((CharSequence) "");
        return sb.toString();
    }

    public static List toList(w01 sequence) {
        Iterator it = sequence.iterator();
        if (!it.hasNext()) {
            // No elements returns gw.c and exactly one returns lu0.B of it; only longer sequences
            // build a new ArrayList.
            return gw.c;
        }
        Object next = it.next();
        if (!it.hasNext()) {
            return lu0.B(next);
        }
        ArrayList arrayList = new ArrayList();
        arrayList.add(next);
        while (it.hasNext()) {
            arrayList.add(it.next());
        }
        return arrayList;
    }
}
