/*
 * A settings group item whose child rows are rebuilt on every getChildRows call: one StorageItem
 * per entry of the shared StorageVolumes list, then turned into page items by
 * SettingsActivity.buildItems.
 */
package app.prefs.item;

import app.pages.item.PageItem;
import app.storage.StorageVolumes;

import com.melnovia.bitcleaner.settings.SettingsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The storage access group: its page lists one StorageItem per storage volume, built when the page
 * opens so it shows the volumes as they are then.
 */
public class StringPref extends GroupItem {

    public StringPref(int itemId, int iconRes, GroupState state) {
        super(itemId, iconRes, state);
    }

    @Override
    public List<PageItem> getChildRows() {
        List<PrefItem> rows = new ArrayList<>();
        // Rows follow the order of the volume list, and an empty list gives no rows.
        for (StorageVolumes.Volume volume : StorageVolumes.instance.volumes)
            rows.add(new StorageItem(volume));
        return SettingsActivity.buildItems(rows);
    }
}
