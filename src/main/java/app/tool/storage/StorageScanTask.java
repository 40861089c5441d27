/*
 * Walks the accessible storage volumes and files what it finds into six groups: log, temp, APK,
 * cache, empty folders and a "Dummy" group for paths reloaded from the cache. shouldDescend
 * handles each directory and processFile each file, and both record matches through addItem, which
 * also adds each entry's size to the scan's byte count. In CachedQuick mode doInBackground first
 * refills the groups from the saved path list; the disk walk runs only if every group is still
 * empty. It then sorts and totals every group and saves a SaveState, to the database in quick mode
 * and to a file otherwise.
 */
package app.tool.storage;

import app.util.Utils;
import app.tool.ToolScreen;
import app.cleaner.compare.NameComparator;
import app.cleaner.compare.SizeComparator;
import app.cleaner.entry.Entry;
import app.cleaner.entry.FileEntry;
import app.cleaner.entry.GroupEntry;
import app.cleaner.state.SaveState;
import app.cleaner.task.FileScanTask;
import app.cleaner.task.ScanTask;
import app.data.cache.CacheDao;
import app.data.cache.CacheEntry;
import app.prefs.PrefRegistry;
import app.storage.DocumentFiles;
import app.storage.ResourceUtils;
import app.storage.StorageVolumes;

import com.melnovia.bitcleaner.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StorageScanTask extends FileScanTask {

    /**
     * Holds the six groups in a fixed order. StorageToolPage may swap in a previous result's list,
     * which is what lets a rescan skip the disk walk.
     */
    public List<GroupEntry> groups = new ArrayList<>();
    /**
     * Sum of the sizes of checked entries only, built in doInBackground. CleanTask later starts
     * its pending count from this value.
     */
    public long totalBytes = 0;
    public boolean scanApks, scanTempFiles, collectEmptyFolders;
    public GroupEntry logGroup, tempGroup, apkGroup, cacheGroup, emptyGroup, dummyGroup;

    public StorageScanTask(ToolScreen plugin) {
        super(plugin);
        // Options are read once, here, so a preference change affects only scans created after it.
        scanApks = PrefRegistry.readBoolean(50202, true);
        collectEmptyFolders = PrefRegistry.readBoolean(50203, false);
        PrefRegistry.readBoolean(50204, true);
        scanTempFiles = PrefRegistry.readBoolean(50205, true);
        logGroup = new GroupEntry(ResourceUtils.getString(R.string.log_file));
        tempGroup = new GroupEntry(ResourceUtils.getString(R.string.temp_file));
        apkGroup = new GroupEntry(ResourceUtils.getString(R.string.apk_file));
        cacheGroup = new GroupEntry(ResourceUtils.getString(R.string.cache_file));
        emptyGroup = new GroupEntry(ResourceUtils.getString(R.string.empty_folder));
        dummyGroup = new GroupEntry("Dummy");
        groups.add(logGroup);
        groups.add(tempGroup);
        groups.add(apkGroup);
        groups.add(cacheGroup);
        groups.add(emptyGroup);
        groups.add(dummyGroup);
        sampleRatio = 0.6f;
    }

    @Override
    public boolean shouldDescend(File file) {
        File[] files = file.listFiles();
        result.name = file.getAbsolutePath();
        publishProgress();
        // listFiles returns null when the path cannot be listed, so unreadable and empty
        // directories are treated alike. They are never descended into, and they are recorded only
        // when empty folders are collected.
        if (files == null || files.length == 0) {
            if (collectEmptyFolders) {
                addItem(file, ScanFileType.EmptyFolder, true);
            }
            return false;
        }

        if (scanTempFiles) {
            // Folder names must match exactly, with or without a leading dot and case-sensitively.
            // For example ".log" and "log" go to the log group but "Logs" does not. A matched
            // folder is added whole as one checked entry and is not walked.
            String[] strs = {"cache", "log", "temp"};
            for (String str : strs) {
                if (str.equals(file.getName()) || ("." + str).equals(file.getName())) {
                    if (str.equals("cache")) {
                        addItem(file, ScanFileType.CacheFile, true);
                    } else if (str.equals("log")) {
                        addItem(file, ScanFileType.LogFile, true);
                    } else {
                        addItem(file, ScanFileType.TempFile, true);
                    }
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public Object doInBackground(Object[] params) {
        if (mode == ToolScreen.CleanMode.CachedQuick) {
            CacheDao cacheDao = (CacheDao) Utils.database.cache();
            int taskId = cleaner.taskId;
            CacheEntry cached = cacheDao.loadEntry(taskId);
            // Each cached path that still exists goes back in as a checked Dummy entry. A missing
            // entry or a size of 0 leaves the groups empty, so the full walk below runs.
            if (cached != null && cached.size > 0) {
                startTime = cached.time;
                for (String path : cached.items) {
                    File file = new File(path);
                    if (file.exists()) {
                        addItem(file, ScanFileType.Dummy, true);
                    }
                }
                result.size = cached.size;
            }
        }

        // Any group with children, whether from the cache or from groups handed in by
        // StorageToolPage, skips the walk. The existing entries are then only re-sorted and
        // re-totalled.
        boolean needScan = true;
        for (GroupEntry group : groups) {
            if (group.children.size() > 0) {
                needScan = false;
                break;
            }
        }

        if (needScan) {
            result.size = 0;
            startTime = System.currentTimeMillis();
            for (StorageVolumes.Volume volume : StorageVolumes.instance.volumes) {
                // The primary volume is always scanned. Other volumes are scanned only when the
                // preference keyed 50201 is true, and only if they are accessible.
                if ((volume.primary || PrefRegistry.readBoolean(50201, false)) && volume.isAccessible()) {
                    scanDirectory(volume.rootFile);
                }
            }
        }
        if (isCancelled()) {
            return null;
        }

        result.name = ResourceUtils.getString(R.string.processing);
        publishProgress();
        Comparator comparator;
        // Codes 1001 and any unknown value, including the default -1, use SizeComparator(-1).
        // Codes 1002, 1005 and 1006 pick the other three comparators.
        switch (PrefRegistry.readInt(50100, -1)) {
            case 1001:
            default:
                comparator = new SizeComparator(-1);
                break;
            case 1002:
                comparator = new SizeComparator(1);
                break;
            case 1005:
                comparator = new NameComparator(-1);
                break;
            case 1006:
                comparator = new NameComparator(1);
                break;
        }

        // For example, a group holding a checked 3 MB file and an unchecked 2 MB file gets a size
        // of 5 MB, but only 3 MB is added to totalBytes.
        for (GroupEntry group : groups) {
            Collections.sort(group.children, comparator);
            long size = 0;
            for (Entry entry : group.children) {
                size += entry.getSize();
                if (entry.checked) {
                    totalBytes += entry.getSize();
                }
            }
            group.size = size;
        }
        // This runs after every group.size has been set in the loop above, so the groups
        // themselves are ordered with the same comparator as their children.
        Collections.sort(groups, comparator);
        SaveState saveState = new SaveState(cleaner);
        saveState.saved = startTime;
        saveState.pendingItems = (List) groups;
        saveState.totalSize = totalBytes;
        saveState.size = result.size;
        // Quick mode also stores a sample of the entries for the quick-scan card and marks the
        // state dirty before writing it to the database.
        if (isQuickMode()) {
            saveState.cachedItems = ScanTask.sampleItems((List) groups);
            saveState.dirty = isQuickMode();
            saveState.saveToDatabase();
        } else {
            SaveState.saveToFile(saveState);
        }
        return saveState;
    }

    @Override
    public void processFile(File file) {
        Entry entry;
        // The extension is compared with its leading dot, as in ".apk".
        String ext = DocumentFiles.getExtension(file.getName());
        if (".apk".equals(ext)) {
            if (scanApks) {
                // APKs start unchecked. They become checked only when their version code reads as
                // -1 or the installed version is at least as new. For example, an APK with version
                // 5 and installed version 7 is checked, while version 7 over installed version 5
                // stays unchecked.
                entry = addItem(file, ScanFileType.ApkFile, false);
            } else {
                return;
            }
            DocumentFiles.ApkInfo apkInfo = DocumentFiles.readApkInfo(file.getAbsolutePath());
            if (apkInfo.versionCode == -1) {
                entry.checked = true;
                return;
            }
            if (apkInfo.installedVersionCode >= apkInfo.versionCode) {
                entry.checked = true;
                return;
            }

        } else if (scanTempFiles) {
            // These files are checked by default. A file with any other extension is not recorded
            // at all.
            if (".xlog".equals(ext) || ".log".equals(ext)) {
                addItem(file, ScanFileType.LogFile, true);
                return;
            }
            if (".tmp".equals(ext) || ".temp".equals(ext)) {
                addItem(file, ScanFileType.TempFile, true);
                return;
            }
        }
    }

    /**
     * Returns null and records nothing when the file no longer exists. Otherwise the entry counts
     * toward the progress bytes whether or not it is checked.
     */
    public final FileEntry addItem(File file, ScanFileType type, boolean checked) {
        if (!file.exists()) {
            return null;
        }
        GroupEntry group;
        switch (type) {
            case LogFile:
                group = logGroup;
                break;
            case TempFile:
                group = tempGroup;
                break;
            case ApkFile:
                group = apkGroup;
                break;
            case CacheFile:
                group = cacheGroup;
                break;
            case EmptyFolder:
                group = emptyGroup;
                break;
            case Dummy:
            // Dummy and any unlisted type both land in dummyGroup.
            default:
                group = dummyGroup;
                break;
        }
        FileEntry entry = FileEntry.fromFile(file);
        entry.checked = checked;
        addBytes(entry.size);
        group.children.add(entry);
        return entry;
    }

    public enum ScanFileType {
        LogFile,
        TempFile,
        ApkFile,
        CacheFile,
        EmptyFolder,
        Dummy,
    }

}
