package app.about;

import android.view.View;

import app.pages.item.LinkItem;

import com.melnovia.bitcleaner.about.AboutActivity;

/**
 * Clicking first runs the base link handling, then opens this url from the activity.
 */
public class AboutLinkClick extends LinkItem {
    public final AboutActivity activity;
    public final String url;

    public AboutLinkClick(AboutActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void handleClick(View v) {
        super.handleClick(v);
        AboutActivity.openUrl(activity, url);
    }
}
