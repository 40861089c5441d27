/*
 * A Void-typed PrefItem made from an id alone, passing null as the second constructor argument.
 */
package custom.prefs;

import app.prefs.item.PrefItem;

/**
 * Hidden pref of the menu group; it stores nothing and shows no row.
 */
public class ActionEntry extends PrefItem<Void> {
    public ActionEntry(int itemId) {
        super(itemId, null);
    }
}
