/*
 * Dashboard footer row: the item names its footer layout as both view type and layout, and its
 * holder only keeps the inflated view, adding no binding of its own.
 */
package app.card;

import android.view.View;

import app.pages.item.PageItem;

import com.melnovia.bitcleaner.R;

public class FooterAdapter extends PageItem {

    @Override
    public int getViewType () {
        return R.layout.item_dashboard_footer;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_dashboard_footer;
    }

    @Override
    public PageHolder createHolder(View v) {
        return new FooterHolder(v);
    }

    public static class FooterHolder extends PageHolder<FooterAdapter> {

        public FooterHolder(View v) {
            super(v);
        }

    }
}
