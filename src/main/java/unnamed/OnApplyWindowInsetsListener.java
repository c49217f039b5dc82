/*
 * Declares one callback that takes a view and a kn1 value and returns a kn1 value.
 */
package unnamed;

import android.view.View;

public interface OnApplyWindowInsetsListener {

    kn1 onApplyWindowInsets(View view, kn1 insets);
}
