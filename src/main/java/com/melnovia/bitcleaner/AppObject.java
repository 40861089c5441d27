/*
 * Sets up the app's shared state at startup. It creates a Room database, builds a tree of
 * preference items and stores their defaults, and reads screen metrics. It also loads storage
 * volumes, sets byte-size units, fills file-extension tables and schedules or cancels a background
 * scan. onCreate stores the instance in a static field before calling initSettings, because
 * initSettings uses AppObject.instance as its context. It then applies the night mode chosen in
 * preferences. A registered preference listener reacts to later changes of the dark-mode,
 * size-unit, reminder and interval items, and process lifecycle callbacks keep a static foreground
 * flag up to date.
 */
package com.melnovia.bitcleaner;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.work.WorkManager;

import app.util.Utils;
import app.analytics.AnalyticsTracker;
import app.prefs.PrefRegistry;
import app.prefs.item.PrefItem;
import app.prefs.item.GroupItem;
import app.prefs.item.CollapsibleGroup;
import app.prefs.item.SelectItem;
import app.prefs.item.SwitchItem;
import app.storage.AppUtils;
import app.storage.DocumentFiles;
import app.storage.ResourceUtils;
import app.storage.ScreenMetrics;
import app.storage.StorageVolumes;
import app.util.Pair;
import custom.prefs.ActionEntry;
import custom.prefs.MenuEntry;
import app.prefs.item.StringPref;
import custom.prefs.TextEntry;

import com.melnovia.bitcleaner.database.RoomDb;

import java.util.Arrays;
import java.util.Collections;

public class AppObject extends Application implements LifecycleObserver, androidx.work.Configuration.Provider {

    /**
     * Assigned in onCreate; initSettings and the preference listener read it, so it must be set
     * before initSettings runs.
     */
    public static AppObject instance;

    /**
     * False until the first process start; the lifecycle handlers at the end set it to true on
     * ON_START and back to false on ON_STOP.
     */
    public static boolean inForeground = false;

    /**
     * Static entry point that the preference listener uses when the dark-mode item (key 10200)
     * changes.
     */
    public static void refreshNightMode(AppObject app) {
        app.applyNightMode();
    }

    /**
     * True only when preferences are open, the item registry is non-empty and the database exists;
     * initSettings uses it to return early, so a second call does not add the item tree to
     * PrefRegistry.items again.
     */
    public boolean isDataLoaded() {
        return PrefRegistry.prefs != null && !PrefRegistry.items.isEmpty()
                && Utils.database != null;
    }

    /**
     * The steps run in a fixed order: the item tree must be in PrefRegistry.items before
     * writeMissingDefaults walks it, and preferences must be opened before readInt picks the size
     * unit and readBoolean decides on scan scheduling further down.
     */
    public void initSettings() {
        if (isDataLoaded()) return;

        // Built only while Utils.database is still null, so an instance already present is reused.
        if (Utils.database == null) {
            // Room database file "db_v2"; main-thread queries are allowed, so callers may query it
            // synchronously without a background thread.
            RoomDatabase.Builder<RoomDb> builder = Room.databaseBuilder(AppObject.instance, RoomDb.class, "db_v2");
            builder.allowMainThreadQueries();
            Utils.database = builder.build();
        }

        GroupItem.GroupState miniExpanded = GroupItem.GroupState.MINI_EXPANDED;
        GroupItem.GroupState collapsed = GroupItem.GroupState.COLLAPSED;

        // Five root slots, filled in order below: main section, tools section, two switch items
        // and the menu group.
        PrefItem[] topLevel = new PrefItem[5];

        // Main section
        GroupItem mainGroup = new GroupItem(-1, 0, miniExpanded);

        // Each item takes a numeric key, and groups also take an icon and an initial state; child
        // keys here share their group's leading digits, such as 10100 and 10200 under 10000.
        GroupItem appearanceGroup = new GroupItem(10000, R.drawable.ic_brush, collapsed);
        PrefItem<Boolean> adaptStatusBar = new SwitchItem(10100, true);
        adaptStatusBar.setTitleAndSummary(R.string.s_t_adapt_status_bar, R.string.s_d_adapt_status_bar);
        // A SelectItem takes its own key and the key of its default option, here 10203; each Pair
        // maps an option key to its label.
        SelectItem darkMode = new SelectItem(10200, 10203);
        darkMode.addOptions(new Pair[]{
                new Pair<>(10203, R.string.s_d_dark_sys),
                new Pair<>(10201, R.string.s_d_dark_yes),
                new Pair<>(10202, R.string.s_d_dark_no)});
        darkMode.withTitle(R.string.s_t_dark);
        appearanceGroup.addChildren(new PrefItem[]{adaptStatusBar, darkMode});
        appearanceGroup.setTitleAndSummary(R.string.s_t_appearance, 0);

        GroupItem generalGroup = new GroupItem(20000, R.drawable.ic_shape_outline, collapsed);
        PrefItem<String> storageAccess = new StringPref(20100, 0, collapsed);
        storageAccess.setTitleAndSummary(R.string.s_t_storage_access, R.string.s_d_storage_access);
        SelectItem sizeUnit = new SelectItem(20200, 20201);
        sizeUnit.addOptions(new Pair[]{
                new Pair<>(20201, R.string.s_d_size_legacy),
                new Pair<>(20202, R.string.s_d_size_si)});
        sizeUnit.withTitle(R.string.s_t_size_unit);

        GroupItem reminderGroup = new GroupItem(30000, R.drawable.ic_bell, miniExpanded);
        PrefItem<Boolean> reminder = new SwitchItem(30100, true);
        reminder.setTitleAndSummary(R.string.s_t_reminder, R.string.s_d_reminder);
        SelectItem minJunkSize = new SelectItem(30200, 30201);
        // These labels are formatted from AppUtils.ByteSize as it stands at this moment, before
        // the unit recalculation further down in this method.
        minJunkSize.addOptions(new Pair[]{
                new Pair<>(30201, Utils.formatSize(AppUtils.ByteSize.megabyte * 100L)),
                new Pair<>(30202, Utils.formatSize(AppUtils.ByteSize.megabyte * 500L)),
                new Pair<>(30203, Utils.formatSize(AppUtils.ByteSize.gigabyte))});
        minJunkSize.withTitle(R.string.s_t_min_junk_size);
        SelectItem interval = new SelectItem(30300, 30301);
        interval.addOptions(new Pair[]{
                new Pair<>(30301, R.string.s_d_daily),
                new Pair<>(30302, R.string.s_d_3d),
                new Pair<>(30303, R.string.s_d_week),
                new Pair<>(30304, R.string.s_d_15d)});
        interval.withTitle(R.string.s_t_interval);
        reminderGroup.addChildren(new PrefItem[]{reminder, minJunkSize, interval});
        reminderGroup.setTitleAndSummary(R.string.s_t_reminder, 0);

        // reminderGroup sits inside generalGroup next to storageAccess and sizeUnit, so this
        // branch is nested three groups deep under mainGroup.
        generalGroup.addChildren(new PrefItem[]{storageAccess, sizeUnit, reminderGroup});
        generalGroup.setTitleAndSummary(R.string.general, 0);

        mainGroup.addChildren(new PrefItem[]{appearanceGroup, generalGroup});
        mainGroup.setTitleAndSummary(R.string.main, 0);
        topLevel[0] = mainGroup;

        // Tools section
        GroupItem toolsGroup = new GroupItem(-1, 0, miniExpanded);

        GroupItem storageCleanerGroup = new GroupItem(50000, R.drawable.ic_micro_sd, collapsed);
        PrefItem<Boolean> storageScanSd = new SwitchItem(50201, true);
        storageScanSd.setTitleAndSummary(R.string.s_t_scan_sd, R.string.s_d_scan_sd);
        PrefItem<Boolean> definitionScan = new SwitchItem(50204, true);
        definitionScan.setTitleAndSummary(R.string.s_t_storage_definition_scan, R.string.s_d_storage_definition_scan);
        PrefItem<Boolean> scanLog = new SwitchItem(50205, true);
        scanLog.setTitleAndSummary(R.string.s_t_storage_scan_log, 0);
        PrefItem<Boolean> scanApk = new SwitchItem(50202, true);
        scanApk.setTitleAndSummary(R.string.s_t_storage_scan_apk, 0);
        PrefItem<Boolean> scanEmptyFolder = new SwitchItem(50203, false);
        scanEmptyFolder.setTitleAndSummary(R.string.s_t_storage_scan_empty_folder, 0);
        // Sort selectors here default to option 1001 and set notifyOnChange, which no other item
        // in this method sets.
        SelectItem storageSort = new SelectItem(50100, 1001);
        storageSort.addOptions(new Pair[]{
                new Pair<>(1001, R.string.s_d_sort_size_descend),
                new Pair<>(1002, R.string.s_d_sort_size_ascend),
                new Pair<>(1005, R.string.s_d_sort_alphabet_descend),
                new Pair<>(1006, R.string.s_d_sort_alphabet_ascend)});
        storageSort.withTitle(R.string.sort);
        storageSort.notifyOnChange = true;
        storageCleanerGroup.addChildren(new PrefItem[]{storageScanSd, definitionScan, scanLog, scanApk,
                scanEmptyFolder, storageSort});
        storageCleanerGroup.setTitleAndSummary(R.string.storage_cleaner, 0);

        GroupItem appCleanerGroup = new GroupItem(60000, R.drawable.ic_apps, collapsed);
        PrefItem<Boolean> scanSystemApps = new SwitchItem(60200, false);
        scanSystemApps.setTitleAndSummary(R.string.s_t_app_cleaner_scan_sys, R.string.s_d_app_cleaner_scan_sys);
        SelectItem appSort = new SelectItem(60100, 1001);
        appSort.addOptions(new Pair[]{
                new Pair<>(1001, R.string.s_d_sort_size_descend),
                new Pair<>(1002, R.string.s_d_sort_size_ascend),
                new Pair<>(1005, R.string.s_d_sort_alphabet_descend),
                new Pair<>(1006, R.string.s_d_sort_alphabet_ascend)});
        appSort.withTitle(R.string.sort);
        appSort.notifyOnChange = true;
        appCleanerGroup.addChildren(new PrefItem[]{scanSystemApps, appSort});
        appCleanerGroup.setTitleAndSummary(R.string.app_cleaner, 0);

        GroupItem duplicateGroup = new GroupItem(40000, R.drawable.ic_file_compare, collapsed);
        PrefItem<Boolean> duplicateScanSd = new SwitchItem(40100, true);
        duplicateScanSd.setTitleAndSummary(R.string.s_t_scan_sd, R.string.s_d_scan_sd);
        SelectItem duplicateSort = new SelectItem(40400, 1001);
        duplicateSort.addOptions(new Pair[]{
                new Pair<>(1001, R.string.s_d_sort_size_descend),
                new Pair<>(1002, R.string.s_d_sort_size_ascend),
                new Pair<>(1003, R.string.s_d_sort_single_size_descend),
                new Pair<>(1004, R.string.s_d_sort_single_size_ascend)});
        duplicateSort.withTitle(R.string.sort);
        duplicateSort.notifyOnChange = true;
        SelectItem minFileSize = new SelectItem(40200, 40203);
        // Options are listed from largest to smallest; the default 40203 is the 64-kilobyte label,
        // and 40201 is the "none" entry.
        minFileSize.addOptions(new Pair[]{
                new Pair<>(40204, Utils.formatSize(AppUtils.ByteSize.kilobyte * 128L)),
                new Pair<>(40203, Utils.formatSize(AppUtils.ByteSize.kilobyte * 64L)),
                new Pair<>(40202, Utils.formatSize(AppUtils.ByteSize.kilobyte * 32L)),
                new Pair<>(40201, R.string.s_d_min_file_size_none)});
        minFileSize.withTitle(R.string.s_t_min_file_size);

        // Unlike the other groups, this one gets its title, summary and detail as strings resolved
        // at once, not as resource ids passed to setTitleAndSummary.
        CollapsibleGroup autoSelection = new CollapsibleGroup(40300, 0);
        String autoSelectionTitle = ResourceUtils.getString(R.string.auto_selection);
        String autoSelectionDesc = ResourceUtils.getString(R.string.s_d_auto_selection);
        autoSelection.detail = ResourceUtils.getString(R.string.s_d_auto_selection_detail);
        autoSelection.title = autoSelectionTitle;
        autoSelection.summary = autoSelectionDesc;
        SelectItem timeRule = new SelectItem(40310, 40312);
        timeRule.addOptions(new Pair[]{
                new Pair<>(40312, R.string.s_d_time_older),
                new Pair<>(40311, R.string.s_d_time_newer)});
        timeRule.withTitle(R.string.s_t_time);
        SelectItem pathRule = new SelectItem(40320, 40322);
        pathRule.addOptions(new Pair[]{
                new Pair<>(40322, R.string.s_d_path_less_nested),
                new Pair<>(40321, R.string.s_d_path_more_nested)});
        pathRule.withTitle(R.string.s_t_path);
        SelectItem storageTypeRule = new SelectItem(40330, 40331);
        storageTypeRule.addOptions(new Pair[]{
                new Pair<>(40331, R.string.s_d_internal_storage),
                new Pair<>(40332, R.string.s_d_storage_sd)});
        storageTypeRule.withTitle(R.string.s_t_storage_type);
        autoSelection.addChildren(new PrefItem[]{timeRule, pathRule, storageTypeRule});

        duplicateGroup.addChildren(new PrefItem[]{duplicateScanSd, duplicateSort, minFileSize, autoSelection});
        duplicateGroup.setTitleAndSummary(R.string.duplicate_cleaner, 0);

        toolsGroup.addChildren(new PrefItem[]{storageCleanerGroup, appCleanerGroup, duplicateGroup});
        toolsGroup.setTitleAndSummary(R.string.tools, 0);
        topLevel[1] = toolsGroup;

        topLevel[2] = new SwitchItem(102, true, 3);
        topLevel[3] = new SwitchItem(102, true, 3);

        GroupItem menuGroup = new GroupItem(200, R.drawable.ic_menu, collapsed);
        menuGroup.depth = 1;
        PrefItem[] menuItems = new PrefItem[6];
        menuItems[0] = new SwitchItem(201, false);
        menuItems[1] = new MenuEntry(202);
        menuItems[2] = new ActionEntry(206);
        menuItems[3] = new SwitchItem(203, false);
        menuItems[4] = new SwitchItem(204, false);
        PrefItem textEntry = new TextEntry(205);
        textEntry.title = "notif";
        textEntry.summary = "test";
        menuItems[5] = textEntry;
        menuGroup.addChildren(menuItems);
        topLevel[4] = menuGroup;

        // Only the five roots are added; nested items are reached through their groups' children.
        PrefRegistry.items.addAll(Arrays.asList(topLevel));

        // Private "main" preferences file. The defaults are written through one editor, and
        // apply() updates this SharedPreferences object in memory at once while writing to disk in
        // the background, so reads made later in this method already see them.
        PrefRegistry.prefs = AppObject.instance.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = PrefRegistry.prefs.edit();
        PrefRegistry.writeMissingDefaults(PrefRegistry.items, editor);
        editor.apply();

        // Orientation comes from the app's configuration and the metrics from system resources.
        // longSide takes the height in portrait or undefined orientation and the width otherwise;
        // for example, a 1080 x 2400 portrait display gives 2400.
        ScreenMetrics.orientation = AppObject.instance.getResources().getConfiguration().orientation;
        DisplayMetrics metrics = ScreenMetrics.displayMetrics = Resources.getSystem().getDisplayMetrics();
        int longSide;
        if (ScreenMetrics.orientation == Configuration.ORIENTATION_PORTRAIT
                || ScreenMetrics.orientation == Configuration.ORIENTATION_UNDEFINED) {
            longSide = metrics.heightPixels;
        } else {
            longSide = metrics.widthPixels;
        }

        Context context = AppObject.instance;
        // getIdentifier returns 0 when the platform has no resource of that name, so each lookup
        // is guarded by the > 0 check.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            int statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        boolean hasNav = false;
        // The navigation bar height is read only when both the dimension exists and the platform
        // boolean config_showNavigationBar is present and true.
        resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            Resources resources = AppObject.instance.getResources();
            int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
            if (id > 0) {
                hasNav = resources.getBoolean(id);
            }
            if (hasNav) {
                int navBarHeight = context.getResources().getDimensionPixelSize(resourceId);
            }
        }

        // The new StorageVolumes becomes the shared instance, refreshes its volume list, and then
        // passes the current volumes to each listener registered on it.
        StorageVolumes volumes = StorageVolumes.instance = new StorageVolumes();
        volumes.refreshVolumes();
        for (StorageVolumes.VolumeListener listener : volumes.listeners) {
            listener.onVolumesChanged(volumes.volumes);
        }

        // Option 20202 selects 1000 and anything else 1024. Each larger unit is kilobyte times the
        // one before; with 1000 that gives megabyte 1,000,000 and gigabyte 1,000,000,000.
        if (PrefRegistry.readInt(20200, 20202) == 20202) {
            AppUtils.ByteSize.kilobyte = 1000;
        } else {
            AppUtils.ByteSize.kilobyte = 1024;
        }
        AppUtils.ByteSize.megabyte = AppUtils.ByteSize.kilobyte * AppUtils.ByteSize.kilobyte;
        AppUtils.ByteSize.gigabyte = AppUtils.ByteSize.kilobyte * AppUtils.ByteSize.megabyte;
        AppUtils.ByteSize.terabyte = AppUtils.ByteSize.kilobyte * AppUtils.ByteSize.gigabyte;

        DocumentFiles.FileType archive = DocumentFiles.FileType.Archive;
        DocumentFiles.FileType document = DocumentFiles.FileType.Document;
        DocumentFiles.FileType image = DocumentFiles.FileType.Image;
        DocumentFiles.FileType video = DocumentFiles.FileType.Video;
        DocumentFiles.FileType audio = DocumentFiles.FileType.Audio;
        // Filled only when empty, so a repeated call keeps the existing entries; each file
        // category maps to its list of extensions.
        if (DocumentFiles.fileTypes.isEmpty()) {
            DocumentFiles.fileTypes.put(audio, Arrays.asList(
                    ".aac", ".cda", ".mid", ".midi", ".mp3", ".mpa", ".ogg", ".wav", ".wma", ".wpl"
            ));
            DocumentFiles.fileTypes.put(video, Arrays.asList(
                    ".3g2", ".3gp", ".avi", ".flv", ".h264", ".m4v", ".mkv", ".mov", ".mp4", ".mpg", ".mpeg", ".rm", ".swf", ".vob", ".wmv"
            ));
            DocumentFiles.fileTypes.put(image, Arrays.asList(
                    ".bmp", ".gif", ".jpg", ".jpeg", ".png", ".tif", ".tiff", ".webp"
            ));
            DocumentFiles.fileTypes.put(document, Arrays.asList(
                    ".doc", ".docx", ".odt", ".pdf", ".rtf", ".tex", ".txt", ".wks", ".wps", ".wpd", ".html", ".htm", ".ppt", ".pptx"
            ));
            DocumentFiles.fileTypes.put(archive, Arrays.asList(
                    ".7z", ".arj", ".deb", ".pkg", ".rar", ".rpm", ".tar.gz", ".z", ".zip", ".zipx"
            ));
        }
        // Keys are extension lists mapped to icon drawables. The category keys are the very lists
        // stored in fileTypes just above, so that map has to be filled first.
        if (DocumentFiles.extensionTypes.isEmpty()) {
            DocumentFiles.extensionTypes.put(Arrays.asList(".doc", ".docx"), R.drawable.ic_file_color_word);
            DocumentFiles.extensionTypes.put(Arrays.asList(".pptx", ".ppt"), R.drawable.ic_file_color_powerpoint);
            DocumentFiles.extensionTypes.put(Arrays.asList(".xlsx", ".xls"), R.drawable.ic_file_color_excel);
            DocumentFiles.extensionTypes.put(Collections.singletonList(".pdf"), R.drawable.ic_file_color_pdf);
            DocumentFiles.extensionTypes.put(DocumentFiles.fileTypes.get(image), R.drawable.ic_file_color_image);
            DocumentFiles.extensionTypes.put(DocumentFiles.fileTypes.get(document), R.drawable.ic_file_color_document);
            DocumentFiles.extensionTypes.put(DocumentFiles.fileTypes.get(audio), R.drawable.ic_file_color_music);
            DocumentFiles.extensionTypes.put(DocumentFiles.fileTypes.get(video), R.drawable.ic_file_color_video);
            DocumentFiles.extensionTypes.put(DocumentFiles.fileTypes.get(archive), R.drawable.ic_file_color_archive);
        }

        // Reacts by key: 10200 reapplies night mode, and 20200 shows a restart toast because the
        // byte units are computed only in initSettings. 30100 schedules or cancels the unique
        // "bc_scan" work to match the switch, and 30300 cancels that work and schedules it again
        // if the reminder is on.
        PrefRegistry.PrefListener settingsListener = new PrefRegistry.PrefListener() {
            @Override
            public void onChanged(int key) {
                if (key == 10200) {
                    refreshNightMode(AppObject.this);
                } else if (key == 20200) {
                    // The toast uses AppUtils.currentActivity as its context.
                    Toast.makeText(AppUtils.currentActivity, R.string.restart_for_change, Toast.LENGTH_LONG).show();
                } else if (key == 30100) {
                    if (PrefRegistry.readBoolean(30100, false)) {
                        AppUtils.scheduleScan();
                    } else {
                        WorkManager.getInstance(AppObject.instance).cancelUniqueWork("bc_scan");
                    }
                } else if (key == 30300) {
                    // Cancelling first removes the work already queued under "bc_scan" before
                    // scheduleScan enqueues work for the new interval.
                    WorkManager.getInstance(instance).cancelUniqueWork("bc_scan");
                    if (PrefRegistry.readBoolean(30100, true)) {
                        AppUtils.scheduleScan();
                    }
                }
            }
        };
        PrefRegistry.listeners.add(settingsListener);

        // At startup the scan is scheduled when the reminder switch is on; otherwise any pending
        // "bc_scan" work is cancelled.
        if (PrefRegistry.readBoolean(30100, true)) {
            AppUtils.scheduleScan();
        } else {
            WorkManager.getInstance(instance).cancelUniqueWork("bc_scan");
        }
    }

    /**
     * Maps the dark-mode item to AppCompat: 10203 follows the system, 10201 forces night, and any
     * other stored value turns night off. setDefaultNightMode applies process-wide to AppCompat
     * activities.
     */
    public final void applyNightMode() {
        int dark = PrefRegistry.readInt(10200, 10202);
        if (dark == 10203) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        } else if (dark == 10201) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before initSettings, which takes its context and preferences from
        // AppObject.instance.
        AppObject.instance = this;
        AnalyticsTracker.instance = new AnalyticsTracker();
        // Once registered, process-level ON_START and ON_STOP reach the annotated handlers below.
        // ProcessLifecycleOwner sends ON_STOP only after a short delay once the last activity
        // stops.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        initSettings();

        // Runs after initSettings, because the dark-mode value is read from the preferences opened
        // there.
        applyNightMode();
    }

    /**
     * WorkManager initialises itself on demand from this configuration, so no content provider has
     * to start it.
     */
    @Override
    public androidx.work.Configuration getWorkManagerConfiguration() {
        return new androidx.work.Configuration.Builder().build();
    }

    /**
     * Runs when the whole app process moves to the background, not when a single activity stops.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        inForeground = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        inForeground = true;
    }
}
