/*
 * Keeps a static registry of pref items, the shared SharedPreferences and a list of change
 * listeners. Items form a tree where GroupItem nodes hold children, and both lookup and
 * default-writing walk this tree depth-first. Each item's storage key is its integer id as a
 * string, so readBoolean and readInt read the same entries that items write through save. prefs
 * must be assigned before any read, default write or lookup that reaches a CollapsibleGroup,
 * because that group loads its children from prefs.
 */
package app.prefs;

import android.content.SharedPreferences;

import app.base.BaseActivity;
import app.prefs.item.GroupItem;
import app.prefs.item.PrefAction;
import app.prefs.item.PrefItem;

import java.util.ArrayList;
import java.util.List;

public class PrefRegistry {
    public static final List<PrefItem> items = new ArrayList<>();
    public static List<PrefListener> listeners = new ArrayList<>();
    public static SharedPreferences prefs;

    // Stores the default value of every pref that has no stored value yet
    public static void writeMissingDefaults(List<PrefItem> items, SharedPreferences.Editor editor) {
        for (PrefItem item : items) {
            // Groups are not defaulted here; the walk descends into their children, and continue
            // skips the group itself.
            if (item instanceof GroupItem) {
                writeMissingDefaults(((GroupItem) item).getChildren(), editor);
                continue;
            }
            // Only keys with no stored value get defaults, so values the user has changed are
            // kept. The writes go to the caller's editor, which must apply or commit them.
            if (!prefs.contains(item.getStorageKey())) {
                Object value = ((PrefItem<Object>) item).value;
                if (item.shouldWrite(value)) {
                    ((PrefItem<Object>) item).writeValue(value, editor);
                }
            }
        }
    }

    public static PrefItem getItem(int itemId) {
        // -1 is the id given to items without a key, such as StorageItem, so it is never searched
        // for.
        if (itemId == -1) return null;
        else return findItem(items, itemId);
    }

    public static void dispatchAction(BaseActivity activity, int itemId) {
        PrefItem item = getItem(itemId);
        if (item instanceof PrefAction) ((PrefAction) item).onAction(activity);
    }

    public static PrefItem findItem(List<PrefItem> items, int id) {
        for (PrefItem item : items) {
            // A node's own id is checked before its children, and the first match in depth-first
            // order is returned, so with duplicate ids the earliest one wins.
            if (id == item.itemId) {
                return item;
            }
            if (item instanceof GroupItem) {
                PrefItem search = findItem(((GroupItem) item).getChildren(), id);
                if (search != null) {
                    return search;
                }
            }
        }
        return null;
    }

    public static boolean readBoolean(int itemId, boolean def) {
        return prefs.getBoolean(keyFor(itemId), def);
    }

    public static int readInt(int itemId, int def) {
        return prefs.getInt(keyFor(itemId), def);
    }

    public static String keyFor(int itemId) {
        // For example, id 42 gives the key "42", while -1 maps to "NULL".
        if (itemId == -1) return "NULL";
        else return String.valueOf(itemId);
    }

    public interface PrefListener {
        public void onChanged(int itemId);
    }
}
