/*
 * A card-style FrameLayout that shows a book's title, author, genre and recipient in child text
 * views, with a placeholder cover image. Each text value is kept in a field, and setters push it
 * to its view only once that view is assigned. The constructor assigns no views, so the view
 * fields must be set before bindTexts can show anything. The background is built from a theme
 * colour and turned into a rounded, stroked shape, and the coroutine scope is cancelled when the
 * view is detached.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltedex.library.R;

import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

public final class BookButton extends FrameLayout {
    public ImageView coverView;
    public TextView titleView;
    public TextView authorView;
    public TextView genreView;
    public TextView recipientView;

    public CoverCache coverCache;

    public String title;

    public String author;

    public String genre;

    public String recipient;

    public CoroutineScope scope;

    public View progressView;

    public BookButton(Context context) {
        super(context);

    }

    /**
     * Applies all four stored strings in one pass. Genre is hidden when it is null, blank or the
     * literal "null" in any case: "NULL" is still set as text but the view is GONE. Recipient is
     * shown whenever it is non-empty, so a blank " " stays visible, unlike genre. Any exception,
     * such as a view field still being null, is only logged, which can leave the views partly
     * updated.
     */
    public final void bindTexts() {
        try {
            titleView.setText(title);
            authorView.setText(author);

            boolean showGenre = genre != null && !StringsKt.isBlank(genre) && !StringsKt.equals(genre, "null", true);
            genreView.setText( genre != null ? genre : "");
            genreView.setVisibility(showGenre ? VISIBLE : GONE);

            if (recipient != null && !recipient.isEmpty()) {
                ((TextView)recipientView).setText(recipient);
                ((TextView)recipientView).setVisibility(VISIBLE);
            } else {
                recipientView.setVisibility(GONE);
            }
            // The cover is reset to the placeholder on every call, so any later bind replaces an
            // image set earlier.
            coverView.setImageResource(R.drawable.ic_book_placeholder);
            
            Log.d("BookButton", "updateViews: title=" + title + ", author=" + author + ", genre=" + genre + ", recipient=" + recipient);
        } catch (Exception e) {
            Log.e("BookButton", "Error in updateViews: " + e);
        }
    }

    // Setters
    public final void setTitle(String title) {
        this.title = title;
        if(titleView != null)
            titleView.setText(title);
    }

    public final void setAuthor(String author) {
        this.author = author;
        if(authorView != null)
            authorView.setText(author);
    }

    /**
     * Uses the same visibility rule as bindTexts, so genre looks the same whichever path sets it.
     */
    public final void setGenre(String genre) {
        this.genre = genre;
        if(genreView != null) {
            genreView.setText(genre != null ? genre : "");
            genreView.setVisibility(genre != null && !StringsKt.isBlank(genre) && !genre.equalsIgnoreCase("null") ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Unlike the other setters, this rebinds every field through bindTexts, which also resets the
     * cover image.
     */
    public final void setRecipient(String recipient) {
        this.recipient = recipient;
        bindTexts();
    }

    public final void setGenreColor(int titleColor) {
        if(genreView != null)
            genreView.setTextColor(titleColor);
    }

    public final void setAuthorColor(int titleColor) {
        if(authorView != null)
            authorView.setTextColor(titleColor);
    }

    /**
     * Sizes are in pixels and go to both the author and genre views, but only the author view is
     * checked for null.
     */
    public final void setOtherDim(float textSize) {
        if(authorView != null) {
            authorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            genreView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    public final void setTitleColor(int titleColor) {
        if(titleView != null)
            titleView.setTextColor(titleColor);
    }

    /**
     * The size is in raw pixels, which matches the pixel value getTitleDim returns, so reading and
     * writing back gives the same size.
     */
    public final void setTitleDim(float textSize) {
        if(titleView != null)
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    // Getters
    public final int getTitleColor() {
        return titleView.getCurrentTextColor();
    }

    public final float getTitleDim() {
        // Gives 0 instead of throwing when the title view is not yet assigned.
        return titleView != null ? titleView.getTextSize() : 0;
    }

    public final int getAuthorColor() {
        return authorView.getCurrentTextColor();
    }

    public final float getOtherDim() {
        return authorView != null ? authorView.getTextSize() : 0;
    }

    public final int getGenreColor() {
        return genreView.getCurrentTextColor();
    }

    public final Drawable getBackgroud() {
        return getBackground();
    }

    /**
     * A ColorDrawable is swapped for a rounded GradientDrawable of the same colour, any other
     * drawable is used as is, and null clears the background. For example, at density 2.0 the
     * corner radius is 40 px and the stroke is 2 px. At density 1.5 the stroke is truncated to 1
     * px.
     */
    public  final void setBackgroud(Drawable backgroud)
    {
        Drawable drawable = null;
        if (backgroud != null) {
            drawable = backgroud;
            Integer bgColor = null;

            if (backgroud instanceof ColorDrawable) {
                ColorDrawable colorDrawable = (ColorDrawable) backgroud;
                bgColor = Integer.valueOf(colorDrawable.getColor());
            }

            if (bgColor != null) {
                GradientDrawable gradient = new GradientDrawable();
                drawable = (Drawable) gradient;
                int color = bgColor.intValue();
                gradient.setColor(color);
                float cornerRadius = 20.0F * this.getResources().getDisplayMetrics().density;
                gradient.setCornerRadius(cornerRadius);
                int strokeWidth = (int) this.getResources().getDisplayMetrics().density;
                TypedValue typedValue = new TypedValue();
                // When the attribute resolves to a colour, data holds its packed ARGB value, which
                // is used directly as the stroke colour.
                this.getContext().getTheme().resolveAttribute(R.attr.book_card_stroke, typedValue, true);
                int strokeColor = typedValue.data;
                gradient.setStroke(strokeWidth, strokeColor);
            }
        }
        setBackground(drawable);
    }

    /**
     * When enabled, the theme colour passes through setBackgroud and so gets the rounded, stroked
     * card shape. When disabled, null is passed and the background is removed.
     */
    public final void setCardBackgroundEnabled(boolean enabled) {
        Drawable background = null;


        if (enabled) {
            TypedValue typedValue = new TypedValue();
            getContext().getTheme().resolveAttribute(R.attr.book_button_color, typedValue, true);
            int color = typedValue.data;
            ColorDrawable colorDrawable = new ColorDrawable(color);
            background = colorDrawable;
        }
        setBackgroud(background);
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getAuthor() {
        return this.author;
    }

    public final String getGenre() {
        return this.genre;
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Setting the scope to null after cancelling means a second detach does nothing. A
        // reattached view has no scope until one is assigned again.
        if (scope != null) {
            CoroutineScopeKt.cancel(scope, null);
        }
        scope = null;
    }
}
