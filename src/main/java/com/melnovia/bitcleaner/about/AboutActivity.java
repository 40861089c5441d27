/*
 * Builds the about screen as a list of page items in a RecyclerFragment shown under the tag
 * "main", plus a credits page reached from the toolbar's overflow popup. Every fragment switch
 * passes through setCurrentFragment, which styles the toolbar by tag: "main" gets surface colours,
 * the about title and a one-button popup, while any other tag, including the untagged credits
 * page, gets background colours, the attribution title and no popup. Most link rows set this
 * activity as their host, which it accepts by implementing LinkItem.ActionHost, along with a
 * numeric action type. buildLibraryPage turns two lists of Credit entries into link rows, and
 * openUrl passes a url to Utils.openUrl.
 */
package com.melnovia.bitcleaner.about;

import android.os.Bundle;
import android.view.View;

import app.util.Utils;

import app.about.AboutHeaderAdapter;
import app.about.AboutLinkClick;
import app.about.AboutLinkTap;
import app.base.BaseActivity.ContentFragment;
import app.base.ToolbarActivity;
import app.ui.list.RecyclerFragment;
import app.pages.item.LinkItem;
import app.pages.item.PageItem;
import app.pages.item.TextItem;
import app.storage.ResourceUtils;
import app.ui.ButtonPopup;
import lib.credit.Credit;

import com.melnovia.bitcleaner.R;

import java.util.ArrayList;

public class AboutActivity extends ToolbarActivity implements LinkItem.ActionHost {

    @Override
    public void setCurrentFragment(ContentFragment fragment) {
        // The superclass switch runs first, so the toolbar styling below is applied on top of it
        // and is not overwritten by it.
        super.setCurrentFragment(fragment);

        // The tag set in showFragment picks the branch; buildLibraryPage's fragment is shown with
        // a null tag, so it takes the else branch.
        if ("main".equals(fragment.getTag())) {
            toolbar.setColors(R.color.surface, R.color.background);
            toolbar.setTitle(ResourceUtils.getString(R.string.about));
            // Only one button is added, so the click handler does not check which view was
            // pressed: any click closes the popup and opens a newly built credits page.
            ButtonPopup popup = new ButtonPopup(this) {
                @Override
                public void onClick(View view) {
                    popup.dismiss();
                    AboutActivity activity = AboutActivity.this;
                    activity.showFragment(buildLibraryPage(activity), null);
                }
            };
            popup.addButtons(ResourceUtils.getString(R.string.attribution));
            // Setting the popup here and clearing it in the else branch means the overflow menu is
            // present only while the main page is showing.
            toolbar.setMorePopup(popup);
        } else {
            toolbar.setColors(R.color.background, R.color.background);
            toolbar.setTitle(ResourceUtils.getString(R.string.attribution));
            toolbar.setMorePopup(null);
        }
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // The layout must be set before showFragment is called, since that call places the page
        // into it.
        setContentView(R.layout.lay_pages);
        // The page is filled with all its items first and only shown at the end of onCreate.
        RecyclerFragment page = new RecyclerFragment();

        ArrayList<PageItem> items = new ArrayList<>();

        // The header is the first item, so it is drawn at the top of the list.
        AboutHeaderAdapter header = new AboutHeaderAdapter();
        items.add(header);


        LinkItem changelogLink = new LinkItem();
        changelogLink.actionType = 105;
        changelogLink.iconRes = R.drawable.ic_history;
        changelogLink.host = this;
        changelogLink.title = ResourceUtils.getString(R.string.changelog);
        items.add(changelogLink);

        // This constructor takes the title and the description text directly, instead of setting
        // them as fields afterwards.
        LinkItem translateLink = new LinkItem(ResourceUtils.getString(R.string.translate),ResourceUtils.getString(R.string.translate_desc));
        translateLink.actionType = 107;
        translateLink.iconRes = R.drawable.ic_translate;
        translateLink.host = this;
        items.add(translateLink);

        LinkItem issueLink = new LinkItem();
        issueLink.actionType = 106;
        issueLink.iconRes = R.drawable.ic_bug_outline;
        issueLink.host = this;
        issueLink.title = ResourceUtils.getString(R.string.issue_tracker);
        issueLink.body = ResourceUtils.getString(R.string.report_bug_desc);
        items.add(issueLink);

        LinkItem rateLink = new LinkItem();
        rateLink.actionType = 5;
        rateLink.iconRes = R.drawable.ic_message_draw;
        rateLink.host = this;
        rateLink.title = ResourceUtils.getString(R.string.rate_at_g_play);
        items.add(rateLink);

        items.add(new TextItem("Developer"));

        // This row has no host and no action type, unlike the other links, so it only displays a
        // name, a picture and a line of text.
        LinkItem devLink = new LinkItem();
        devLink.title = "Quillmere";
        devLink.iconRes = R.drawable.pic_melnovia;
        devLink.body = "Doing all the works individually :/";

        items.add(devLink);


        items.add(new TextItem("Links"));

        LinkItem websiteLink = new LinkItem();
        websiteLink.actionType = 100;
        websiteLink.host = this;
        websiteLink.iconRes = R.drawable.ic_web;
        websiteLink.title = ResourceUtils.getString(R.string.website);
        items.add(websiteLink);

        LinkItem privacyPolicyLink = new LinkItem();
        privacyPolicyLink.actionType = 101;
        privacyPolicyLink.iconRes = R.drawable.ic_shield_account_outline;
        privacyPolicyLink.host = this;
        privacyPolicyLink.title = ResourceUtils.getString(R.string.privacy_policy);
        items.add(privacyPolicyLink);

        LinkItem gitLink = new LinkItem();
        gitLink.actionType = 102;
        gitLink.iconRes = R.drawable.ic_github;
        gitLink.host = this;
        gitLink.title = "GitHub";
        items.add(gitLink);


        LinkItem redditLink = new LinkItem();
        redditLink.actionType = 103;
        redditLink.iconRes = R.drawable.ic_reddit;
        redditLink.host = this;
        redditLink.title = "Reddit";
        items.add(redditLink);



        LinkItem mailLink = new LinkItem();
        mailLink.actionType = 4;
        mailLink.iconRes = R.drawable.ic_email_outline;
        mailLink.host = this;
        mailLink.title = ResourceUtils.getString(R.string.email);
        items.add(mailLink);

        page.setItems(items);
        // The "main" tag makes setCurrentFragment apply the main toolbar colours and attach the
        // attribution popup.
        showFragment(page, "main");
    }

    /**
     * Static, and it builds a new fragment with new items on each call, so opening the credits
     * page twice creates two separate pages.
     */
    public static ContentFragment buildLibraryPage(AboutActivity activity) {
        RecyclerFragment frag = new RecyclerFragment();
        ArrayList<PageItem> items = new ArrayList<>();

        TextItem h = new TextItem("Graphics");
        items.add(h);

        ArrayList<Credit> graphicItems = new ArrayList<>();


        // The description string holds HTML markup; it goes unchanged into the row body in the
        // loop below.
        graphicItems.add(new Credit("Logo",
                "Icon made by <a href=\"https://www.freepik.com/home\">Freepik</strong></a> from <a href=\"http://www.flaticon.com/\">www.flaticon.com</a>",
                "https://www.freepik.com/home"));
        graphicItems.add(new Credit("Material Design Icons"
                , "5000+ Material Design Icons from the Community"
                , "https://github.com/Templarian/MaterialDesign"));



        // Graphics credits become AboutLinkClick rows and library credits become AboutLinkTap
        // rows; both are given the activity and the credit's url, and all of them get the same
        // iconRes.
        for (Credit credit : graphicItems) {
            LinkItem item = new AboutLinkClick(activity, credit.url);
            item.iconRes = -2;
            item.title = credit.title;
            item.body = credit.description;
            items.add(item);
        }

        TextItem l = new TextItem("Library");
        items.add(l);

        ArrayList<Credit> libraryItems = new ArrayList<>();


        libraryItems.add(new Credit("Gson"
                , "A Java serialization/deserialization library to convert Java Objects into JSON and back"
                , "https://github.com/google/gson"));
        libraryItems.add(new Credit("MPAndroidChart"
                , "A powerful & easy to use chart library for Android"
                , "https://github.com/PhilJay/MPAndroidChart"));
        libraryItems.add(new Credit("DrawableToolbox"
                , "Create drawables programmatically and get rid of the boring and always repeated drawable.xml files"
                , "https://github.com/duanhong169/DrawableToolbox"));
        libraryItems.add(new Credit("Android Open Source Project"
                , "Android is an open source operating system for mobile devices and a corresponding open source project led by Google."
                , "https://source.android.com/"));
        libraryItems.add(new Credit("Stack Overflow and the community!"
                , "This app wouldn't even exist without this"
                , "https://stackoverflow.com/"));


        for (Credit credit : libraryItems) {
            LinkItem item = new AboutLinkTap(activity, credit.url);
            item.iconRes = -2;
            item.title = credit.title;
            item.body = credit.description;
            items.add(item);
        }


        // The fragment is not shown here; the caller passes it to showFragment.
        frag.setItems(items);


        return frag;
    }

    /**
     * Static wrapper, so code holding only the activity can open a url through Utils.openUrl.
     */
    public static void openUrl(AboutActivity activity, String url) {
        Utils.openUrl(activity, url);
    }
}
