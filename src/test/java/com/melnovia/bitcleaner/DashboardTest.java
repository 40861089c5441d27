/*
 * Robolectric tests of the dashboard. They write junk files, start DashboardActivity and wait for
 * its scan to finish, then check the quick scan cards, the header's scan state and texts, pull to
 * refresh, the permission rationale, the welcome dialog and the navigation drawer. Helpers read
 * the fragment's adapter items and collect TextView texts by id. frames advances the main looper
 * while drawing, so the drawer can finish opening. TestSupport.reset runs after each test.
 */
package com.melnovia.bitcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.card.DashboardHeaderAdapter;
import app.card.DashboardHeaderAdapter.ScanState;
import app.card.QuickScanItem;
import app.pages.item.PageItem;
import app.prefs.PrefRegistry;
import app.storage.StorageVolumes;

import app.util.Utils;

import com.google.android.material.navigation.NavigationView;
import com.melnovia.bitcleaner.about.AboutActivity;
import com.melnovia.bitcleaner.dashboard.DashboardActivity;
import com.melnovia.bitcleaner.dashboard.DashboardActivity.DashboardFragment;
import com.melnovia.bitcleaner.settings.SettingsActivity;
import com.melnovia.bitcleaner.tool.ToolActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The dashboard and its drawer: quick scan cards, header states, pull to refresh,
 * the welcome dialog and the drawer's items.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    static DashboardActivity scanned() {
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Polls until isScanning is false, so the cards and the header reflect a finished scan.
        TestSupport.waitFor(() -> !activity.isScanning);
        return activity;
    }

    static DashboardFragment fragment(DashboardActivity activity) {
        return (DashboardFragment) activity.currentFragment;
    }

    static List<QuickScanItem> cards(DashboardActivity activity) {
        List<QuickScanItem> cards = new ArrayList<>();
        // Keeps only QuickScanItem entries, in adapter order, so the header, storage and footer
        // items are skipped.
        for (PageItem item : fragment(activity).adapter.items)
            if (item instanceof QuickScanItem) cards.add((QuickScanItem) item);
        return cards;
    }

    static List<String> texts(View view, int id, List<String> out) {
        // Depth first, with each view before its children, so out lists texts in layout order; a
        // matching view must be a TextView or the cast fails.
        if (view.getId() == id) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), id, out);
        return out;
    }

    /** Robolectric draws no frames by itself; the drawer slides in as frames are drawn. */
    static void frames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's size, so the decor must already be laid out with a
        // nonzero size.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 100 steps of 16 ms advance the main looper by 1.6 seconds, drawing once per step.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    /**
     * Junk for the storage cleaner (11 MB, over the 10 MB Fine limit), a pair of duplicates and a
     * pair under the quick scan's 1 MB minimum.
     */
    static File makeJunk(File root) throws Exception {
        File dir = new File(root, "t");
        // 6 << 20 and 5 << 20 bytes make up the 11 MB of junk.
        TestSupport.write(new File(dir, "junk"), "app.log", 6 << 20);
        TestSupport.write(new File(dir, "junk"), "run.tmp", 5 << 20);
        // Two 2 MB files written with the same byte argument form the duplicate pair, 4 MB in all.
        TestSupport.write(new File(dir, "dups"), "a.bin", 2 << 20, (byte) 7);
        TestSupport.write(new File(dir, "dups"), "b.bin", 2 << 20, (byte) 7);
        // 200 << 10 is 200 KB per file, below the 1 MB minimum.
        TestSupport.write(new File(dir, "dups"), "small1.bin", 200 << 10, (byte) 9);
        TestSupport.write(new File(dir, "dups"), "small2.bin", 200 << 10, (byte) 9);
        return dir;
    }

    @Test
    public void quickScanShowsToolCardsAndWarningAndStartOpensTheScan() throws Exception {
        // The junk goes under the directory that grantStorage returns.
        makeJunk(TestSupport.grantStorage());
        DashboardActivity activity = scanned();

        List<QuickScanItem> cards = cards(activity);
        assertEquals(2, cards.size());
        // The order of the two cards is not relied on; the storage cleaner card is picked by tool
        // id 10001.
        QuickScanItem storage = cards.get(0).toolId == 10001 ? cards.get(0) : cards.get(1);
        assertEquals(activity.getString(R.string.storage_cleaner), storage.caption);
        // 11L << 20 is the 6 MB log plus the 5 MB temp file.
        assertEquals(11L << 20, storage.size);
        assertEquals(activity.getString(R.string.storage_cleaner_qs_msg, Utils.formatSize(11L << 20)), storage.title);
        List<String> names = texts(storage.content, R.id.name, new ArrayList<>());
        assertTrue(names.contains("app.log") && names.contains("run.tmp"));
        QuickScanItem duplicates = cards.get(0) == storage ? cards.get(1) : cards.get(0);
        assertEquals(4L << 20, duplicates.size); // the small pair is left out

        // the header sums the cards and turns Warning, with the scan's time
        DashboardHeaderAdapter panel = fragment(activity).scanPanel;
        View header = panel.holder.itemView;
        assertEquals(ScanState.Warning, panel.scanState);
        // The title sums both cards, here 11 MB plus 4 MB.
        assertEquals(activity.getString(R.string.x_junk_files, Utils.formatSize(cards.get(0).size + cards.get(1).size)),
                ((TextView) header.findViewById(R.id.title)).getText().toString());
        assertTrue(panel.lastScanTime > 0);
        assertEquals(activity.getString(R.string.last_scan_on, Utils.formatDateTime(panel.lastScanTime)),
                ((TextView) header.findViewById(R.id.subtitle)).getText().toString());

        // the storage card: one row per volume with its description and used of total
        StorageVolumes.Volume volume = StorageVolumes.instance.volumes.get(0);
        View storageCard = fragment(activity).toolsPanel.content;
        // Exactly one title row is expected, so the test expects a single volume.
        assertEquals(Collections.singletonList(volume.description), texts(storageCard, R.id.pi_title, new ArrayList<>()));
        // Used space is total minus free, and both values are formatted with formatSize.
        assertEquals(activity.getString(R.string.storage_used_desc, Utils.formatSize(volume.totalSpace - volume.freeSpace),
                Utils.formatSize(volume.totalSpace)), texts(storageCard, R.id.pi_desc, new ArrayList<>()).get(0));

        // the card's Start opens the storage cleaner straight into its scan
        RecyclerView list = fragment(activity).recyclerView;
        int position = fragment(activity).adapter.items.indexOf(storage);
        // Scrolling brings the card into view, so it gets a holder to click.
        list.scrollToPosition(position);
        TestSupport.waitFor(() -> storage.holder != null);
        storage.holder.itemView.findViewById(R.id.btn).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ToolActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(10001, started.getIntExtra("tid", 0));
        // This is the same "rand2" scan extra that opens the app cleaner's scan in AppCleanerTest.
        assertEquals("rand2", started.getStringExtra("scan"));
    }

    @Test
    public void pullDownRescansAndDropsTheCardsOfCleanedJunk() throws Exception {
        File dir = makeJunk(TestSupport.grantStorage());
        DashboardActivity activity = scanned();
        assertEquals(2, cards(activity).size());

        // Only the files are deleted; the t, junk and dups folders stay.
        for (File sub : dir.listFiles())
            for (File file : sub.listFiles()) file.delete();
        // the fragment is the list's refresh listener: a pull calls it
        SwipeRefreshLayout layout = fragment(activity).refreshLayout;
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
        // The lines above read SwipeRefreshLayout's private mListener by reflection and call it as
        // a pull would; after that the scan is running and the spinner is already off.
        assertTrue(activity.isScanning);
        assertFalse(layout.isRefreshing());
        // Read while the rescan runs, so it still holds the first scan's time.
        long firstScan = fragment(activity).scanPanel.lastScanTime;
        TestSupport.waitFor(() -> !activity.isScanning);
        assertTrue(fragment(activity).scanPanel.lastScanTime > firstScan);

        assertTrue(cards(activity).isEmpty());
        // With no cards left, only the three fixed items remain.
        assertEquals(3, fragment(activity).adapter.getItemCount());
        assertEquals(ScanState.Fine, fragment(activity).scanPanel.scanState);
    }

    @Test
    public void refusedStoragePermissionShowsNoPermission() {
        // Storage is not granted here, so the rationale dialog shows.
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // the welcome dialog comes first; the rationale dialog for storage is the latest one
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.perm_storage),
                ((TextView) rationale.findViewById(R.id.dia_title)).getText().toString());
        rationale.findViewById(R.id.btn_true).performClick();

        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        // Both requested permissions are reported as denied through the activity's own callback.
        activity.onRequestPermissionsResult(code, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        assertEquals(ScanState.NoPerm, fragment(activity).scanPanel.scanState);
        assertTrue(cards(activity).isEmpty());
    }

    @Test
    public void welcomeDialogShowsUntilDismissedAndNothingFoundIsFine() {
        // Storage is granted but no junk is written, so the scan finds nothing.
        TestSupport.grantStorage();
        DashboardActivity activity = scanned();
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.welcome),
                ((TextView) welcome.findViewById(R.id.dia_title)).getText().toString());
        welcome.findViewById(R.id.btn_true).performClick();
        assertFalse(welcome.isShowing());
        // Dismissing stores false under key 102, read here with a default of true.
        assertFalse(PrefRegistry.readBoolean(102, true));
        // with no junk the header turns Fine with the scan's time and no card is added
        assertEquals(ScanState.Fine, fragment(activity).scanPanel.scanState);
        assertTrue(fragment(activity).scanPanel.lastScanTime > 0);
        assertEquals(3, fragment(activity).adapter.getItemCount());

        // A second dashboard adds no dialog, so the latest one is still the first welcome dialog.
        scanned();
        assertEquals(welcome, ShadowDialog.getLatestDialog());
    }

    @Test
    public void drawerListsToolsSettingsAndAboutAndOpensThem() {
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The toolbar's action button opens the drawer.
        activity.toolbar.findViewById(R.id.tb_btn_action).performClick();
        frames(activity);
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // There are five menu entries, and the storage cleaner is found by item id 10001.
        assertEquals(5, menu.size());
        assertEquals(activity.getString(R.string.storage_cleaner), menu.findItem(10001).getTitle().toString());

        // Tool items use the tool id as the menu id, so 10002 starts ToolActivity with tid 10002
        // and no scan extra.
        menu.performIdentifierAction(10002, 0);
        Intent tool = shadowOf(activity).getNextStartedActivity();
        assertEquals(ToolActivity.class.getName(), tool.getComponent().getClassName());
        assertEquals(10002, tool.getIntExtra("tid", 0));
        assertNull(tool.getStringExtra("scan"));

        menu.performIdentifierAction(R.id.nav_settings, 0);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // sk must be -1; it is read with a default of 0, so a missing extra would fail the check.
        assertEquals(-1, settings.getIntExtra("sk", 0));

        menu.performIdentifierAction(R.id.nav_about, 0);
        assertEquals(AboutActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
