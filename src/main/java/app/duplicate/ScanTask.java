/*
 * Finds duplicate files by walking accessible storage volumes and bucketing files by exact length.
 * It then hashes each bucket that holds more than one file and groups files with matching hashes.
 * For each group it computes the wasted bytes and checks every file but one. The kept file is
 * chosen by the ordered rules under preference group 40300. Groups are sorted by the 40400 choice
 * and returned in a SaveState. In CachedQuick mode, a usable cache replaces the walk with paths
 * from the cached entry; in quick mode, the top groups are saved to the database.
 */
package app.duplicate;

import app.util.Utils;

import app.tool.ToolScreen;
import app.tool.ToolScreen.CleanMode;
import app.cleaner.compare.FolderSizeComparator;
import app.cleaner.compare.SizeComparator;
import app.cleaner.entry.AggregateEntry;
import app.cleaner.entry.Entry;
import app.cleaner.entry.FileEntry;
import app.cleaner.state.SaveState;
import app.cleaner.task.FileScanTask;
import app.data.cache.CacheDao;
import app.data.cache.CacheEntry;
import app.prefs.PrefRegistry;
import app.prefs.item.CollapsibleGroup;
import app.prefs.item.PrefItem;
import app.storage.AppUtils;
import app.storage.DocumentFiles;
import app.storage.ResourceUtils;
import app.storage.StorageVolumes;

import com.melnovia.bitcleaner.R;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ScanTask extends FileScanTask {
    /**
     * If this is non-empty before the task runs, the walk and hashing are skipped, and only
     * selection and sorting run.
     */
    public List<AggregateEntry> groups = new ArrayList<>();
    /**
     * processFile fills these length buckets. Only buckets with two or more files are hashed.
     */
    public HashMap<Long, List<FileEntry>> filesBySize = new HashMap<>();
    /**
     * The sum over all groups of one copy's size times (copies minus one).
     */
    public long wastedBytes = 0;
    /**
     * Lower size bound in bytes for processFile. It is set from preference 40200 at the start of
     * doInBackground.
     */
    public long minSize = 0;
    public ScanTask(ToolScreen cleaner) {
        super(cleaner);
        sampleRatio = 0.8f;
    }

    @Override
    public boolean shouldDescend(File dir) {
        // Reports each directory path as progress and never prunes, so every directory is walked.
        String name = dir.getAbsolutePath();
        result.name = name;
        publishProgress();

        return true;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        // 40203 is the default choice, which gives a 64 KB minimum in full mode.
        int sizeCode = PrefRegistry.readInt(40200, 40203);
        // Quick mode has only two outcomes: no minimum when 40201 is chosen, and 1 MB otherwise.
        if (isQuickMode()) {
            if (40201 == sizeCode) {
                minSize = 0;
            } else {
                minSize = 1 * AppUtils.ByteSize.megabyte;
            }
        } else {
            // An unlisted code leaves minSize at its previous value, which is 0 on a fresh task.
            switch (sizeCode) {
                case 40201:
                    minSize = 0;
                    break;
                case 40202:
                    minSize = 32 * AppUtils.ByteSize.kilobyte;
                    break;
                case 40203:
                    minSize = 64 * AppUtils.ByteSize.kilobyte;
                    break;
                case 40204:
                    minSize = 128 * AppUtils.ByteSize.kilobyte;
                    break;
            }
        }

        if (mode == CleanMode.CachedQuick) {
            CacheDao dao = (CacheDao) Utils.database.cache();
            CacheEntry cache = dao.loadEntry(cleaner.taskId);

            // A missing cache, or one with zero size, is ignored, and the walk below runs instead.
            if (cache != null && cache.size > 0) {
                startTime = cache.time;

                Iterator<String> iterator = cache.items.iterator();
                while (iterator.hasNext()) {
                    File file = new File(iterator.next());
                    if (file.exists()) {
                        FileEntry child = new FileEntry();
                        child.name = file.getName();
                        child.path = file.getAbsolutePath();

                        // Each cached path that still exists becomes its own one-file group.
                        AggregateEntry entry = new AggregateEntry();
                        entry.children.add(child);
                        entry.size += child.size;
                        groups.add(entry);
                    }
                }
                result.size = cache.size;
            }
        }
        // Groups are still empty here when there was no usable cache and no groups were passed in,
        // so the volumes are walked.
        if (groups.isEmpty()) {
            startTime = System.currentTimeMillis();
            StorageVolumes volumes = StorageVolumes.instance;

            for (StorageVolumes.Volume vol : volumes.volumes) {
                // Non-primary volumes are scanned only when boolean 40100 is set. Inaccessible
                // volumes are always skipped.
                if (!(vol.primary || PrefRegistry.readBoolean(40100, false))
                        || !vol.isAccessible()) {
                    continue;
                }

                scanDirectory(vol.rootFile);
            }
            // Resets the progress name and total before the hashing phase.
            result.name = ResourceUtils.getString(R.string.processing);
            result.size = 0;
            publishProgress();

            HashMap<String, List<FileEntry>> filesByHash = new HashMap<>();
            for (Map.Entry<Long, List<FileEntry>> entry : filesBySize.entrySet()) {
                List<FileEntry> group = entry.getValue();
                // A length held by a single file cannot have a duplicate, so that file is not
                // hashed.
                if (group.size() <= 1) continue;

                // The hash map is cleared for each bucket, so equal hashes are only grouped within
                // one length.
                filesByHash.clear();
                for (FileEntry file : group) {
                    result.name = file.path;
                    publishProgress();

                    String hash;
                    try {
                        hash = Utils.hashFile(file.path);
                    } catch (IOException | NoSuchAlgorithmException ignored) {
                        // A file that cannot be hashed is left out of every group.
                        continue;
                    }

                    List<FileEntry> hashGroup = filesByHash.get(hash);
                    if (hashGroup == null) {
                        filesByHash.put(hash, hashGroup = new ArrayList<>());
                    }

                    hashGroup.add(file);
                }

                for (Map.Entry<String, List<FileEntry>> hashGroupEntry : filesByHash.entrySet()) {
                    List<FileEntry> hashGroup = hashGroupEntry.getValue();
                    if (hashGroup.size() > 1) {
                        AggregateEntry box = new AggregateEntry();
                        box.children = hashGroup;
                        // At this point the group size is the total of all copies; for example,
                        // three 2 MB files give 6 MB. The selection loop below replaces it with
                        // the wasted size.
                        box.size = hashGroup.get(0).size * hashGroup.size();
                        groups.add(box);

                        addBytes(box.size);
                        publishProgress();
                    }
                }
            }
        }

        wastedBytes = 0;
        for (AggregateEntry group : groups) {
            // The wasted size counts every copy but one. For example, three 2 MB copies give 4 MB.
            long size = group.getFirstChildSize() * (group.children.size() - 1);
            wastedBytes += size;
            group.size = size;

            FileEntry toLeave = null;
            List<PrefItem> items =
                    ((CollapsibleGroup) PrefRegistry.getItem(40300)).getChildren();
            for (FileEntry candidate : group.children) {
                // The first child starts as the keeper. Each later candidate is compared against
                // the current keeper.
                if (toLeave == null) {
                    toLeave = candidate;
                } else {
                    boolean selectNew = false;

                    // rules in order: -1 keeps the current file, 1 takes the candidate, 0 asks the next rule
                    for (PrefItem child : items) {
                        int code = PrefRegistry.readInt(child.itemId, -1);
                        int order;

                        // Modification-time rule: code 40311 keeps the newer file, and any other
                        // code keeps the older one. Equal times pass to the next rule.
                        if (40310 == child.itemId) {
                            long time1 = new File(toLeave.path).lastModified();
                            long time2 = new File(candidate.path).lastModified();

                            if (time1 == time2) {
                                order = 0;
                            } else if (40311 == code ? time1 >= time2 : time1 <= time2) {
                                order = -1;
                            } else {
                                order = 1;
                            }
                        } else if (40320 == child.itemId) {
                            // Path-depth rule: code 40321 keeps the path with more segments, and
                            // any other code keeps the one with fewer. Equal counts pass to the
                            // next rule.
                            int count1 = DocumentFiles.countPathSegments(toLeave.path);
                            int count2 = candidate.path.split("/").length;

                            if (count1 == count2) {
                                order = 0;
                            } else if (40321 == code ? count1 >= count2 : count1 <= count2) {
                                order = -1;
                            } else {
                                order = 1;
                            }
                        } else if (40330 == child.itemId) {
                            StorageVolumes.Volume vol1 = DocumentFiles.findStorageVolume(
                                    new File(toLeave.path));
                            StorageVolumes.Volume vol2 = DocumentFiles.findStorageVolume(
                                    new File(candidate.path));

                            // Volume rule: if either volume cannot be found, or both files sit on
                            // the same kind of volume, the decision passes to the next rule.
                            // Otherwise code 40332 keeps the non-primary file, and any other code
                            // keeps the primary one.
                            if (vol2 == null || vol1 == null) {
                                order = 0;
                            } else if (vol2.primary == vol1.primary) {
                                order = 0;
                            } else if (40332 == code ? !vol1.primary : !vol2.primary) {
                                order = -1;
                            } else {
                                order = 1;
                            }
                        } else {
                            // Any other rule id keeps the current keeper and ends the comparison.
                            order = -1;
                        }

                        if (order >= 1) {
                            selectNew = true;
                            break;
                        }
                        if (order <= -1) {
                            break;
                        }
                    }

                    // When no rule takes the candidate, the earlier file stays the keeper.
                    if (selectNew) {
                        toLeave = candidate;
                    }
                }
            }

            int i = 0;
            int index = 0;
            int[] remove = new int[group.children.size() - 1];
            for (FileEntry child : group.children) {
                if (child == toLeave) {
                    // Only the keeper is unchecked, so a clean deletes every other copy in the
                    // group.
                    child.checked = false;
                } else {
                    remove[i++] = index;
                    child.checked = true;
                }
                index++;
            }
        }

        Comparator<Entry> c;
        // The default 1001, like any unlisted code, sorts with SizeComparator(-1).
        switch (PrefRegistry.readInt(40400, 1001)) {
            default:
            case 1001:
                c = new SizeComparator(-1);
                break;
            case 1002:
                c = new SizeComparator(1);
                break;
            case 1003:
                c = new FolderSizeComparator(-1);
                break;
            case 1004:
                c = new FolderSizeComparator(1);
                break;
        }
        Collections.sort(groups, c);

        SaveState save = new SaveState(cleaner);
        save.saved = startTime;
        // The raw cast stores the groups as the generic entry list. CleanTask and the presenter
        // cast it back.
        save.pendingItems = (List) groups;
        save.totalSize = wastedBytes;
        save.size = result.size;

        if (isQuickMode()) {
            List<AggregateEntry> topGroups = groups;
            List<Entry> topFiles = new ArrayList<>();
            // Takes at most five groups after sorting, so these are the first ones in the chosen
            // order. With fewer groups, all of them are used.
            for (int i = 0; i < (5 > topGroups.size() ? topGroups.size() : 5); ++i) {
                AggregateEntry group = topGroups.get(i);
                // Only the first file of each top group goes into the cached items.
                topFiles.add(group.children.get(0));
            }

            save.cachedItems = topFiles;
            save.dirty = isQuickMode();
            save.saveToDatabase();
        }
        return save;
    }

    @Override
    public void processFile(File file) {
        // Files larger than 100 MB or smaller than minSize are never bucketed, so they are never
        // reported as duplicates.
        if (file.isFile() && file.length() >= minSize
                && file.length() <= AppUtils.ByteSize.megabyte * 100L) {
            Entry entry = FileEntry.fromFile(file);
            List sameSize = filesBySize.get(entry.size);

            if (sameSize == null) {
                filesBySize.put(entry.size, sameSize = new ArrayList<>());
            } else {
                addBytes(entry.size);
                publishProgress();
            }

            sameSize.add(entry);
        }
    }
}
