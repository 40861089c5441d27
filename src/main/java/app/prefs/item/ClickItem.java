/*
 * A pref with no stored value whose row is a link: tapping it runs LinkItem's own click handling
 * and then the subclass's onClick.
 */
package app.prefs.item;

import android.view.View;

import app.pages.item.LinkItem;
import app.pages.item.PageItem;

public abstract class ClickItem extends PrefItem<Void> {
    public ClickItem(int itemId) {
        super(itemId, null);
    }

    @Override
    public PageItem createRow() {
        LinkItem row = new LinkItem() {
            @Override
            public void handleClick(View v) {
                super.handleClick(v);
                // super runs first, so the row's own click handling happens before the subclass
                // action.
                onClick(v);
            }
        };
        row.title = title;
        row.body = summary;
        return row;
    }

    public abstract void onClick(View v);
}
