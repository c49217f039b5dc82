package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.eltedex.library.R;

/** The About links: kind 0 opens the website, kind 1 the Telegram channel, in a browser. */
public final class LinkClickListener implements View.OnClickListener {
    public final Activity activity;
    public final int kind;

    public LinkClickListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        String url = activity.getString(kind == 0 ? R.string.about_website_url : R.string.about_telegram_url);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
