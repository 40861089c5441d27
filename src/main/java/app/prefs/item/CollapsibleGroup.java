/*
 * A group whose children can be reordered by dragging, with the order kept in preferences. The
 * order is stored as a comma-separated id list under the group's own key. It is read lazily on the
 * first getChildren call and resolved through PrefRegistry.getItem. The group's page is a
 * HeaderFragment showing the detail text above rows that can be dragged. reorder replaces the
 * children, rebuilds the rows and saves the new list.
 */
package app.prefs.item;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.base.BaseActivity;
import app.pages.item.LinkItem;
import app.pages.item.PageItem;
import app.prefs.PrefRegistry;
import app.ui.list.RecyclerFragment;

import com.melnovia.bitcleaner.R;

import java.util.ArrayList;
import java.util.List;

public class CollapsibleGroup extends GroupItem {
    /**
     * Cleared on the first getChildren call, so the stored order is read at most once per
     * instance. After that, reorder updates children directly.
     */
    public boolean needsLoad = true;
    /**
     * Shown above the rows on the group's page.
     */
    public String detail = "";

    public CollapsibleGroup(int itemId, int iconRes) {
        super(itemId, iconRes, GroupState.COLLAPSED);
    }

    @Override
    public GroupItem addChildren(PrefItem... items) {
        super.addChildren(items);
        return this;
    }

    @Override
    public List<PrefItem> getChildren() {
        if (needsLoad) {
            needsLoad = false;

            // The saved order is a comma-separated list of item ids
            String value = PrefRegistry.prefs.getString(getStorageKey(), null);
            // With no saved order, the order built by addChildren is kept.
            if (value == null) return children;
            else {
                ArrayList<PrefItem> loaded = new ArrayList<>();
                String[] ids = value.split(",");
                for (String id : ids) {
                    // Ids that no longer resolve are dropped: "3,9,5," with 9 unknown loads items
                    // 3 and 5. The trailing comma adds no empty token, because split drops
                    // trailing empty strings.
                    PrefItem child = PrefRegistry.getItem(Integer.valueOf(id));
                    if (child != null) loaded.add(child);
                }
                children = loaded;
            }
        }
        return children;
    }

    @Override
    public List<PageItem> getChildRows() {
        List<PrefItem> children = getChildren();
        List<PageItem> rows = new ArrayList<>();
        for (PrefItem item : children) {
            PageItem row = item.createRow();
            // Only link rows get the drag handle and dragging; other row types are added
            // unchanged.
            if (row instanceof LinkItem) {
                LinkItem linkRow = (LinkItem) row;
                linkRow.endIconRes = R.drawable.ic_drag_horizontal;
                linkRow.dragEnabled = true;
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * The page lists the children with drag handles under the detail text; leaving it through
     * SettingsActivity.onBackPressed saves the new order.
     */
    @Override
    public BaseActivity.ContentFragment createPage() {
        HeaderFragment fragment = new HeaderFragment();
        fragment.headerText = detail;
        fragment.title = title;
        fragment.modes = new RecyclerFragment.ListMode[]{RecyclerFragment.ListMode.Drag};
        fragment.setItems(getChildRows());
        return fragment;
    }

    public void reorder(List<PrefItem> items) {
        // The list is cleared in place and refilled through GroupItem.addChildren, so each item
        // still at depth 0 takes the group's depth.
        children.clear();
        for (PrefItem item : items) {
            super.addChildren(item);
        }
        getChildRows();
        StringBuilder value = new StringBuilder();
        // Every key is followed by a comma, so items 3 then 5 save as "3,5,", which getChildren
        // parses back in that order.
        for (PrefItem item : items) {
            value.append(item.getStorageKey());
            value.append(",");
        }
        // This goes through the StringPref write, so listeners are notified with the group's id.
        save(value.toString());
    }

    public static class HeaderFragment extends RecyclerFragment {
        public String headerText = "";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.frag_rv_static_head, parent, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            TextView text = view.findViewById(R.id.header_text);
            // headerText must be set before the view is created; createPage sets it from detail.
            text.setText(headerText);
        }
    }
}
