/*
 * Yields a view, followed by all of its nested descendants when it is a ViewGroup.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import androidx.core.view.descendants
import kotlin.sequences.SequenceScope

internal suspend fun SequenceScope<View>.yieldViewTree(it: View) {
    yield(it)

    if (it is ViewGroup)
        yieldAll(it.descendants)
}
