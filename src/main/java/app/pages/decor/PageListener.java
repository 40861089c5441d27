package app.pages.decor;

import app.pages.item.PageItem;

/**
 * An interface to listen for when a {@link PageItem}
 * is selected.
 *
 */
public interface PageListener
{
    // a simple listener for PageItems
    void onPageSelected(PageItem item);
}
