/*
 * Flips a caller-owned expanded flag on each tap of a section header, then passes that flag and
 * the section's layout, header, title and collapsible setting to BookInfoActivity.updateSection,
 * which redraws the section.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltedex.library.BookInfoActivity;

/** A tap on a collapsible section header opens or closes the section. */
public final class CollapsibleClickListener implements View.OnClickListener {
    /**
     * The caller's holder is changed in place, so the open or closed state carries over from one
     * tap to the next.
     */
    public final FlagHolder expanded;
    public final LinearLayout layout;
    public final TextView header;
    public final String title;
    public final boolean collapsible;

    public CollapsibleClickListener(FlagHolder expanded, LinearLayout layout, TextView header, String title,
            boolean collapsible) {
        this.expanded = expanded;
        this.layout = layout;
        this.header = header;
        this.title = title;
        this.collapsible = collapsible;
    }

    @Override
    public void onClick(View view) {
        // Flipped before updateSection runs, so the section is redrawn from the new state.
        expanded.value = !expanded.value;
        BookInfoActivity.updateSection(expanded, layout, header, title, collapsible);
    }
}
