package app.about;

import android.view.View;

import app.pages.item.LinkItem;

import com.melnovia.bitcleaner.about.AboutActivity;

/**
 * Behaves exactly like AboutLinkClick: base click handling first, then url is opened.
 */
public class AboutLinkTap extends LinkItem {
    public final AboutActivity activity;
    public final String url;

    public AboutLinkTap(AboutActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void handleClick(View v) {
        super.handleClick(v);
        AboutActivity.openUrl(activity, url);
    }
}
