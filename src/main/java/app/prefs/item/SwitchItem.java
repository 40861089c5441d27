/*
 * A boolean pref shown as a toggle row. The row starts from the stored value, or from the default,
 * and this item registers itself as the toggle's listener. The second constructor sets a depth
 * that GroupItem.addChildren keeps, since it only overwrites a depth of 0.
 */
package app.prefs.item;

import app.pages.item.PageItem;
import app.pages.item.ToggleItem;
import app.prefs.PrefRegistry;

public class SwitchItem extends PrefItem.BooleanPref implements ToggleItem.ToggleListener {
    /**
     * The most recent toggle row, replaced on each createRow call.
     */
    public ToggleItem switchRow;

    public SwitchItem(int itemId, Boolean defValue) {
        super(itemId, defValue);
    }

    public SwitchItem(int itemId, Boolean defValue, int depth) {
        super(itemId, defValue);
        this.depth = depth;
    }

    @Override
    public PageItem createRow() {
        switchRow = new ToggleItem();
        switchRow.title = title;
        switchRow.body = summary;
        switchRow.iconRes = -2;
        // With no stored value, the toggle shows the pref's default.
        boolean value = PrefRegistry.prefs.getBoolean(getStorageKey(), this.value);
        switchRow.setToggled(value);
        switchRow.listener = this;
        return switchRow;
    }

    @Override
    public void notifyChanged(Boolean value) {
        // Only forwards to PrefItem, so listeners receive this item's id.
        super.notifyChanged(value);
    }
}
