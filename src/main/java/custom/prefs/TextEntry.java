/*
 * Like the other menu entries, an id-only PrefItem over Void, with null as the second argument.
 */
package custom.prefs;

import app.prefs.item.PrefItem;

/**
 * Hidden pref of the menu group; it stores nothing and shows no row.
 */
public class TextEntry extends PrefItem<Void> {
    public TextEntry(int itemId) {
        super(itemId, null);
    }
}
