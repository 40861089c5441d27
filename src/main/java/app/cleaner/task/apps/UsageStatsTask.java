/*
 * Background scan that groups apps by their last use, using usage stats from the past two years.
 * In CachedQuick mode it first loads cached app names, and it queries the system only when every
 * group is still empty. Each kept app goes through categorize, which adds it to a group and
 * updates the reclaimable size, the checked total and the count. The groups are then sorted by the
 * sort preference, and their sizes are summed into a SaveState. Quick modes also store that state
 * with up to five sample items in the database.
 */
package app.cleaner.task.apps;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;

import app.util.Utils;

import app.cleaner.compare.NameComparator;
import app.cleaner.compare.SizeComparator;
import app.cleaner.entry.AppEntry;
import app.cleaner.entry.Entry;
import app.cleaner.entry.GroupEntry;
import app.cleaner.state.SaveState;
import app.cleaner.task.ScanTask;
import app.data.cache.Cache;
import app.data.cache.CacheDao;
import app.data.cache.CacheEntry;
import app.prefs.PrefRegistry;
import app.storage.ResourceUtils;
import app.tool.ToolScreen;

import com.melnovia.bitcleaner.AppObject;
import com.melnovia.bitcleaner.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UsageStatsTask extends ScanTask {
    /**
     * categorize picks the group by ordinal, so the order of these constants decides the mapping.
     * Recovered, from the cache, lands in otherGroup.
     */
    public enum UsageCategory {
        NeverUsed,
        M30Days,
        M7Days,
        Recently,
        Recovered
    }

    public GroupEntry neverUsedGroup = new GroupEntry(ResourceUtils.getString(R.string.never_used));
    public GroupEntry last30DaysGroup = new GroupEntry(ResourceUtils.getString(R.string.last_used_days, 30));
    public GroupEntry last7DaysGroup = new GroupEntry(ResourceUtils.getString(R.string.last_used_days, 7));
    public GroupEntry recentGroup = new GroupEntry(ResourceUtils.getString(R.string.recently_used));
    /**
     * This group receives only entries rebuilt from the cache as Recovered.
     */
    public GroupEntry otherGroup = new GroupEntry("x");

    /**
     * By default these are the five groups above, in order. startScan may replace them with the
     * groups of an earlier result.
     */
    public List<GroupEntry> groups;
    /**
     * categorize adds one per app. Quick mode stops scanning once it exceeds 4.
     */
    public int count = 0;
    /**
     * Sum of the sizes of checked entries, which becomes the selected total in the SaveState.
     */
    public long totalSize = 0;
    public boolean includeSystemApps = false;

    public UsageStatsTask(ToolScreen cleaner) {
        super(cleaner);
        this.groups = Arrays.asList(neverUsedGroup, last30DaysGroup, last7DaysGroup, recentGroup, otherGroup);

        // Preference 60200 (default false) decides whether system apps are listed.
        includeSystemApps = PrefRegistry.readBoolean(60200, false);
    }

    public final void categorize(AppEntry info, UsageCategory usageCategory) {
        GroupEntry group;
        int ordinal = usageCategory.ordinal();
        if(ordinal != 0) {
            if(ordinal != 1) {
                if(ordinal != 2) {
                    if(ordinal != 3) {
                        group = otherGroup;
                    } else {
                        group = recentGroup;
                    }
                } else {
                    group = last7DaysGroup;
                }
            } else {
                group = last30DaysGroup;
            }
        } else {
            group = neverUsedGroup;
        }
        // 2592000000 ms is 30 days. Only non-system apps idle at least that long add to the
        // reclaimable size. A never-used app has timestamp 0, so its elapsed time is the whole
        // epoch and it is always counted.
        long elapsed = System.currentTimeMillis() - info.timestamp;
        if(!info.system && elapsed >= 2592000000L) {
            addBytes(info.getSize());
        }
        if(info.checked) {
            totalSize += info.getSize();
        }
        group.children.add(info);
        count++;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        boolean scan;
        List<UsageStats> stats;
        // In CachedQuick mode the cached names are rebuilt as Recovered entries. Then result.size
        // is replaced by the cached size, overriding whatever categorize added for them.
        if(this.mode == ToolScreen.CleanMode.CachedQuick) {
            Cache cache = Utils.database.cache();
            CacheEntry entry = ((CacheDao) cache).loadEntry(this.cleaner.taskId);
            if(null != entry && entry.size > 0) {
                this.startTime = entry.time;
                for(String name : entry.items) {
                    this.categorize(new AppEntry(name), UsageCategory.Recovered);
                }

                this.result.size = entry.size;
            }
        }

        // A full scan is only needed when nothing was recovered from the cache.
        Iterator<GroupEntry> groupIt = groups.iterator();
        // scan stays true only if every group is empty, so cached items or carried-over groups
        // skip the query.
        while(true) {
            if(!groupIt.hasNext()) {
                scan = true;
                break;
            }

            if(groupIt.next().children.size() > 0) {
                scan = false;
                break;
            }
        }

        if(scan) {
            // A live scan restarts the clock and the size, so sizes from the cache or an earlier
            // result are not counted twice.
            this.startTime = System.currentTimeMillis();
            this.result.size = 0;
            Calendar calendar = Calendar.getInstance();
            // The query window starts two years back from now.
            calendar.add(Calendar.YEAR, -2);

            UsageStatsManager usageManager;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                usageManager = (UsageStatsManager) AppObject.instance.getSystemService(Context.USAGE_STATS_SERVICE);
            } else {
                usageManager = (UsageStatsManager) AppObject.instance.getSystemService(Context.USAGE_STATS_SERVICE);
            }

            stats = usageManager.queryUsageStats(UsageStatsManager.INTERVAL_YEARLY, calendar.getTimeInMillis(), System.currentTimeMillis());
            // Yearly buckets can repeat a package, so the latest last-used time is kept. For
            // example, entries with 100 and 250 leave 250.
            HashMap<String, Long> map = new HashMap<>();
            for(UsageStats packageStat : stats) {
                Long value = map.get(packageStat.getPackageName());
                if(value == null) {
                    map.put(packageStat.getPackageName(), packageStat.getLastTimeUsed());
                } else if(packageStat.getLastTimeUsed() > value) {
                    map.put(packageStat.getPackageName(), packageStat.getLastTimeUsed());
                }
            }

            for(Map.Entry<String, Long> usage : map.entrySet()) {
                if(this.isCancelled()) {
                    return null;
                }
                // The cleaner's own package is never listed.
                if(usage.getKey().equalsIgnoreCase(AppObject.instance.getPackageName())) {
                    continue;
                }
                AppEntry entry = new AppEntry(usage.getKey());
                entry.timestamp = usage.getValue();
                // The current app's name is put on result so that the progress callback can show
                // it.
                this.result.name = entry.name;
                // An app is kept when it has a positive size and is either non-system or system
                // apps are allowed.
                if((this.includeSystemApps || !entry.system) && entry.getSize() > 0) {
                    long elapsed = System.currentTimeMillis() - entry.timestamp;
                    if(entry.timestamp == 0) {
                        entry.checked = true;
                        this.categorize(entry, UsageCategory.NeverUsed);
                    } else if(elapsed >= 2592000000L) {
                        entry.checked = true;
                        this.categorize(entry, UsageCategory.M30Days);
                    } else if(elapsed >= 604800000L) {
                        if(!this.isQuickMode()) {
                            entry.checked = false;
                            this.categorize(entry, UsageCategory.M7Days);
                        }
                    } else if(!this.isQuickMode()) {
                        entry.checked = false;
                        this.categorize(entry, UsageCategory.Recently);
                    }
                }

                // The check runs after each package, so quick mode stops as soon as five apps have
                // been categorized. Progress is published for every package kept, including those
                // not categorized.
                if(this.isQuickMode() && this.count > 4) {
                    break;
                }

                this.publishProgress();
            }
        }

        // Preference 60100 chooses the comparator. Any other value, including the default -1,
        // falls back to SizeComparator(-1).
        int sortMode = PrefRegistry.readInt(60100, -1);
        Comparator comparator;
        switch(sortMode) {
            case 1002:
                comparator = new SizeComparator(1);
                break;
            case 1005:
                comparator = new NameComparator(-1);
                break;
            case 1006:
                comparator = new NameComparator(1);
                break;
            default:
                comparator = new SizeComparator(-1);
                break;
        }

        for(GroupEntry group : groups) {
            // Each group is sorted, and its size is recomputed from its children, so carried-over
            // groups are summed afresh.
            Collections.sort(group.children, comparator);

            long size = 0L;
            for(Entry child : group.children) {
                size += child.getSize();
            }
            group.size = size;
        }
        // The SaveState records the start time, the groups as pending items, the checked total,
        // the reclaimable size and the app count.
        SaveState saved = new SaveState(this.cleaner);
        saved.saved = this.startTime;
        saved.pendingItems = (List<Entry>) (List) this.groups;
        saved.totalSize = this.totalSize;
        saved.size = this.result.size;
        saved.itemCount = this.count;
        // Only quick modes persist the state, together with at most five round-robin sample items,
        // and mark it dirty.
        if(this.isQuickMode()) {
            saved.cachedItems = ScanTask.sampleItems((List<Entry>) (List) this.groups);
            saved.dirty = this.isQuickMode();
            saved.saveToDatabase();
        }

        return saved;
    }
}
