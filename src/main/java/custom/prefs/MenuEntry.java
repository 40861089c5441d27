/*
 * A Void-typed PrefItem whose constructor takes only an id and hands null to PrefItem.
 */
package custom.prefs;

import app.prefs.item.PrefItem;

/**
 * Hidden pref of the menu group; it stores nothing and shows no row.
 */
public class MenuEntry extends PrefItem<Void> {
    public MenuEntry(int itemId) {
        super(itemId, null);
    }
}
