/*
 * Drives the duplicate cleaner end to end under Robolectric. Files with chosen sizes, fill bytes
 * and modification times are written to the granted storage, the tool with id 10002 is scanned,
 * and the checked rows, sizes and surviving files are compared with what the keep rules predict.
 * The keep rules live in PrefRegistry, so tests change them by writing prefs, by reordering the
 * CollapsibleGroup 40300, or by dragging rows on the settings page, and the next scan sees the
 * change. Helpers such as open, press, list, tag, str, text and menu come from StorageCleanerTest,
 * and tearDown runs TestSupport.reset after every test.
 */
package com.melnovia.bitcleaner;

import static com.melnovia.bitcleaner.StorageCleanerTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.*;
import android.view.*;

import androidx.recyclerview.widget.RecyclerView;

import app.cleaner.entry.*;
import app.duplicate.ScanTask;
import app.pages.item.*;
import app.prefs.PrefRegistry;
import app.prefs.item.CollapsibleGroup;
import app.prefs.item.PrefItem;
import app.result.item.*;
import app.storage.StorageVolumes;
import app.tool.ToolRegistry;
import app.ui.dialog.choice.RadioChoiceDialog;
import app.ui.list.RecyclerFragment;

import app.util.Utils;

import com.melnovia.bitcleaner.settings.SettingsActivity;
import com.melnovia.bitcleaner.tool.ToolActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class DuplicateCleanerTest {
    /**
     * Base modification time in milliseconds; tests add offsets such as 1000 or 2000 so the time
     * rule always has a definite oldest copy.
     */
    static final long T = 1600000000000L;

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    static File write(File dir, String name, int size, int fill, long time) throws Exception {
        // Every byte equals fill, so files with the same size and fill are identical, while
        // another fill gives same-size files that differ.
        File file = TestSupport.write(dir, name, size, (byte) fill);
        // The modification time set here is what the time rule compares.
        file.setLastModified(time);
        return file;
    }

    /** The names of the unchecked rows: the copy each group keeps. */
    static List<String> keptRows(ToolActivity a) {
        // Non-group rows at the top level are skipped, and names are collected group by group in
        // list order, so the result also reflects the order of the groups.
        List<String> kept = new ArrayList<>();
        for (PageItem item : list(a).topLevelItems)
            if (item instanceof GroupItem)
                for (PageItem row : ((GroupItem) item).children)
                    if (!((CheckItem) row).checked) kept.add(((CheckItem) row).title);
        return kept;
    }

    /** Runs the keep rules on one group of these files and gives the name of the kept one. */
    static String kept(File... files) {
        // Builds a ScanTask for the tool, hands it one ready-made group and calls doInBackground
        // on the test thread, so only the keep rules run and the result can be read at once.
        ScanTask task = new ScanTask(ToolRegistry.INSTANCE.findTool(10002));
        AggregateEntry group = new AggregateEntry();
        for (File file : files) group.children.add(FileEntry.fromFile(file));
        task.groups.add(group);
        task.doInBackground(new Object[0]);
        String kept = null;
        // Returns null when every copy stays checked and "several" when more than one is left
        // unchecked, so a rule that keeps two copies fails the string comparison.
        for (FileEntry entry : group.children) if (!entry.checked) kept = kept == null ? entry.name : "several";
        return kept;
    }

    static List<String> ruleTitles(List<PageItem> rows) {
        List<String> titles = new ArrayList<>();
        // Non-link rows map to null, so indexes match adapter positions and indexOf gives a
        // position usable with findViewHolderForAdapterPosition.
        for (PageItem row : rows) titles.add(row instanceof LinkItem ? ((LinkItem) row).title : null);
        return titles;
    }

    /** Presses the row's drag handle and moves the finger down by the given number of rows. */
    static void dragDown(RecyclerView rv, int position, float rows) {
        // The row must already be laid out, because findViewHolderForAdapterPosition returns null
        // for a position that has no view holder.
        View row = rv.findViewHolderForAdapterPosition(position).itemView;
        View handle = row.findViewById(R.id.end_icon);
        int[] at = new int[2], origin = new int[2];
        handle.getLocationInWindow(at);
        rv.getLocationInWindow(origin);
        float x = at[0] - origin[0] + 5, y = at[1] - origin[1] + 5, dy = row.getHeight() * rows;
        long t = SystemClock.uptimeMillis();
        // The handle first gets its own down event at local (5, 5), so a touch listener on it sees
        // the press; the RecyclerView then gets the same press at the handle's position translated
        // into its own coordinates, plus the same 5-pixel inset.
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 20 ms apart each advance a tenth of dy. For a 100-pixel row and rows = 1.5, dy
        // is 150 and the steps are 15, 30 … 150.
        for (int i = 1; i <= 10; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
            TestSupport.waitFor(() -> true);
        }
        // The up event comes at 300 ms, after the last move at 200 ms, and is placed at the full
        // distance.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + dy, 0));
        TestSupport.waitFor(() -> true);
    }

    @Test
    public void scanGroupsIdenticalFilesAndDeleteLeavesOneCopyOfEach() throws Exception {
        File root = TestSupport.grantStorage();
        File a1 = write(new File(root, "a"), "a1.bin", 70000, 1, T + 2000);
        File a2 = write(new File(root, "b"), "a2.bin", 70000, 1, T); // oldest: kept
        File a3 = write(new File(root, "b/c"), "a3.bin", 70000, 1, T + 1000);
        File b1 = write(new File(root, "a"), "b1.bin", 100000, 2, T + 1000);
        File b2 = write(new File(root, "b"), "b2.bin", 100000, 2, T); // oldest: kept
        File unique = write(new File(root, "a"), "u.bin", 100000, 3, T); // same size, other content
        File small1 = write(new File(root, "a"), "s.bin", 1000, 4, T); // below the 64 KB minimum
        File small2 = write(new File(root, "b"), "s.bin", 1000, 4, T);

        ToolActivity a = open(10002, null);
        assertEquals(str(R.string.duplicate_cleaner_desc), text(a.currentFragment.getView(), R.id.body));
        // Pressing the start button runs the scan; the result list is read once the current
        // fragment's tag is rand4.
        press(a, R.id.btn);
        TestSupport.waitFor(() -> "rand4".equals(tag(a)));

        List<PageItem> items = list(a).topLevelItems;
        // One row comes before the two duplicate groups. u.bin matches b1 and b2 only in size, and
        // the two s.bin files are too small, so neither forms a group.
        assertEquals(3, items.size());
        GroupItem first = (GroupItem) items.get(1), second = (GroupItem) items.get(2);
        // Three 70000-byte copies minus the kept one give 2 × 70000 = 140000. This group comes
        // first, ahead of the one that wastes 100000.
        assertEquals(Utils.formatSize(140000), first.title); // the wasted space: all copies but one
        assertEquals(str(R.string.x_each, Utils.formatSize(70000)) + " • "
                + str(R.string.x_items, 3), first.body);
        assertEquals(Utils.formatSize(100000), second.title);
        assertEquals(Arrays.asList("a2.bin", "b2.bin"), keptRows(a));
        // The action button shows the total to delete: 140000 + 100000 = 240000.
        assertEquals(Utils.formatSize(240000), a.actionButton.getText().toString());

        a.actionButton.performClick();
        // Confirming in the dialog starts the deletion, which ends on the fragment tagged rand6.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_true).performClick();
        TestSupport.waitFor(() -> "rand6".equals(tag(a)));
        assertEquals(str(R.string.cleared, Utils.formatSize(240000)), text(a.currentFragment.getView(), R.id.headline));
        // Three files are gone: a1 and a3 from the first group and b1 from the second.
        assertEquals(str(R.string.items_deleted, 3), text(a.currentFragment.getView(), R.id.body));
        for (File f : new File[]{a1, a3, b1}) assertFalse(f.exists());
        for (File f : new File[]{a2, b2, unique, small1, small2}) assertTrue(f.exists());
    }

    @Test
    public void keepRulesDecideInTheirSavedOrder() throws Exception {
        File root = TestSupport.grantStorage();
        File deepOld = write(new File(root, "x/y"), "deep.bin", 10, 1, T);
        File shallowNew = write(root, "shallow.bin", 10, 1, T + 1000);
        // Wherever a rule decides, the expected winner is passed last, so a rule that did nothing
        // and left the first copy unchecked would fail; only the full tie below expects the first.
        assertEquals("deep.bin", kept(shallowNew, deepOld)); // time first: the older copy
        // commit writes synchronously, so the ScanTask built by the next kept call already sees
        // the changed value of 40310.
        PrefRegistry.prefs.edit().putInt("40310", 40311).commit();
        assertEquals("shallow.bin", kept(deepOld, shallowNew)); // the newer copy

        shallowNew.setLastModified(T); // a tie passes on to the path rule
        assertEquals("shallow.bin", kept(deepOld, shallowNew));
        // With the times equal, setting 40320 to 40321 makes the path rule prefer the deeper copy.
        PrefRegistry.prefs.edit().putInt("40320", 40321).commit();
        assertEquals("deep.bin", kept(shallowNew, deepOld));

        // same time and depth: the storage type decides, and only across volumes
        File sdRoot = new File(root.getParentFile(), "sdcard");
        // Registering sdRoot as another StorageVolumes volume is what makes s.bin count as another
        // storage type. Each file sits directly in its own root with the same time.
        StorageVolumes.instance.volumes.add(new StorageVolumes.Volume(sdRoot));
        File internal = write(root, "i.bin", 10, 1, T), sd = write(sdRoot, "s.bin", 10, 1, T);
        assertEquals("i.bin", kept(sd, internal));
        // Setting 40330 to 40332 makes the storage rule prefer the copy on the added volume.
        PrefRegistry.prefs.edit().putInt("40330", 40332).commit();
        assertEquals("s.bin", kept(internal, sd));
        assertEquals("i.bin", kept(internal, write(root, "j.bin", 10, 1, T))); // a full tie keeps the first

        // path before time: the shallower copy wins though time would keep the deeper, older one
        shallowNew.setLastModified(T + 1000);
        // The two rules now disagree for this pair: by time deepOld would stay, by path
        // shallowNew, so only the rule order can settle it.
        PrefRegistry.prefs.edit().putInt("40310", 40312).putInt("40320", 40322).commit();
        CollapsibleGroup rules = (CollapsibleGroup) PrefRegistry.getItem(40300);
        List<PrefItem> order = new ArrayList<>(rules.getChildren());
        // Moves the second child to the front, turning time, path, storage into path, time,
        // storage, the same order the drag test produces.
        order.add(0, order.remove(1));
        // reorder applies the new child order to group 40300 directly, without the settings
        // screen, and the next ScanTask follows it.
        rules.reorder(order);
        assertEquals("shallow.bin", kept(deepOld, shallowNew));
    }

    @Test
    public void rulesPageFromSettingsDragsAndKeepsTheOrderAcrossRestarts() {
        // The extra sk = 40000 selects the settings page whose rows include the auto selection
        // link.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("sk", 40000);
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        RecyclerFragment group = (RecyclerFragment) s.currentFragment;
        List<PageItem> rows = group.adapter.items;
        // The row is found by its title rather than a fixed index. It is clicked through its view
        // holder, so the real click handler runs.
        int autoRow = ruleTitles(rows).indexOf(str(R.string.auto_selection));
        group.recyclerView.findViewHolderForAdapterPosition(autoRow).itemView.performClick();
        TestSupport.waitFor(() -> s.currentFragment instanceof CollapsibleGroup.HeaderFragment);

        CollapsibleGroup.HeaderFragment page = (CollapsibleGroup.HeaderFragment) s.currentFragment;
        assertEquals(str(R.string.s_d_auto_selection_detail), text(page.getView(), R.id.header_text));
        String time = str(R.string.s_t_time), path = str(R.string.s_t_path),
                storage = str(R.string.s_t_storage_type);
        assertEquals(Arrays.asList(time, path, storage), ruleTitles(page.adapter.items));
        // Every rule row shows its end_icon, the handle that dragDown presses.
        for (int i = 0; i < 3; i++)
            assertEquals(View.VISIBLE, page.recyclerView.getChildAt(i).findViewById(R.id.end_icon).getVisibility());

        // Dragging the first rule one and a half rows down moves it below the second rule.
        dragDown(page.recyclerView, 0, 1.5f);
        assertEquals(Arrays.asList(path, time, storage), ruleTitles(page.adapter.items));
        s.onBackPressed();
        TestSupport.waitFor(() -> s.currentFragment == group);
        // After going back, pref 40300 holds the child ids in their new order, each one followed
        // by a comma.
        assertEquals("40320,40310,40330,", PrefRegistry.prefs.getString("40300", null));

        // the next start builds the settings again and reads the saved order
        PrefRegistry.items.clear();
        AppObject.instance.initSettings();
        List<Integer> ids = new ArrayList<>();
        for (PrefItem rule : ((CollapsibleGroup) PrefRegistry.getItem(40300)).getChildren()) ids.add(rule.itemId);
        assertEquals(Arrays.asList(40320, 40310, 40330), ids);
    }

    @Test
    public void resultMenuSortsDeselectsAndAutoSelectionRescansTheToolBehind() throws Exception {
        File root = TestSupport.grantStorage();
        // Files at the root are newer and shallower, and those under x/y are older and deeper, so
        // the time rule and the path rule pick opposite copies in both groups.
        write(root, "a1.bin", 70000, 1, T + 1000);
        write(new File(root, "x/y"), "a2.bin", 70000, 1, T); // older and deeper: kept by time
        write(root, "b1.bin", 100000, 2, T + 1000);
        write(new File(root, "x/y"), "b2.bin", 100000, 2, T);
        // The scan extra makes the tool start straight on its scan, so no start button is pressed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToolActivity.class)
                .putExtra("tid", 10002).putExtra("scan", "rand2");
        ActivityController<ToolActivity> tool = Robolectric.buildActivity(ToolActivity.class, intent).setup();
        ToolActivity a = tool.get();
        TestSupport.waitFor(() -> "rand4".equals(tag(a)));
        // By default the group wasting 100000 bytes comes before the one wasting 70000.
        assertEquals(Utils.formatSize(100000), ((GroupItem) list(a).topLevelItems.get(1)).title);

        menu(a, 0); // Sort: single file size, smallest first
        ((RadioChoiceDialog) ShadowDialog.getLatestDialog()).optionButtons.get(3).performClick();
        TestSupport.waitFor(() -> a.session.loadTask == null);
        assertEquals(Utils.formatSize(70000), ((GroupItem) list(a).topLevelItems.get(1)).title);
        // Re-sorting moves the groups but leaves the kept rows as they were.
        assertEquals(Arrays.asList("a2.bin", "b2.bin"), keptRows(a));

        menu(a, 1); // Deselect all
        // With nothing checked, the action button fades to alpha 0; waiting on that confirms the
        // deselect has been applied.
        TestSupport.waitFor(() -> a.actionButton.getAlpha() == 0f);
        // All four rows are unchecked now, so keptRows lists each of them.
        assertEquals(4, keptRows(a).size());

        menu(a, 2); // Auto selection opens the rules page while the tool goes to the background
        // The rules page comes up as its own SettingsActivity. The tool is paused, has its state
        // saved and is stopped, to act as if it went into the background.
        Intent rules = shadowOf(a).getNextStartedActivity();
        tool.pause().saveInstanceState(new Bundle()).stop();
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, rules).setup().get();
        CollapsibleGroup.HeaderFragment page = (CollapsibleGroup.HeaderFragment) s.currentFragment;
        dragDown(page.recyclerView, 0, 1.5f); // path before time
        s.onBackPressed();
        // Opened directly on the rules page, back finishes the whole SettingsActivity instead of
        // showing a parent list.
        assertTrue(s.isFinishing());
        // The new rule order starts a fresh load in the backgrounded tool's session; the test
        // waits for it to finish before bringing the tool back.
        TestSupport.waitFor(() -> a.session.loadTask == null);
        // Restarting and resuming shows the result again, now chosen with path before time.
        tool.restart().resume();
        TestSupport.waitFor(() -> "rand4".equals(tag(a)));
        assertEquals(Arrays.asList("a1.bin", "b1.bin"), keptRows(a)); // the less nested copies
    }
}
