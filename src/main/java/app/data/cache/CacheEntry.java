/*
 * Holds one cached record, as loaded by CacheDao: its string items, a size and a time.
 */
package app.data.cache;

import java.util.ArrayList;
import java.util.List;

public class CacheEntry {

    public CacheEntry() {
        items = new ArrayList<>();
    }

    public List<String> items;
    public long size;
    public long time;                        // timestamp
}
