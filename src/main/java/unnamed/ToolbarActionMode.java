/*
 * Declares the contract for a mode that shows a title, subtitle, custom view and menu, each set or
 * read through a subclass, plus plain titleOptional and tag fields.
 */
package unnamed;

import android.view.MenuInflater;
import android.view.View;

public abstract class ToolbarActionMode {
    public abstract boolean isTitleOptional();

    public abstract void setTitleOptional(boolean titleOptional);

    public abstract void finish();

    public abstract View getCustomView();

    public abstract ej0 getMenu();

    public abstract MenuInflater getMenuInflater();

    public abstract CharSequence getSubtitle();

    public abstract CharSequence getTitle();

    public abstract void invalidate();

    public abstract void setCustomView(View view);

    public abstract void setSubtitle(CharSequence charSequence);

    public abstract void setSubtitleRes(int i);

    public abstract void setTitle(CharSequence charSequence);

    public abstract void setTitleRes(int i);

    public boolean titleOptional;

    /**
     * tag is free-form storage that no method here reads.
     */
    public Object tag;
}
