/*
 * Robolectric tests of the app cleaner, tool 10003. They fake installed packages with storage and
 * usage stats through system service shadows, set the usage-stats app op, open ToolActivity and
 * drive it with clicks, dialogs and activity results. Screens are told apart by the current
 * fragment's tag. Results are read back as one-line texts, either from the result list or from a
 * scan run directly on the test thread. setUp adds the storage volume the stats are filed under.
 */
package com.melnovia.bitcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.cleaner.entry.Entry;
import app.cleaner.entry.GroupEntry;
import app.cleaner.state.SaveState;
import app.cleaner.task.apps.AppCleanerTool;
import app.cleaner.task.apps.UsageStatsTask;
import app.prefs.PrefRegistry;
import app.result.CompleteFragment;
import app.result.LoadingFragment;
import app.result.item.CheckItem;
import app.result.item.GroupItem;
import app.result.item.HeaderItem;
import app.tool.ToolRegistry;

import app.util.Utils;

import com.melnovia.bitcleaner.tool.ToolActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;

/** The app cleaner: usage access, apps grouped by last use, app info, sorting, the uninstall queue. */
@RunWith(RobolectricTestRunner.class)
public class AppCleanerTest {
    /**
     * Milliseconds in a day, and bytes in a mebibyte: 1 << 20 = 1048576.
     */
    static final long DAY = 86400000L, MB = 1 << 20;
    /**
     * Taken when the test instance is made, so offsets such as now - 40 * DAY are fixed before
     * install runs.
     */
    final long now = System.currentTimeMillis();

    @Before
    public void setUp() {
        // one volume without UUID (the default one) for the per-package storage stats
        shadowOf(app().getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("primary",
                new File("/tmp"), "Internal", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).setFsUuid(null).build());
    }

    @After
    public void tearDown() {
        // Runs after every test, including failed ones.
        TestSupport.reset();
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** An installed app labelled "App pkg", last used at lastUsed (0: never), with app and data bytes. */
    static void install(String pkg, long lastUsed, long code, long data, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "2.5";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = "App " + pkg;
        info.applicationInfo.flags = flags;
        // The test's own package is not installed here, yet it still gets storage and usage stats
        // below, so the scan has a record for it that it must leave out.
        if (!pkg.equals(app().getPackageName())) shadowOf(app().getPackageManager()).installPackage(info);
        StorageStats stats = new StorageStats();
        stats.codeBytes = code;
        stats.dataBytes = data;
        stats.cacheBytes = data / 2; // the data bytes include the cache
        shadowOf(app().getSystemService(StorageStatsManager.class)).addStorageStats(
                StorageManager.UUID_DEFAULT, pkg, Process.myUserHandle(), stats);
        // The usage window spans the day before now, and only lastUsed differs between apps.
        long now = System.currentTimeMillis();
        shadowOf(app().getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_YEARLY, UsageStatsBuilder
                .newBuilder().setPackageName(pkg).setFirstTimeStamp(now - DAY).setLastTimeStamp(now).setLastTimeUsed(lastUsed).build());
    }

    static void usageAccess(int mode) {
        // MODE_IGNORED refuses usage access and MODE_ALLOWED grants it, for this process's uid and
        // package.
        shadowOf(app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app().getPackageName(), mode);
    }

    static ToolActivity open(String scan) {
        // A null scan extra leaves the tool at its start screen, while "rand2" starts the scan
        // path at once, first asking for usage access when it is refused.
        Intent intent = new Intent(app(), ToolActivity.class).putExtra("tid", 10003).putExtra("scan", scan);
        ToolActivity activity = Robolectric.buildActivity(ToolActivity.class, intent).setup().get();
        // Waits until a fragment is attached, so callers can read currentFragment.
        TestSupport.waitFor(() -> activity.currentFragment != null);
        return activity;
    }

    static void waitForScreen(ToolActivity activity, String tag) {
        // Polls until the current fragment carries the tag; the tags are plain strings compared as
        // they stand.
        TestSupport.waitFor(() -> tag.equals(activity.currentFragment.getTag()));
    }

    /** The result list as "group: app app* | ...", * marking checked apps. */
    static String groups(ToolActivity activity) {
        StringBuilder text = new StringBuilder();
        // Header items are skipped, and only GroupItem rows and their CheckItem children are
        // written, e.g. "Never used: App a.never* | ".
        for (Object item : ((AppCleanerTool.AppListController) activity.session).listItems) {
            if (!(item instanceof GroupItem)) continue;
            text.append(((GroupItem) item).title).append(":");
            for (Object child : ((GroupItem) item).children)
                text.append(" ").append(((CheckItem) child).title).append(((CheckItem) child).checked ? "*" : "");
            text.append(" | ");
        }
        return text.toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** "group: app | ... header total / selected total" from a scan run on this thread. */
    static String scan() {
        // Calls doInBackground directly, so the scan runs to completion on this thread without the
        // activity.
        SaveState state = (SaveState) new UsageStatsTask(ToolRegistry.INSTANCE.findTool(10003)).doInBackground(new Object[0]);
        StringBuilder text = new StringBuilder();
        for (Entry group : state.pendingItems)
            for (Entry app : ((GroupEntry) group).children)
                text.append(group.name).append(": ").append(app.name).append(app.checked ? "*" : "").append(" | ");
        return text.append(Utils.formatSize(state.size)).append(" / ").append(Utils.formatSize(state.totalSize)).toString();
    }

    @Test
    public void groupsAppsByLastUseThenUninstallsTheCheckedOnes() {
        // 3 MB never used, 2 MB unused for 40 days and 1 MB used a day ago: three groups, the
        // first two checked.
        install("a.never", 0, 3 * MB, 0, 0);
        install("b.month", now - 40 * DAY, MB, MB, 0);
        install("c.recent", now - DAY, MB, 0, 0);
        ToolActivity activity = open(null);
        // The start screen's button begins the scan, and "rand4" is the screen that then holds the
        // list.
        activity.currentFragment.getView().findViewById(R.id.btn).performClick();
        waitForScreen(activity, "rand4");

        assertEquals("Never used: App a.never* | Not used in the last 30 days: App b.month* | "
                + "Recently used: App c.recent | ", groups(activity));
        AppCleanerTool.AppListController session = (AppCleanerTool.AppListController) activity.session;
        // The 5 MB counts the checked apps only: a.never's 3 MB plus b.month's 1 MB of code and 1
        // MB of data; c.recent is unchecked.
        assertEquals(Utils.formatSize(5 * MB), ((HeaderItem) session.listItems.get(0)).title);
        assertEquals(Utils.formatSize(5 * MB), activity.actionButton.getText().toString());

        // long press: the app info dialog, whose button opens the app's settings page
        GroupItem neverUsed = (GroupItem) session.listItems.get(1);
        // The group is expanded first, so its child row gets a view holder to click.
        neverUsed.holder.itemView.performClick();
        CheckItem row = (CheckItem) neverUsed.children.get(0);
        TestSupport.waitFor(() -> row.holder != null);
        row.holder.itemView.performLongClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(text(info, R.id.body).contains("App a.never\nVersion\n2.5\n"));
        info.findViewById(R.id.btn_true).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:a.never", details.getDataString());

        // delete: confirm, then the system uninstaller for each checked app in turn
        activity.actionButton.performClick();
        // Confirming the delete dialog leads to the "rand3" screen and the first uninstall
        // request.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_true).performClick();
        waitForScreen(activity, "rand3");
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult first = shadow.getNextStartedActivityForResult();
        // The first uninstall uses request code 1 and targets the first checked app.
        assertEquals(1, first.requestCode);
        assertEquals("package:a.never", first.intent.getDataString());
        // RESULT_OK reports a.never as removed before the next uninstall is read.
        shadow.receiveResult(first.intent, Activity.RESULT_OK, null);
        LoadingFragment progress = (LoadingFragment) activity.currentFragment;
        // The headline reads 2 MB, the 5 MB checked total less a.never's 3 MB.
        assertEquals(Utils.formatSize(2 * MB), progress.headlineView.getText().toString());
        assertEquals("App a.never", progress.subtitleView.getText().toString());
        ShadowActivity.IntentForResult second = shadow.getNextStartedActivityForResult();
        assertEquals("package:b.month", second.intent.getDataString());
        // RESULT_CANCELED leaves b.month uncounted, so the totals cover a.never alone.
        shadow.receiveResult(second.intent, Activity.RESULT_CANCELED, null);

        waitForScreen(activity, "rand6");
        CompleteFragment done = (CompleteFragment) activity.currentFragment;
        // The cleared text shows 3 MB and one deleted item, all from a.never.
        assertEquals(activity.getString(R.string.cleared, Utils.formatSize(3 * MB)), done.headline);
        assertEquals(activity.getString(R.string.items_deleted, 1), done.body);
    }

    @Test
    public void scanLeavesOutThisAppEmptyAppsAndSystemAppsUnlessAllowed() {
        // The app itself, an app with no bytes, one unused for 10 days, and two system-flagged
        // apps unused for 40 days.
        install(app().getPackageName(), 0, MB, 0, 0);
        install("empty", 0, 0, 0, 0);
        install("week", now - 10 * DAY, MB, 0, 0);
        install("system", now - 40 * DAY, 2 * MB, 0, ApplicationInfo.FLAG_SYSTEM);
        install("updated.system", now - 40 * DAY, 4 * MB, 0, ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
        // By default only week is listed, in the 7-day group and unchecked, so both totals are 0
        // B; the app's own package, the empty app and both system apps are left out.
        assertEquals("Not used in the last 7 days: App week | 0 B / 0 B", scan());

        // with system apps on they are listed and checked, yet left out of the header's total
        PrefRegistry.prefs.edit().putBoolean("60200", true).putInt("60100", 1002).apply();
        // SharedPreferences apply updates memory at once, so this scan sees the two writes above.
        // 6 MB is the two system apps' 2 MB and 4 MB, while week's 1 MB is counted in neither
        // total. 60100 set to 1002 is the same value the sort test reads after its choice.
        assertEquals("Not used in the last 30 days: App system* | Not used in the last 30 days: App updated.system* | "
                + "Not used in the last 7 days: App week | 0 B / " + Utils.formatSize(6 * MB), scan());
    }

    @Test
    public void usageAccessRefusedInTheDialogOrInSettingsShowsNoPermission() {
        usageAccess(AppOpsManager.MODE_IGNORED);
        // isEnabled is false while usage access is refused.
        assertFalse(ToolRegistry.INSTANCE.findTool(10003).isEnabled());
        ToolActivity activity = open("rand2");

        Dialog rationale = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.perm_usage_stats), text(rationale, R.id.dia_title));
        assertEquals(activity.getString(R.string.perm_desc_usage_stats), text(rationale, R.id.body));
        // Declining the rationale leads to the "rand5" screen.
        rationale.findViewById(R.id.btn_false).performClick();
        waitForScreen(activity, "rand5");

        // retry, go to the settings screen and come back without granting
        activity.currentFragment.getView().findViewById(R.id.btn).performClick();
        // That screen's button brings back "rand2" and its dialog.
        waitForScreen(activity, "rand2");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_true).performClick();
        // The positive button opens usage access settings for a result.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.intent.getAction());
        // Coming back canceled with access still refused returns to "rand5".
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        waitForScreen(activity, "rand5");
    }

    @Test
    public void usageAccessGrantedInSettingsBringsTheAppBackAndScans() {
        install("a.never", 0, MB, 0, 0);
        usageAccess(AppOpsManager.MODE_IGNORED);
        ToolActivity activity = open("rand2");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_true).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        // Takes the settings intent off the plain started-activity queue as well, so the next read
        // returns what follows the grant.
        shadow.getNextStartedActivity();

        // Granting the op while settings is open is followed by ToolActivity being started with
        // REORDER_TO_FRONT, as the next asserts check.
        usageAccess(AppOpsManager.MODE_ALLOWED);
        Intent front = shadow.getNextStartedActivity();
        assertEquals(ToolActivity.class.getName(), front.getComponent().getClassName());
        assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        // Even a canceled result then goes on to the scan, because access is now allowed.
        shadow.receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        waitForScreen(activity, "rand4");
        // a.never was never used, so it is listed and checked.
        assertEquals("Never used: App a.never* | ", groups(activity));
    }

    @Test
    public void sortChoiceRescansTheOpenListAndKeepsTheSelection() {
        install("big", 0, 3 * MB, 0, 0);
        install("small", 0, 2 * MB, 0, 0);
        // No usage refusal is set here, so "rand2" reaches the list screen directly.
        ToolActivity activity = open("rand2");
        waitForScreen(activity, "rand4");
        // The 3 MB app comes before the 2 MB app in the first order.
        assertEquals("Never used: App big* App small* | ", groups(activity));

        // The toolbar's more button opens a popup, and its first entry opens the dialog with the
        // choices.
        activity.findViewById(R.id.tb_btn_more).performClick();
        ((ViewGroup) activity.toolbar.morePopup.popup.getContentView()).getChildAt(0).performClick();
        // The choices are the last child of the dialog's contents, a RadioGroup, and its second
        // option is picked.
        ViewGroup contents = ShadowDialog.getLatestDialog().findViewById(R.id.dia_contents);
        ((RadioGroup) contents.getChildAt(contents.getChildCount() - 1)).getChildAt(1).performClick();
        // The rescan runs asynchronously, so the test polls until the order flips to small before
        // big.
        TestSupport.waitFor(() -> groups(activity).equals("Never used: App small* App big* | "));
        // The choice is stored as 1002 under key 60100, the same key the scan test writes as the
        // string "60100".
        assertEquals(1002, PrefRegistry.readInt(60100, 0));
        // the delete button's selected size survives the rescan
        assertEquals(5 * MB, activity.session.result.totalSize);
    }
}
