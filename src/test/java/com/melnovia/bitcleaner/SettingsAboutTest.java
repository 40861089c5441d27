/*
 * Drives the settings and About screens in Robolectric and checks what their rows do to stored
 * preferences, scheduled work, toasts, dialogs and started intents. Each test opens an activity
 * through start, which passes the page key in the "sk" extra and waits until a page fragment is
 * attached. The static helpers then read or click that fragment's rows. click scrolls a row into
 * view first, because a row's holder is only set once it is bound. Preferences and scheduled work
 * carry over between the steps of a test, so each test's order of clicks matters, and tearDown
 * resets the shared state through TestSupport after every test.
 */
package com.melnovia.bitcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.about.AboutHeaderAdapter;
import app.base.BaseActivity;
import app.pages.item.LinkItem;
import app.pages.item.PageItem;
import app.pages.item.TextItem;
import app.prefs.PrefRegistry;
import app.prefs.item.CollapsibleGroup;
import app.prefs.item.PrefItem;
import app.prefs.item.SelectItem;
import app.storage.AppUtils;
import app.storage.StorageVolumes;
import app.ui.list.RecyclerFragment;

import com.melnovia.bitcleaner.about.AboutActivity;
import com.melnovia.bitcleaner.settings.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Settings pages and their effects, the storage access page, and About with its credits. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAboutTest {

    @After
    public void tearDown() {
        // Clears what TestSupport keeps between tests, so that one test's stored preferences and
        // screens do not reach the next test.
        TestSupport.reset();
    }

    /**
     * Starts the activity fully through setup(), then polls until its page fragment exists,
     * because a caller that reads rows straight away would otherwise find currentFragment still
     * null.
     */
    static <T extends Activity> T start(Class<T> type, int key) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("sk", key);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestSupport.waitFor(() -> ((BaseActivity) activity).currentFragment != null);
        return activity;
    }

    static List<PageItem> rows(BaseActivity activity) {
        // Returns the adapter's own list rather than a copy, so later reads see rows that were
        // added or changed after this call.
        return ((RecyclerFragment) activity.currentFragment).adapter.items;
    }

    /** The page's rows as "#caption" or title, joined with " | ". */
    static String page(BaseActivity activity) {
        // Text rows get a "#" prefix so section captions can be told apart from link titles. Any
        // other row, such as the About header, appears under its class's simple name.
        List<String> texts = new ArrayList<>();
        for (PageItem row : rows(activity))
            texts.add(row instanceof TextItem ? "#" + ((TextItem) row).text
                    : row instanceof LinkItem ? ((LinkItem) row).title
                    : row.getClass().getSimpleName());
        return String.join(" | ", texts);
    }

    /** Clicks the row with this title, scrolling it into view. */
    static LinkItem click(BaseActivity activity, String title) {
        // The rows are read again on every pass rather than kept in a local list, so the loop
        // follows the adapter's current items.
        for (int i = 0; i < rows(activity).size(); i++) {
            PageItem row = rows(activity).get(i);
            if (!(row instanceof LinkItem) || !title.equals(((LinkItem) row).title)) continue;
            ((RecyclerFragment) activity.currentFragment).recyclerView.scrollToPosition(i);
            // scrollToPosition binds the row later, and performClick needs a bound holder, so this
            // waits until the row has a holder.
            TestSupport.waitFor(() -> row.holder != null);
            row.holder.itemView.performClick();
            return (LinkItem) row;
        }
        // A missing title fails the test here instead of returning null to the caller.
        throw new AssertionError("no row " + title);
    }

    /**
     * A finger drawn left across the row and lifted past the list's edge, so no tap is left;
     * frames are drawn meanwhile.
     */
    static void swipe(BaseActivity activity, View row) {
        // The gesture starts one pixel inside the right edge and moves left by 3/20 of the width
        // each step. With a width of 1000 the points are 999, 849, 699 and so on, ending at -501
        // on the ACTION_UP of step 10. The eleven events span 200 ms.
        View list = ((RecyclerFragment) activity.currentFragment).recyclerView;
        int width = list.getWidth();
        long down = SystemClock.uptimeMillis();
        // The touch is placed on the row's vertical centre in the list's coordinates, so the
        // gesture lands on that row and not on one of its neighbours.
        float y = row.getTop() + row.getHeight() / 2f;
        for (int step = 0; step <= 10; step++)
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * step, step == 0 ? MotionEvent.ACTION_DOWN
                    : step == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, width - 1 - step * width * 3 / 20, y, 0));
        // Frames are drawn after the gesture so that any animation caused by the swipe has run
        // before the caller reads the row's translation.
        DashboardTest.frames(activity);
    }

    /** Picks an option of the open single-choice dialog. */
    static void choose(int index) {
        // The radio group is taken to be the last child of the dialog's contents view, and index
        // counts its buttons from zero.
        ViewGroup contents = ShadowDialog.getLatestDialog().findViewById(R.id.dia_contents);
        ((RadioGroup) contents.getChildAt(contents.getChildCount() - 1)).getChildAt(index).performClick();
    }

    static WorkInfo scanWork() throws Exception {
        // get() blocks until WorkManager answers. Only the first enqueued entry of the unique work
        // "bc_scan" is returned, and null means nothing is scheduled.
        for (WorkInfo info : WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosForUniqueWork("bc_scan").get())
            if (info.getState() == WorkInfo.State.ENQUEUED) return info;
        return null;
    }

    @Test
    public void settingsTreeAndDarkModeThroughItsDialog() {
        // Key -1 opens the top of the settings tree.
        SettingsActivity activity = start(SettingsActivity.class, -1);
        assertEquals("#Main | Appearance | General | #Tools | Storage cleaner | App cleaner | Duplicate cleaner", page(activity));
        // a swiped row stays in its place
        View general = rows(activity).get(2).holder.itemView;
        swipe(activity, general);
        assertEquals(0f, general.getTranslationX(), 0f);
        click(activity, "Appearance");
        // Clicking a row changes the page, so this waits until the fragment reports the selected
        // key before it looks for rows of the next page.
        TestSupport.waitFor(() -> ((SettingsActivity.SettingsFragment) activity.currentFragment).selectedKey == 10000);

        LinkItem dark = click(activity, activity.getString(R.string.s_t_dark));
        assertEquals(activity.getString(R.string.s_d_dark_sys), dark.body);
        // Picking the second option is expected to store 10201 under key 10200, to switch
        // AppCompat to night mode at once, and to update the row's body text without reopening the
        // page.
        choose(1);
        assertEquals(10201, PrefRegistry.readInt(10200, 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(activity.getString(R.string.s_d_dark_yes), dark.body);
    }

    @Test
    public void reminderIntervalAndSizeUnitTakeEffect() throws Exception {
        // Opening with key 20000 expects a scan job to be enqueued already, and daily keeps that
        // job so its id can be compared later.
        SettingsActivity activity = start(SettingsActivity.class, 20000);
        WorkInfo daily = scanWork();
        assertNotNull(daily);
        String reminder = activity.getString(R.string.s_t_reminder);
        // The first click turns the reminder off, which stores false and cancels the job. The
        // second click turns it back on and enqueues a job again.
        click(activity, reminder);
        assertFalse(PrefRegistry.readBoolean(30100, true));
        assertNull(scanWork());
        click(activity, reminder);
        assertNotNull(scanWork());

        click(activity, activity.getString(R.string.s_t_interval));
        choose(1);
        assertEquals(30302, PrefRegistry.readInt(30300, 0));
        // A changed interval is expected to enqueue a new job with a new id instead of keeping the
        // old job.
        assertNotEquals(daily.getId(), scanWork().getId());

        // the size unit asks for a restart and applies on the next start
        click(activity, activity.getString(R.string.s_t_size_unit));
        choose(1);
        assertEquals(activity.getString(R.string.restart_for_change), ShadowToast.getTextOfLatestToast());
        assertEquals(1024, AppUtils.ByteSize.kilobyte);
        // The kilobyte value keeps 1024 until settings are read again. Because initSettings then
        // gives 1000, the chosen unit must still be stored after reset.
        TestSupport.reset();
        AppObject.instance.initSettings();
        assertEquals(1000, AppUtils.ByteSize.kilobyte);
    }

    @Test
    public void storageAccessPageListsVolumesAndToastsARefusal() {
        // The first storage volume is read before the page opens, so its title and path can be
        // matched against the single row.
        StorageVolumes.Volume volume = StorageVolumes.instance.volumes.get(0);
        SettingsActivity activity = start(SettingsActivity.class, 20100);
        LinkItem row = (LinkItem) rows(activity).get(0);
        assertEquals(1, rows(activity).size());
        assertEquals(volume.description, row.title);
        assertTrue(row.body.startsWith("Path: " + volume.getPath() + "<br>Total size: "));
        assertTrue(row.body.endsWith("<br>Read access: true<br>Write access: true"));
        assertEquals(R.drawable.ic_check_circle, row.endIconRes);
        click(activity, volume.description);
        assertEquals(activity.getString(R.string.access_granted), ShadowToast.getTextOfLatestToast());

        // a volume the app cannot read: storage permission asked first, refused
        assertTrue(volume.rootFile.renameTo(new File(volume.getPath() + ".off")));
        SettingsActivity again = start(SettingsActivity.class, 20100);
        row = click(again, volume.description);
        assertTrue(row.body.endsWith("<br>Read access: false<br>Write access: false"));
        // -2 is the end icon value the row is expected to hold when access is missing. The test
        // only compares it and does not look it up.
        assertEquals(-2, row.endIconRes);
        assertEquals(again.getString(R.string.perm_storage),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dia_title)).getText().toString());
        // The positive button of the permission dialog asks for permission. The shadow records the
        // request, which is then answered by hand with PERMISSION_DENIED (-1) for both
        // permissions.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_true).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(again).getLastRequestedPermission();
        again.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1});
        assertEquals(again.getString(R.string.access_denied), ShadowToast.getTextOfLatestToast());

        // asked again and granted: the row shows its check mark
        click(again, volume.description);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_true).performClick();
        request = shadowOf(again).getLastRequestedPermission();
        // The root is moved back and storage is granted before the result is answered with
        // PERMISSION_GRANTED (0), so the recheck finds the volume readable and shows the check
        // icon.
        assertTrue(new File(volume.getPath() + ".off").renameTo(volume.rootFile));
        TestSupport.grantStorage();
        again.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        assertEquals(again.getString(R.string.access_granted), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, ((LinkItem.LinkHolder) row.holder).endIconView.getVisibility());
    }

    @Test
    public void aboutLinksStartTheirIntentsAndAttributionOpensCredits() {
        AboutActivity activity = start(AboutActivity.class, -1);
        assertEquals("AboutHeaderAdapter | Changelog | Translate | Issue tracker | Rate on Google Play | #Developer | "
                + "Quillmere | #Links | Website | Privacy policy | GitHub | Reddit | Email", page(activity));
        // Row 0 comes from AboutHeaderAdapter, and its holder shows the version name with the
        // version code in brackets and the app icon.
        AboutHeaderAdapter.AboutHeaderHolder header = (AboutHeaderAdapter.AboutHeaderHolder) rows(activity).get(0).holder;
        assertEquals("1.0.12 (10012)", header.versionText.getText().toString());
        assertNotNull(header.iconView.getDrawable());

        ShadowActivity shadow = shadowOf(activity);
        click(activity, "Changelog");
        assertEquals("https://github.com/example-dev/example-app/blob/master/CHANGELOG.md", shadow.getNextStartedActivity().getDataString());
        click(activity, "Email");
        Intent mail = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        // The developer row is expected to start nothing.
        click(activity, "Quillmere");
        assertNull(shadow.getNextStartedActivity());

        // without a store app the listing opens as a web page
        String web = "https://play.google.com/store/apps/details?id=com.example.app";
        // Only the web URL resolves to an activity. With checkActivities(true), Robolectric starts
        // only intents that resolve, so a store intent with no handler cannot open and the web
        // listing is started instead.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(activity, "Rate on Google Play");
        assertEquals(web, shadow.getNextStartedActivity().getDataString());
        // Turning the check off again lets the later link clicks in this test start their intents
        // without needing resolvers.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // The first popup item opens the credits page. Its fragment has no tag, which is what the
        // wait below looks for.
        activity.findViewById(R.id.tb_btn_more).performClick();
        ((ViewGroup) activity.toolbar.morePopup.popup.getContentView()).getChildAt(0).performClick();
        TestSupport.waitFor(() -> activity.currentFragment.getTag() == null);
        assertEquals("#Graphics | Logo | Material Design Icons | #Library | Gson | MPAndroidChart | DrawableToolbox | "
                + "Android Open Source Project | Stack Overflow and the community!", page(activity));
        click(activity, "Gson");
        assertEquals("https://github.com/google/gson", shadow.getNextStartedActivity().getDataString());
        click(activity, "Logo");
        assertEquals("https://www.freepik.com/home", shadow.getNextStartedActivity().getDataString());
    }

    @Test
    public void defaultsLookupsChoicesAndSavedRuleOrder() {
        SharedPreferences prefs = PrefRegistry.prefs;
        // stored values survive, missing leaves get their defaults, groups' own keys get none
        prefs.edit().clear().putInt("10200", 10202).commit();
        SharedPreferences.Editor editor = prefs.edit();
        // Only keys that are absent get a default. The stored 10202 is kept, and keys of groups
        // such as 10000 and 40300 get no value.
        PrefRegistry.writeMissingDefaults(PrefRegistry.items, editor);
        editor.commit();
        assertEquals(10202, prefs.getInt("10200", 0));
        assertEquals(30301, prefs.getInt("30300", 0));
        assertTrue(prefs.getBoolean("30100", false));
        assertFalse(prefs.contains("10000") || prefs.contains("40300") || prefs.contains("NULL"));

        // a value that is not one of the options is not stored
        SelectItem dark = (SelectItem) PrefRegistry.getItem(10200);
        // save() returns false and leaves the stored value alone when 12345 is not one of the
        // item's option values.
        assertFalse(dark.save(12345));
        assertEquals(10202, prefs.getInt("10200", 0));

        // lookups: nested items are found, the first of a duplicated id wins, -1 finds nothing
        assertSame(PrefRegistry.items.get(2), PrefRegistry.getItem(102));
        assertEquals(40310, PrefRegistry.getItem(40310).itemId);
        assertNull(PrefRegistry.getItem(-1));
        assertNull(PrefRegistry.getItem(99999));

        // the rules' order is saved and read back on the next start; unknown ids are dropped
        CollapsibleGroup rules = (CollapsibleGroup) PrefRegistry.getItem(40300);
        List<PrefItem> children = new ArrayList<>(rules.getChildren());
        // The new order is written as a comma-terminated list of child ids, "40330,40310,40320,".
        rules.reorder(Arrays.asList(children.get(2), children.get(0), children.get(1)));
        assertEquals("40330,40310,40320,", prefs.getString("40300", null));
        prefs.edit().putString("40300", "40320,99,40330,").commit();
        // A new group built from the same children reads the stored order. The unknown id 99 is
        // dropped, and so is 40310, which is not listed, so only 40320 and 40330 remain.
        CollapsibleGroup restarted = new CollapsibleGroup(40300, 0);
        restarted.addChildren(children.toArray(new PrefItem[0]));
        assertEquals(Arrays.asList(children.get(1), children.get(2)), restarted.getChildren());
    }
}
