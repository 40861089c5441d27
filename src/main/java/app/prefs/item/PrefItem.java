/*
 * Base of all prefs: holds the id, the default value, display text and depth, and builds a plain
 * link row. save asks shouldWrite, calls writeValue on a fresh editor, applies it and then calls
 * notifyChanged, which passes the id to every PrefRegistry listener. IntPref, BooleanPref and
 * StringPref write their type under the id key. The base writeValue writes nothing, yet save still
 * applies and notifies when shouldWrite passes.
 */
package app.prefs.item;

import android.content.SharedPreferences;

import app.pages.item.LinkItem;
import app.pages.item.PageItem;
import app.prefs.PrefRegistry;
import app.storage.ResourceUtils;

/**
 * Base pref. value holds the default. The storage key comes from itemId, while title starts as the
 * id string and becomes the display title after setTitleAndSummary.
 */
public class PrefItem<T> {
    /**
     * Nesting level; GroupItem.addChildren fills it in while it is still 0.
     */
    public int depth = 0;
    public final T value;
    public String summary;
    public int itemId;
    public String title;
    public PrefItem(int itemId, T value) {
        this.itemId = itemId;
        this.title = String.valueOf(itemId);
        this.value = value;
    }

    public String getStorageKey() {
        return PrefRegistry.keyFor(itemId);
    }

    public PageItem createRow() {
        LinkItem row = new LinkItem();
        row.title = title;
        row.body = summary;
        return row;
    }

    /**
     * Accepts any value by default; SelectItem limits it to the listed options.
     */
    public boolean shouldWrite(T value) {
        return true;
    }
    public void notifyChanged(T value) {
        // Listeners receive only the id, not the value, and read the new value from preferences
        // themselves.
        int itemId = this.itemId;
        for (PrefRegistry.PrefListener listener : PrefRegistry.listeners) {
            listener.onChanged(itemId);
        }
    }
    public void writeValue(T value, SharedPreferences.Editor editor) {

    }

    public PrefItem setTitleAndSummary(int titleRes, int summaryRes) {
        // Both strings are looked up at once; SelectItem.withTitle passes 0 as the summary
        // resource.
        this.title = ResourceUtils.getString(titleRes);
        this.summary = ResourceUtils.getString(summaryRes);
        return this;
    }

    public boolean save(T value) {
        boolean wrote = false;

        SharedPreferences.Editor editor = PrefRegistry.prefs.edit();
        if (shouldWrite(value)) {
            writeValue(value, editor);
            wrote = true;
        }

        // When shouldWrite rejects the value, nothing is applied, no listener runs and false is
        // returned.
        if (wrote) { // Skip empty writes
            // apply updates the in-memory preferences at once before writing to disk, so listeners
            // reading prefs right after see the new value.
            editor.apply();
            notifyChanged(value);
            return true;
        } else return false;
    }

    public static class IntPref extends PrefItem<Integer> {

        public IntPref(int itemId, Integer value) {
            super(itemId, value);
        }

        @Override
        public void writeValue(Integer value, SharedPreferences.Editor editor) {
            editor.putInt(getStorageKey(), value);
        }

        public Integer getIntOrDefault(Integer def) {
            // Returns def when the key has no stored value.
            return PrefRegistry.prefs.getInt(getStorageKey(), def);
        }
    }

    public static class BooleanPref extends PrefItem<Boolean> {

        public BooleanPref(int itemId, Boolean defValue) {
            super(itemId, defValue);
        }

        @Override
        public void writeValue(Boolean value, SharedPreferences.Editor editor) {
            editor.putBoolean(getStorageKey(), value);
        }
    }

    public static class StringPref extends PrefItem<String> {

        public StringPref(int itemId, String value) {
            super(itemId, value);
        }

        @Override
        public void writeValue(String value, SharedPreferences.Editor editor) {
            editor.putString(getStorageKey(), value);
        }
    }

}
