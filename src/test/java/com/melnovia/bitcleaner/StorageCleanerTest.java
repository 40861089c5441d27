/*
 * Runs the storage cleaner tool in Robolectric against files written into granted storage and
 * checks the scan result list, the row menus and dialogs, the deletion step, and the rules inside
 * the scan and clean tasks. The screens are told apart by fragment tags: "rand2" holds the loading
 * screen, "rand4" the results, "rand5" the error and "rand6" the done screen. Tests wait on these
 * tags because the scan and delete run off the main thread. ToolActivity is opened with a tool id
 * and an optional scan tag, and state that must outlive a recreate sits in a.session. Several
 * tests also call StorageScanTask and CleanTask directly.
 */
package com.melnovia.bitcleaner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.cleaner.entry.*;
import app.cleaner.state.CountedRecord;
import app.pages.item.PageItem;
import app.prefs.PrefRegistry;
import app.result.LoadingFragment;
import app.result.adapter.ResultAdapter;
import app.result.item.*;
import app.storage.ResourceUtils;
import app.tool.*;
import app.tool.storage.*;
import app.ui.dialog.choice.RadioChoiceDialog;
import app.ui.list.RecyclerFragment;

import app.util.Utils;

import com.melnovia.bitcleaner.tool.ToolActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class StorageCleanerTest {

    @After
    public void tearDown() {
        // Resets what TestSupport shares, such as preferences and the storage root, so that each
        // test starts from empty storage.
        TestSupport.reset();
    }

    static String tag(ToolActivity a) {
        // Returns null while no fragment is attached, so the waits below can poll this before the
        // first screen appears.
        return a.currentFragment == null ? null : a.currentFragment.getTag();
    }

    static ToolActivity open(int tid, String scan) {
        // The "scan" extra names a screen tag. Passing "rand2" makes the tool start its scan
        // without the start button being pressed, while null shows the start screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToolActivity.class)
                .putExtra("tid", tid).putExtra("scan", scan);
        return Robolectric.buildActivity(ToolActivity.class, intent).setup().get();
    }

    static String str(int id, Object... args) {
        return ResourceUtils.getString(id, args);
    }

    static void press(ToolActivity a, int id) {
        a.currentFragment.getView().findViewById(id).performClick();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the toolbar's more button and the popup's button with the given id. */
    static void menu(ToolActivity a, int id) {
        a.findViewById(R.id.tb_btn_more).performClick();
        a.toolbar.morePopup.popup.getContentView().findViewById(id).performClick();
    }

    /** A finger held on the view past the long press timeout, then lifted. */
    static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        // The down event is followed by one second of main-looper time, which is longer than the
        // usual long press timeout, so the long press fires before the up event is sent.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        // idle() runs the dialog or clicks that were posted by the up event, so callers can read
        // them right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ResultAdapter list(ToolActivity a) {
        return (ResultAdapter) ((RecyclerFragment) a.currentFragment).adapter;
    }

    /** A real APK of this app's own package and version. */
    static File apk(File dir) throws Exception {
        dir.mkdirs();
        File apk = new File(dir, "app.apk");
        // Copies the resources package built for the app, so the scan sees an APK that names this
        // app's package and version. This requires target/resources.ap_ to exist.
        Files.copy(new File("target/resources.ap_").toPath(), apk.toPath());
        return apk;
    }

    @Test
    public void scanListsJunkByKindAndDeleteRemovesCheckedFiles() throws Exception {
        File root = TestSupport.grantStorage();
        // Preference 50203 is set before the scan runs, and the test expects every finding to come
        // out checked.
        PrefRegistry.prefs.edit().putBoolean("50203", true).commit();
        // the app's own folder holds a save, as after any earlier scan
        TestSupport.write(new File(root, "Android/data/com.melnovia.bitcleaner/saves"), "s0", 10);
        File log = TestSupport.write(new File(root, "Logs"), "a.log", 1000);
        File tmp = TestSupport.write(new File(root, "t"), "b.tmp", 2000);
        File apk = apk(new File(root, "Download"));
        File cache = new File(root, "app/cache");
        TestSupport.write(cache, "c.bin", 4000);
        File empty = new File(root, "empty");
        empty.mkdirs();
        File photo = TestSupport.write(new File(root, "DCIM"), "p.jpg", 5000);

        ToolActivity a = open(10001, null);
        assertEquals(str(R.string.storage_cleaner_desc), text(a.currentFragment.getView(), R.id.body));
        press(a, R.id.btn);
        // Pressing the start button runs the scan, which ends when the results fragment "rand4" is
        // shown.
        TestSupport.waitFor(() -> "rand4".equals(tag(a)));

        Map<String, String> groups = new HashMap<>();
        long found = 0, selected = 0;
        for (PageItem item : list(a).topLevelItems) {
            if (!(item instanceof GroupItem)) continue;
            for (PageItem row : ((GroupItem) item).children) {
                Entry entry = ((CheckItem) row).entry;
                // Rows are grouped by their group's title, and each group's paths are joined with
                // "|". The exact path comparison below therefore also proves that each group holds
                // exactly one file.
                groups.merge(((GroupItem) item).title, entry.getPath(), (x, y) -> x + "|" + y);
                found += entry.getSize();
                if (((CheckItem) row).checked) selected += entry.getSize();
            }
        }
        int[] kinds = {R.string.log_file, R.string.temp_file, R.string.apk_file, R.string.cache_file, R.string.empty_folder};
        File[] files = {log, tmp, apk, cache, empty};
        for (int i = 0; i < 5; i++) assertEquals(files[i].getPath(), groups.get(str(kinds[i])));
        assertEquals(5, groups.size());
        assertEquals(found, selected); // every kind is preselected here
        // the header counts each finding once, as the progress screen did
        assertEquals(Utils.formatSize(found), ((HeaderItem) list(a).topLevelItems.get(0)).title);
        // The loading fragment is still found by its tag after the results appear, and it still
        // shows the final total and the processing subtitle.
        LoadingFragment loading = (LoadingFragment) a.getSupportFragmentManager().findFragmentByTag("rand2");
        assertEquals(Utils.formatSize(found), loading.headlineView.getText().toString());
        assertEquals(str(R.string.processing), loading.subtitleView.getText().toString());
        assertEquals(Utils.formatSize(selected), a.actionButton.getText().toString());

        a.actionButton.performClick();
        // The action button opens a confirmation dialog, and its positive button starts the
        // deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_true).performClick();
        TestSupport.waitFor(() -> "rand6".equals(tag(a)));
        View done = a.currentFragment.getView();
        assertEquals(str(R.string.cleared, Utils.formatSize(selected)), text(done, R.id.headline));
        // Five items are deleted: the log, the temp file, the APK, the cache folder and the empty
        // folder. The photo in DCIM is not junk and stays.
        assertEquals(str(R.string.items_deleted, 5), text(done, R.id.body));
        for (File f : files) assertFalse(f.exists());
        assertTrue(photo.exists());
    }

    @Test
    public void resultRowsMenuFileInfoAndBackConfirmation() throws Exception {
        File root = TestSupport.grantStorage();
        TestSupport.write(new File(root, "Logs"), "a.log", 1000);
        File big = TestSupport.write(new File(root, "Logs"), "b.log", 3000);
        TestSupport.write(new File(root, "t"), "c.tmp", 2000);
        // "rand2" starts the scan straight away. The log group holds 4000 bytes against the temp
        // group's 2000, so it sits at position 1 when sorted largest first.
        ToolActivity a = open(10001, "rand2");
        TestSupport.waitFor(() -> "rand4".equals(tag(a)));
        RecyclerView rv = ((RecyclerFragment) a.currentFragment).recyclerView;

        // expand the log group (largest first) and uncheck its largest file
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Expanding the group inserts its children after the header, with b.log (3000) as the
        // largest child. The wait lets the new row be bound.
        TestSupport.waitFor(() -> rv.findViewHolderForAdapterPosition(2) != null);
        View row = rv.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("b.log", text(row, R.id.title));
        row.performClick();
        // Unchecking b.log leaves a.log (1000) and c.tmp (2000), so 3000 is selected.
        assertEquals(Utils.formatSize(3000), a.actionButton.getText().toString());

        menu(a, 1); // Deselect all
        // With nothing selected the action button fades to alpha 0. Selecting all fades it back to
        // 1 and shows the 6000 total.
        TestSupport.waitFor(() -> a.actionButton.getAlpha() == 0f);
        assertEquals(0, a.session.result.totalSize);
        menu(a, 2); // Select all
        TestSupport.waitFor(() -> a.actionButton.getAlpha() == 1f);
        assertEquals(Utils.formatSize(6000), a.actionButton.getText().toString());

        // long press: the file's details, with the row's check left as it was, then Open with
        // shares it through the FileProvider
        longPress(row);
        assertEquals(Utils.formatSize(6000), a.actionButton.getText().toString());
        Dialog info = ShadowDialog.getLatestDialog();
        String body = text(info.getWindow().getDecorView(), R.id.body);
        // The details are expected to show the name, the parent folder and the exact byte count in
        // brackets.
        assertTrue(body, body.contains("b.log") && body.contains(big.getParent()) && body.contains("(3000 B)"));
        info.findViewById(R.id.btn_true).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file is shared through a content URI with the app's FileProvider authority and a
        // read grant, not through a file path.
        assertEquals("com.melnovia.bitcleaner.fileprovider", view.getData().getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Sort: smallest first, and the list is built again in that order
        menu(a, 0);
        ((RadioChoiceDialog) ShadowDialog.getLatestDialog()).optionButtons.get(1).performClick();
        // Choosing the second sort option rebuilds the list through a load task. When that task is
        // gone, the smaller temp group leads at position 1.
        TestSupport.waitFor(() -> a.session.loadTask == null);
        assertEquals(str(R.string.temp_file), ((GroupItem) list(a).topLevelItems.get(1)).title);

        // back asks first: No stays, Yes leaves
        a.onBackPressed();
        assertTrue(a.exitDialog.isShowing());
        // On the exit dialog, btn_true keeps the activity open and btn_false finishes it.
        a.exitDialog.findViewById(R.id.btn_true).performClick();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        a.exitDialog.findViewById(R.id.btn_false).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fileInfoOfADeepFileIsCappedAtHalfTheScreen() throws Exception {
        File root = TestSupport.grantStorage();
        TestSupport.write(new File(root, "Download/Old photos from the trip/Exported by the editor/Logs"),
                "editor-export-session.log", 1000);
        ToolActivity a = open(10001, "rand2");
        TestSupport.waitFor(() -> "rand4".equals(tag(a)));
        RecyclerView rv = ((RecyclerFragment) a.currentFragment).recyclerView;
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        TestSupport.waitFor(() -> rv.findViewHolderForAdapterPosition(2) != null);
        longPress(rv.findViewHolderForAdapterPosition(2).itemView);
        // the path wraps over several lines at the dialog's width, and the body scrolls instead
        View contents = ShadowDialog.getLatestDialog().findViewById(R.id.dia_contents_base);
        // The contents are capped at half the display height, rounded. With a height of 1920
        // pixels that gives 960.
        assertEquals(Math.round(a.getResources().getDisplayMetrics().heightPixels * 0.5), contents.getLayoutParams().height);
    }

    @Test
    public void refusedPermissionOffersRetryAndAnEmptyScanIsAllClean() {
        ToolActivity a = open(10001, null);
        press(a, R.id.btn);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // Refusing in the first dialog means storage is never granted, and the error screen
        // "rand5" follows.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_false).performClick();
        TestSupport.waitFor(() -> "rand5".equals(tag(a)));
        assertEquals(str(R.string.no_perm), text(a.currentFragment.getView(), R.id.body));

        // rotation keeps the error screen with its texts and Retry
        a.recreate();
        // The session outlives recreate, and it points to the new activity once that activity has
        // attached. The wait polls for that change.
        TestSupport.waitFor(() -> a.session.activity != a);
        ToolActivity r = a.session.activity;
        assertEquals("rand5", tag(r));
        assertEquals(str(R.string.no_perm), text(r.currentFragment.getView(), R.id.body));

        TestSupport.grantStorage();
        press(r, R.id.btn);
        // With access granted but nothing written, the scan goes straight to the done screen with
        // the all-clean headline.
        TestSupport.waitFor(() -> "rand6".equals(tag(r)));
        assertEquals(str(R.string.all_clean), text(r.currentFragment.getView(), R.id.headline));
        // No exit dialog is created on this path.
        assertNull(r.exitDialog);
    }

    @Test
    public void scanRulesSortAndPreselectFindings() throws Exception {
        File root = TestSupport.grantStorage();
        // Drives the scan task's hooks directly, without an activity, so each rule can be checked
        // on its own.
        StorageScanTask task = new StorageScanTask(ToolRegistry.INSTANCE.findTool(10001));
        File dotCache = TestSupport.write(new File(root, ".cache"), "x", 10).getParentFile();
        File logs = TestSupport.write(new File(root, "Logs"), "x", 10).getParentFile();
        File empty = new File(root, "empty");
        empty.mkdirs();
        // The hidden ".cache" folder is not entered, and it is taken as one cache finding. A
        // folder named "Logs" is entered like any other folder.
        assertFalse(task.shouldDescend(dotCache));
        assertTrue(task.shouldDescend(logs)); // names match exactly
        assertFalse(task.shouldDescend(empty));
        // The empty folder is not entered either, and with collectEmptyFolders still false it is
        // not added to the empty group.
        assertTrue(task.emptyGroup.children.isEmpty()); // empty folders are off by default
        task.collectEmptyFolders = true;
        task.shouldDescend(empty);
        task.scanTempFiles = false;
        // With temp scanning off, ".cache" is entered instead of being added, so the cache group
        // stays at one entry.
        assertTrue(task.shouldDescend(dotCache));

        task.scanTempFiles = true;
        task.processFile(TestSupport.write(root, "a.xlog", 10));
        task.processFile(TestSupport.write(root, "b.temp", 10));
        // Of these three files only a.xlog and b.temp are taken, as a log and a temp file. c.txt
        // matches neither.
        task.processFile(TestSupport.write(root, "c.txt", 10));
        task.processFile(TestSupport.write(root, "junk.apk", 10)); // unreadable: checked
        task.processFile(apk(new File(root, "a"))); // same version as installed: checked
        // Setting the installed version code to 1 makes the next copy of the same package count as
        // newer than what is installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.melnovia.bitcleaner").setLongVersionCode(1);
        File newer = apk(new File(root, "b"));
        task.processFile(newer); // newer than installed: left unchecked
        // A file that does not exist gives null and adds nothing.
        assertNull(task.addItem(new File(root, "gone.log"), StorageScanTask.ScanFileType.LogFile, true));

        assertEquals(1, task.cacheGroup.children.size());
        assertEquals(1, task.emptyGroup.children.size());
        assertEquals("a.xlog", task.logGroup.children.get(0).name);
        assertEquals("b.temp", task.tempGroup.children.get(0).name);
        assertEquals(2, task.logGroup.children.size() + task.tempGroup.children.size());
        List<Entry> apks = task.apkGroup.children;
        assertEquals(3, apks.size());
        assertTrue(apks.get(0).checked && apks.get(1).checked);
        assertFalse(apks.get(2).checked);
        long sum = 0;
        for (GroupEntry group : task.groups) for (Entry e : group.children) sum += e.getSize();
        // The result's size must equal the sum of every group's children, so each finding is
        // counted exactly once.
        assertEquals(sum, task.result.size);

        task.scanApks = false;
        // With APK scanning off, the newer APK is not added again.
        task.processFile(newer);
        assertEquals(3, apks.size());
    }

    @Test
    public void quickScanTakesAShareOfEachFolder() throws Exception {
        File root = TestSupport.grantStorage();
        File ten = new File(root, "ten"), three = new File(root, "three");
        for (int i = 0; i < 10; i++) TestSupport.write(ten, i + ".log", 10);
        for (int i = 0; i < 3; i++) TestSupport.write(three, i + ".log", 10);
        StorageScanTask task = new StorageScanTask(ToolRegistry.INSTANCE.findTool(10001));
        // A quick scan takes 60% of each folder's files, rounded up. Ten files give 6 and three
        // files give 1.8, rounded up to 2.
        task.mode = ToolScreen.CleanMode.NewQuick;
        task.scanDirectory(ten);
        task.scanDirectory(three);
        assertEquals(6 + 2, task.logGroup.children.size()); // 0.6 of each folder, rounded up
        task.mode = ToolScreen.CleanMode.Full;
        task.scanDirectory(ten);
        // A full scan of the ten-file folder adds all 10 on top of the 8 already held, for 18.
        assertEquals(8 + 10, task.logGroup.children.size());
    }

    @Test
    public void cleanTaskDeletesOnlyCheckedFilesInGroups() throws Exception {
        File root = TestSupport.grantStorage();
        FileEntry file = FileEntry.fromFile(TestSupport.write(root, "a.log", 1000));
        File dir = new File(root, "cache");
        FileEntry folder = FileEntry.fromFile(TestSupport.write(dir, "b", 500).getParentFile());
        FileEntry kept = FileEntry.fromFile(TestSupport.write(root, "c.log", 300));
        FileEntry loose = FileEntry.fromFile(TestSupport.write(root, "d.log", 200));
        // loose is checked but sits outside any group, and kept is inside the group but unchecked.
        // Neither should be deleted.
        file.checked = folder.checked = loose.checked = true;
        GroupEntry group = new GroupEntry("g");
        group.children.addAll(Arrays.asList(file, folder, kept));

        CleanTask task = new CleanTask(ToolRegistry.INSTANCE.findTool(10001));
        task.items = Arrays.asList(group, loose);
        ToolScreen.ToolSession session = ToolRegistry.INSTANCE.openSession(10001);
        // The session must be the listener before the task starts, because it receives the cleanup
        // result that the wait polls for.
        task.listener = session;
        session.startTask(task);
        TestSupport.waitFor(() -> session.cleanupResult != null);

        CountedRecord done = session.cleanupResult;
        assertEquals(2, done.itemCount);
        assertEquals(0, done.count);
        // Two checked items in the group are counted: the file and the folder. The size is the
        // file's 1000 bytes plus the folder's own recorded size.
        assertEquals(1000 + folder.size, done.size);
        assertFalse(new File(file.path).exists() || dir.exists());
        assertTrue(new File(kept.path).exists() && new File(loose.path).exists());
    }
}
