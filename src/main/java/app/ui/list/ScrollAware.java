/*
 * Lets a fragment report its scrolling to one listener, which hears of each scroll or of a return
 * to the top.
 */
package app.ui.list;

import app.base.BaseActivity;

public interface ScrollAware {
    public interface Listener {
        void onScrolled(BaseActivity.ContentFragment sender, int dx, int dy);

        void onScrolledToTop(BaseActivity.ContentFragment sender);
    }

    /**
     * set a listener for this sender
     */
    void setListener(Listener listener);
}
