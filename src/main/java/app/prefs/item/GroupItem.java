/*
 * A pref node that holds child prefs and shows as a single row. In MINI_EXPANDED state the row is
 * a plain title header. In other states it is a link with a chevron that, inside SettingsActivity,
 * opens the group's page. That page is a SettingsFragment selected by this group's id, and child
 * rows are built by SettingsActivity.buildItems.
 */
package app.prefs.item;

import android.content.Context;
import android.view.View;

import app.base.BaseActivity;
import app.pages.item.LinkItem;
import app.pages.item.PageItem;
import app.pages.item.TextItem;

import com.melnovia.bitcleaner.R;
import com.melnovia.bitcleaner.settings.SettingsActivity;

import java.util.ArrayList;
import java.util.List;

public class GroupItem extends PrefItem.StringPref {
    public int iconRes;
    public List<PrefItem> children = new ArrayList<>();
    public GroupState state;

    public GroupItem(int itemId, int iconRes, GroupState state) {
        super(itemId, null);
        this.iconRes = iconRes;
        this.state = state;
    }

    @Override
    public PageItem createRow() {
        final PageItem row;
        if (state == GroupState.MINI_EXPANDED) {
            TextItem header = new TextItem();
            header.text = title;
            row = header;
        } else {
            LinkItem linkItem = new LinkItem() {
                @Override
                public void handleClick(View v) {
                    super.handleClick(v);
                    Context context = v.getContext();
                    // Clicks whose context is not SettingsActivity do nothing.
                    if (!(context instanceof SettingsActivity)) return;
                    BaseActivity activity = (SettingsActivity) context;
                    // Open the page listing this group's prefs
                    activity.showFragment(createPage(), null);
                }
            };
            linkItem.endIconRes = R.drawable.ic_chevron_right;
            // An iconRes of 0 means no icon was given; the row then gets -2, the same value that
            // SelectItem and SwitchItem rows use.
            if (iconRes == 0) linkItem.iconRes = -2;
            else linkItem.iconRes = iconRes;
            linkItem.title = title;
            linkItem.body = summary;
            row = linkItem;
        }
        return row;
    }

    public BaseActivity.ContentFragment createPage() {
        SettingsActivity.SettingsFragment fragment = new SettingsActivity.SettingsFragment();
        fragment.selectedKey = itemId;
        return fragment;
    }

    public GroupItem addChildren(PrefItem... items) {
        for (PrefItem item : items) {
            // Children still at depth 0 take the group's depth at the moment they are added, while
            // an explicit depth such as one from SwitchItem's constructor is kept. Changing the
            // group's depth later does not update children already added.
            if (item.depth == 0) item.depth = depth;
            children.add(item);
        }
        return this;
    }

    public List<PrefItem> getChildren() {
        return children;
    }

    public List<PageItem> getChildRows() {
        return SettingsActivity.buildItems(getChildren());
    }

    public static enum GroupState {
        COLLAPSED, EXPANDED, MINI_EXPANDED
    }
}
