/*
 * Describes one list row with an optional title, an HTML body, start and end icons and a numbered
 * click action, and binds it to the simple row layout through LinkHolder. The holder forwards row
 * clicks to handleClick. handleClick uses actionType to compose an e-mail, open a store listing
 * with a web fallback, or open a fixed web address through the host activity. Pressing the end
 * icon of a draggable row starts a drag on the current RecyclerFragment's touch helper.
 */
package app.pages.item;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.MainThread;

import app.util.Utils;

import app.base.BaseActivity;
import app.ui.list.RecyclerFragment;
import app.storage.AppUtils;

import com.melnovia.bitcleaner.R;
import com.melnovia.bitcleaner.about.AboutActivity;

/**
 * Basic PageItem for customizable link items.
 *
 */
public class LinkItem extends PageItem
{
    public String title;
    public String body;
    /**
     * A value of 0 or more is a drawable resource, -1 hides the icon but keeps its space, and -2
     * removes it from the layout. With the default of -1, rows leave an empty icon slot.
     */
    public int iconRes = -1;
    public int endIconRes = -2;
    public boolean dragEnabled = false;
    /**
     * Selects the branch in handleClick; -1 or any code not listed there makes a click do nothing.
     */
    public int actionType = -1;
    public ActionHost host;


    public interface ActionHost {
        // no methods
    }

    public LinkItem() {}

    public LinkItem(String title, String body)
    {
        this.title = title;
        this.body = body;
    }

    @Override
    public int getViewType()
    {
        // The view type reuses the layout id, so every plain LinkItem shares one pool of holders
        // built on that layout.
        return R.layout.item_simple;
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.item_simple;
    }

    @Override
    public PageHolder createHolder(View view) {
        return new LinkHolder(view);
    }

    /**
     * Does nothing without a host. Otherwise the host must be an AboutActivity, because it is cast
     * to one before any action code is checked.
     */
    public void handleClick(View view)
    {
        if (host == null)
            return;

        Activity activity = (AboutActivity) host;
        switch (actionType) {
            case 4:
                // compose an e-mail to support
                try {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:"));
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
                    activity.startActivity(intent);
                }
                catch (ActivityNotFoundException e) {
                    // no e-mail app available
                }
                break;
            case 5:
                // open the store listing, falling back to the web page
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.example.app")));
                }
                catch (ActivityNotFoundException e) {
                    // Reached when no app handles the store scheme; the listing is then requested
                    // as an ordinary web address.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.example.app")));
                }
                break;
            case 100:
                Utils.openUrl(activity, "https://app.example");
                break;
            case 101:
                Utils.openUrl(activity, "https://app.example/privacy");
                break;
            case 102:
                Utils.openUrl(activity, "https://github.com/example-dev/example-app");
                break;
            case 103:
                Utils.openUrl(activity, "https://reddit.com/r/ExampleApp/");
                break;
            case 105:
                Utils.openUrl(activity, "https://github.com/example-dev/example-app/blob/master/CHANGELOG.md");
                break;
            case 106:
                Utils.openUrl(activity, "https://github.com/example-dev/example-app/issues");
                break;
            case 107:
                Utils.openUrl(activity, "https://crowdin.com/project/example-app");
                break;
        }
    }


    /**
     * PageHolder that binds the specific attributes of a LinkItem.
     */
    @MainThread
    public static class LinkHolder extends PageHolder<LinkItem>
    {
        public TextView titleView;
        public TextView bodyView;
        public ImageView iconView;
        public ImageView endIconView;

        public LinkHolder(View itemView)
        {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            bodyView = itemView.findViewById(R.id.body);
            iconView = itemView.findViewById(R.id.icon);
            endIconView = itemView.findViewById(R.id.end_icon);

            // Any click on the row goes to the bound item; item is null between unbind and the
            // next bind, so those clicks are ignored.
            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    switch (v.getId()) {
                        default: if (item != null)
                            item.handleClick(v);
                    }
                }
            });

            // A drag starts only on a press (ACTION_DOWN) on the end icon of a bound, drag-enabled
            // item, and only while the current activity's fragment is a RecyclerFragment.
            endIconView.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN && item != null) {
                        if (item.dragEnabled) {
                            BaseActivity.ContentFragment curr = AppUtils.currentActivity.currentFragment;
                            if (curr instanceof RecyclerFragment) {
                                RecyclerFragment rvf = (RecyclerFragment) curr;
                                // start the drag
                                rvf.touchHelper.startDrag(LinkHolder.this);
                            }
                        }
                    }
                    // Returning false leaves the event unconsumed, so the icon's normal touch
                    // handling still runs.
                    return false;
                }
            });
        }

        @Override
        public void bind(LinkItem simpleItem)
        {
            // Links item and holder both ways, as PageHolder.bind does, so isBound and rebind work
            // on this item.
            simpleItem.holder = this;
            item = simpleItem;

            // Null or empty text collapses the view. Otherwise it is made visible again, since a
            // recycled holder may still carry GONE from an earlier item.
            if (Utils.isEmpty(simpleItem.title))
                titleView.setVisibility(View.GONE);
            else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(simpleItem.title);
            }

            if (Utils.isEmpty(simpleItem.body))
                bodyView.setVisibility(View.GONE);
            else {
                bodyView.setVisibility(View.VISIBLE);
                // The body is parsed as HTML, so tags in it render as styled spans rather than
                // literal text.
                bodyView.setText(Html.fromHtml(simpleItem.body), TextView.BufferType.SPANNABLE);
            }

            // For example, a resource id sets that drawable, -1 gives INVISIBLE and -2 gives GONE;
            // other negative values leave visibility as it was.
            if (simpleItem.iconRes >= 0) {
                iconView.setImageResource(simpleItem.iconRes);
                iconView.setVisibility(View.VISIBLE);
            } else if (simpleItem.iconRes == -1)
                iconView.setVisibility(View.INVISIBLE);
            else if (simpleItem.iconRes == -2)
                iconView.setVisibility(View.GONE);

            if (simpleItem.endIconRes >= 0) {
                endIconView.setImageResource(simpleItem.endIconRes);
                endIconView.setVisibility(View.VISIBLE);
            } else if (simpleItem.endIconRes == -1)
                endIconView.setVisibility(View.INVISIBLE);
            else if (simpleItem.endIconRes == -2)
                endIconView.setVisibility(View.GONE);
        }
    }
}
