package com.eltedex.library;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import unnamed.ActionClickListener;
import unnamed.BaseLibraryActivity;
import unnamed.LinkClickListener;

/**
 * Screen showing the app version and links to the website, Telegram and a card action.
 */
public final class AboutActivity extends BaseLibraryActivity {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_about);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getString(R.string.about_title));
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            // Flag 0 asks for no extra package details. Only versionName is read, and it is
            // formatted into the about_version string.
            Object[] versionArgs = {getPackageManager().getPackageInfo(getPackageName(), 0).versionName};
            ((TextView) findViewById(R.id.version_tv)).setText(getString(R.string.about_version, versionArgs));
            ((TextView) findViewById(R.id.website_tv)).setOnClickListener(new LinkClickListener(this, 0));
            ((TextView) findViewById(R.id.telegram_tv)).setOnClickListener(new LinkClickListener(this, 1));
            TextView cardView = (TextView) findViewById(R.id.card_tv);
            cardView.setOnClickListener(new ActionClickListener(this, cardView, 0));
        } catch (Throwable thrown) {
            // Any failure, including the checked one from getPackageInfo, is rethrown as is rather
            // than wrapped.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Rethrows checked exceptions (e.g. a missing package info) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
