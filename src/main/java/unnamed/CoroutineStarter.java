// Shim for androidx.core ContextCompat.getDrawable (v) and kotlin listOf of one element (B).
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.util.Collections;
import java.util.List;

public final class CoroutineStarter {
    private CoroutineStarter() {
    }

    public static Drawable v(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }

    public static <T> List<T> B(T element) {
        return Collections.singletonList(element);
    }
}
