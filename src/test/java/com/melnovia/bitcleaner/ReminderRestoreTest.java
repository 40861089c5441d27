/*
 * Exercises the periodic reminder scan, its notification and its boot rescheduling, and also the
 * ways a tool result is restored: activity recreation, a save file after process death, a Gson
 * round trip of entries, and the quick scan cache row. Work runs through the app's own
 * WorkManagerImpl. ScanWorker instances are built through the configured worker factory, so tests
 * can call doWork and visitRecord directly. Notifications are read from the shadow of the manager
 * that Notifier holds, reached by reflection. State held in AppObject.instance, PrefRegistry and
 * ToolRegistry carries from one step to the next, so tests set it explicitly where it matters.
 */
package com.melnovia.bitcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import app.card.QuickScanItem;
import app.cleaner.entry.AggregateEntry;
import app.cleaner.entry.AppEntry;
import app.cleaner.entry.Entry;
import app.cleaner.entry.FileEntry;
import app.cleaner.entry.GroupEntry;
import app.cleaner.state.Record;
import app.cleaner.state.SaveState;
import app.data.cache.CacheDao;
import app.data.cache.CacheEntry;
import app.prefs.PrefRegistry;
import app.result.item.HeaderItem;
import app.storage.AppUtils;
import app.storage.Notifier;
import app.tool.ToolRegistry;
import app.ui.list.RecyclerFragment;

import app.util.Utils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.melnovia.bitcleaner.dashboard.DashboardActivity;
import com.melnovia.bitcleaner.tool.ToolActivity;
import com.melnovia.bitcleaner.worker.ScanWorker;
import com.melnovia.bitcleaner.worker.StatisticsWorker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The reminder scan (ScanWorker "bc_scan", its notification, BootReceiver, StatisticsWorker)
 * and restoring (a tool screen recreated, the quick scan cache).
 * WorkManager's test driver (work-testing) is not served for 2.3.4, so the tests run the work
 * through the app's own WorkManager: the periodic "bc_scan" work is started with
 * WorkManagerImpl.startWork, which is what JobScheduler's SystemJobService calls when the period
 * is due; a one-time request runs through WorkManager's own greedy scheduler.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderRestoreTest {

    @After
    public void tearDown() {
        // Moves the app to the background before resetting, undoing any onMoveToForeground a test
        // made so the next test does not start in the foreground.
        AppObject.instance.onMoveToBackground();
        TestSupport.reset();
    }

    static WorkManagerImpl workManager() {
        // The reminder work is expected to be already scheduled in this instance when a test
        // begins.
        return (WorkManagerImpl) WorkManagerImpl.getInstance(AppObject.instance);
    }

    static WorkInfo reminderWork() throws Exception {
        // get() blocks until the query finishes; the unique name bc_scan must map to exactly one
        // work entry.
        List<WorkInfo> work = workManager().getWorkInfosForUniqueWork("bc_scan").get();
        assertEquals(1, work.size());
        return work.get(0);
    }

    /** WorkManager's database refuses the main thread. */
    static <T> T offMain(Callable<T> call) throws Exception {
        // The call runs on a new thread while this thread waits up to 10 seconds. A timeout throws
        // TimeoutException, and an exception inside the call comes back wrapped in
        // ExecutionException.
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        return task.get(10, TimeUnit.SECONDS);
    }

    /** Notifier posts through its own manager, bound to the first Application of the JVM. */
    static List<Notification> notifications() {
        // The mNotificationManager field is read by reflection, and its shadow lists every
        // notification posted through it.
        NotificationManager manager = ReflectionHelpers.getField(Notifier.notificationManager, "mNotificationManager");
        return shadowOf(manager).getAllNotifications();
    }

    static File sparse(File dir, String name, long size) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength extends the file without writing data; for 150L << 20 that is 157286400
            // bytes.
            out.setLength(size);
        }
        return file;
    }

    /** A ScanWorker made the way WorkManager's WorkerWrapper makes it. */
    static ScanWorker worker() {
        WorkManagerImpl wm = workManager();
        // The parameters carry a random id, empty input data, the bc_scan tag, run attempt 0, and
        // WorkManager's own executor, task executor and worker factory; the last two arguments are
        // null.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY,
                Collections.singletonList("bc_scan"), new WorkerParameters.RuntimeExtras(), 0,
                wm.getConfiguration().getExecutor(), wm.getWorkTaskExecutor(),
                wm.getConfiguration().getWorkerFactory(), null, null);
        // createWorkerWithDefaultFallback tries the configured factory and otherwise instantiates
        // the class by name, so the cast yields a real ScanWorker.
        return (ScanWorker) wm.getConfiguration().getWorkerFactory()
                .createWorkerWithDefaultFallback(AppObject.instance, ScanWorker.class.getName(), params);
    }

    @Test
    public void reminderWorkNotifiesOverThresholdAndItsTapOpensTheDashboard() throws Exception {
        // A sparse 150 MB file is large enough to make the worker post a notification, as asserted
        // below.
        sparse(new File(TestSupport.grantStorage(), "t"), "huge.log", 150L << 20);
        WorkInfo work = reminderWork();
        // The reminder is enqueued before the test does anything, and it carries bc_scan as a tag
        // as well as a unique name.
        assertEquals(WorkInfo.State.ENQUEUED, work.getState());
        assertTrue(work.getTags().contains("bc_scan"));

        AppUtils.currentActivity = null; // the work runs in the background, with no screen of the app open
        // startWork runs the periodic work now instead of waiting for its period; the test then
        // polls until a notification is posted.
        workManager().startWork(work.getId().toString());
        TestSupport.waitFor(() -> !notifications().isEmpty());

        Notification notification = notifications().get(0);
        assertEquals("bc_main", notification.getChannelId());
        assertEquals(AppObject.instance.getString(R.string.x_junk_files, Utils.formatSize(150L << 20)),
                notification.extras.getString(Notification.EXTRA_TITLE));

        // Sending the content intent only records the started activity, so DashboardActivity is
        // then built by hand from the recorded intent.
        notification.contentIntent.send();
        Intent tap = shadowOf(AppObject.instance).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), tap.getComponent().getClassName());
        List<String> events = FirebaseAnalytics.getInstance(AppObject.instance).eventNames;
        // Counting before the build lets the assertion prove that opening from the notification
        // logs session_start_notif exactly once more.
        int logged = Collections.frequency(events, "session_start_notif");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, tap).setup().get();
        assertEquals(logged + 1, Collections.frequency(events, "session_start_notif"));
        // Opening the dashboard also clears the reminder notification.
        assertTrue(notifications().isEmpty());
        // Waiting until the dashboard's own scan ends keeps it from running into tearDown.
        TestSupport.waitFor(() -> !dashboard.isScanning);
    }

    @Test
    public void reminderThresholdFollowsTheChosenSize() {
        // Each pair holds a value for pref 30200 and the threshold in megabytes that value is
        // expected to set.
        long mb = AppUtils.ByteSize.megabyte;
        int[][] options = {{30201, 100}, {30202, 500}, {30203, 1000}};
        for (int[] option : options) {
            PrefRegistry.getItem(30200).save(option[0]);
            ScanWorker worker = worker();
            worker.pendingScans = 1;
            Record first = new Record();
            // For 100 MB the first record is 100 × mb − 1 bytes, one byte short, so nothing is
            // posted. The second record adds 1 byte and the running total reaches exactly 100 ×
            // mb, which posts. So totals add up across records and reaching the threshold is
            // enough.
            first.size = option[1] * mb - 1;
            worker.visitRecord(first);
            assertEquals(option[1] + " MB", 0, notifications().size());
            // a late report after the last pending scan checks the total again
            Record second = new Record();
            second.size = 1;
            worker.visitRecord(second);
            assertEquals(option[1] + " MB", 1, notifications().size());
            // Cancelling the posted notification lets the next option start counting from zero.
            Notifier.notificationManager.cancelAll();
        }
    }

    @Test
    public void reminderScanSkipsWithoutStorageAndInForeground() {
        ScanWorker worker = worker();
        // Storage is not granted yet, so doWork returns Success without starting any scan and
        // pendingScans stays 0.
        assertTrue(worker.doWork() instanceof ListenableWorker.Result.Success);
        assertEquals(0, worker.pendingScans);

        TestSupport.grantStorage();
        // Storage is granted now, but with the app in the foreground the worker again starts
        // nothing; tearDown moves the app back to the background.
        AppObject.instance.onMoveToForeground();
        assertTrue(worker.doWork() instanceof ListenableWorker.Result.Success);
        assertEquals(0, worker.pendingScans);
    }

    @Test
    public void bootSchedulesTheReminderAtTheChosenIntervalAndTurningItOffCancelsIt() throws Exception {
        // Setting 30300 to 30303 chooses the interval, which the WorkSpec below shows as 7 days.
        PrefRegistry.getItem(30300).save(30303);
        String before = reminderWork().getId().toString();

        // The boot broadcast replaces the reminder work, so its id changes while bc_scan still has
        // exactly one entry.
        AppObject.instance.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestSupport.waitFor(() -> true);
        WorkInfo work = reminderWork();
        assertNotEquals(before, work.getId().toString());
        assertEquals(WorkInfo.State.ENQUEUED, work.getState());
        String id = work.getId().toString();
        // The WorkSpec comes from WorkManager's database, which refuses the main thread, so the
        // query runs through offMain.
        assertEquals(TimeUnit.DAYS.toMillis(7),
                offMain(() -> workManager().getWorkDatabase().workSpecDao().getWorkSpec(id)).intervalDuration);

        // Turning pref 30100 off cancels the work. The entry remains in the CANCELLED state, so
        // reminderWork still finds exactly one.
        PrefRegistry.getItem(30100).save(false);
        TestSupport.waitFor(() -> true);
        assertEquals(WorkInfo.State.CANCELLED, reminderWork().getState());
        // a boot with the reminder off leaves it off
        AppObject.instance.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestSupport.waitFor(() -> true);
        assertEquals(WorkInfo.State.CANCELLED, reminderWork().getState());
    }

    @Test
    public void statisticsWorkerLoadsTheSettingsAndSucceeds() {
        // Resets at the start as well, so the isDataLoaded check at the end follows what this
        // worker run did.
        TestSupport.reset();
        OneTimeWorkRequest request = OneTimeWorkRequest.from(StatisticsWorker.class);
        workManager().enqueue(request);
        TestSupport.waitFor(() -> {
            // get can throw checked exceptions that the lambda cannot pass on, so any failure is
            // rethrown as an AssertionError and fails the test.
            try {
                return workManager().getWorkInfoById(request.getId()).get().getState() == WorkInfo.State.SUCCEEDED;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(AppObject.instance.isDataLoaded());
    }

    static HeaderItem header(ToolActivity activity) {
        // The first adapter item of the current result list is its HeaderItem.
        return (HeaderItem) ((RecyclerFragment) activity.currentFragment).adapter.items.get(0);
    }

    @Test
    public void toolScreenRecreatedShowsTheSameResult() throws Exception {
        File junk = new File(TestSupport.grantStorage(), "t/junk");
        // 3 MB plus 1 MB gives a result size of (3 << 20) + (1 << 20) = 4L << 20 bytes.
        TestSupport.write(junk, "app.log", 3 << 20);
        TestSupport.write(junk, "run.tmp", 1 << 20);
        Intent intent = new Intent(AppObject.instance, ToolActivity.class).putExtra("tid", 10001).putExtra("scan", "rand2");
        // The lifecycle is driven step by step without visible(). With the scan extra, the screen
        // starts on the fragment tagged rand2 while the scan runs.
        ActivityController<ToolActivity> controller = Robolectric.buildActivity(ToolActivity.class, intent)
                .create().start().postCreate(null).resume();
        assertEquals("rand2", controller.get().currentFragment.getTag());

        // rotation while the scan runs: the scan starts again and no error screen comes up
        controller.recreate();
        TestSupport.waitFor(() -> "rand4".equals(controller.get().currentFragment.getTag()));
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("rand7"));
        SaveState result = controller.get().session.result;
        assertEquals(4L << 20, result.size);
        // The row count is kept to compare with the screen rebuilt after process death.
        int rows = ((RecyclerFragment) controller.get().currentFragment).adapter.getItemCount();

        // rotation on the result: the live session is handed to the new activity
        controller.recreate();
        TestSupport.waitFor(() -> true);
        // assertSame shows the very same SaveState object was handed to the new activity.
        assertSame(result, controller.get().session.result);
        assertEquals("rand4", controller.get().currentFragment.getTag());
        assertEquals(Utils.formatSize(4L << 20), header(controller.get()).title);

        // process death: only the bundle survives, the result comes back from saves/s10001
        Bundle state = new Bundle();
        controller.saveInstanceState(state).pause().stop().destroy();
        // Saving and destroying wrote saves/s10001 under the app's external files directory.
        assertTrue(new File(AppObject.instance.getExternalFilesDir(null), "saves/s10001").exists());
        // Clearing the current session removes the in-memory result, so the restored activity can
        // rely only on the bundle and the save file.
        ToolRegistry.currentSession = null;
        ToolActivity restored = Robolectric.buildActivity(ToolActivity.class, intent).setup(state).get();
        TestSupport.waitFor(() -> true);
        SaveState back = restored.session.result;
        // The read-back result is a new object, so its fields are compared by value.
        assertEquals(Arrays.asList(result.size, result.saved, result.totalSize),
                Arrays.asList(back.size, back.saved, back.totalSize));
        assertEquals("rand4", restored.currentFragment.getTag());
        assertEquals(Utils.formatSize(4L << 20), header(restored).title);
        assertEquals(rows, ((RecyclerFragment) restored.currentFragment).adapter.getItemCount());
    }

    @Test
    public void entriesOfEveryKindSurviveTheSaveFile() {
        // One FileEntry is shared by a GroupEntry and appears twice in an AggregateEntry, next to
        // an AppEntry and a plain Entry, so every entry kind goes through a single save.
        FileEntry file = new FileEntry();
        file.path = "/x/a.log";
        file.size = 5;
        file.checked = true;
        GroupEntry group = new GroupEntry("logs");
        group.children.add(file);
        AggregateEntry copies = new AggregateEntry();
        copies.children.addAll(Arrays.asList(file, file));
        AppEntry app = new AppEntry();
        app.packageName = "com.example";
        app.appSize = 100;
        app.cacheSize = 3;
        SaveState save = new SaveState(ToolRegistry.INSTANCE.findTool(10002));
        save.pendingItems = Arrays.asList(group, copies, app, new Entry());
        save.size = 1234;
        save.saved = 99;

        // initGson prepares SaveState.gson, which both halves of the round trip use.
        SaveState.initGson();
        SaveState back = SaveState.gson.fromJson(SaveState.gson.toJson(save, SaveState.class), SaveState.class);
        // The owner comes back as the same tool instance from the registry.
        assertSame(save.owner, back.owner);
        assertEquals(Arrays.asList(1234L, 99L), Arrays.asList(back.size, back.saved));
        FileEntry child = (FileEntry) ((GroupEntry) back.pendingItems.get(0)).children.get(0);
        assertTrue(child.checked && child.size == 5 && "/x/a.log".equals(child.path));
        assertEquals("/x/a.log", ((AggregateEntry) back.pendingItems.get(1)).children.get(1).path);
        assertEquals("com.example", ((AppEntry) back.pendingItems.get(2)).packageName);
        // An AppEntry's size is its app size plus its cache size: 100 + 3 = 103.
        assertEquals(103, back.pendingItems.get(2).getSize());
        assertEquals(Entry.class, back.pendingItems.get(3).getClass());

        JsonObject unknown = new JsonObject();
        unknown.addProperty("key", "ZZ");
        // A JSON object whose key matches no entry kind deserializes to null.
        assertNull(Entry.deserialize(unknown));
    }

    @Test
    public void quickScanCacheIsReadBackByTheFirstScanAfterRestart() throws Exception {
        File junk = new File(TestSupport.grantStorage(), "t/junk");
        File log = TestSupport.write(junk, "app.log", 3 << 20);
        File tmp = TestSupport.write(junk, "run.tmp", 1 << 20);
        // The cache DAO is cast to CacheDao to reach loadEntry.
        CacheDao cache = (CacheDao) Utils.database.cache();
        // No cache row exists for tool 10001 before the first scan.
        assertNull(cache.loadEntry(10001));
        DashboardTest.scanned();
        CacheEntry row = cache.loadEntry(10001);
        assertEquals(4L << 20, row.size);
        assertEquals(2, row.items.size());
        assertTrue(row.items.contains(log.getPath()) && row.items.contains(tmp.getPath()));

        // restart: the cached card lists the files that still exist and skips the walk
        tmp.delete();
        TestSupport.write(new File(junk.getParentFile(), "junk2"), "new.log", 1 << 20);
        // reset followed by initSettings rebuilds the app state the way a fresh start does, and
        // the cache row in the database is still there.
        TestSupport.reset();
        AppObject.instance.initSettings();
        DashboardActivity activity = DashboardTest.scanned();
        QuickScanItem card = null;
        for (QuickScanItem item : DashboardTest.cards(activity))
            if (item.toolId == 10001) card = item;
        assertEquals(4L << 20, card.size);
        // Only app.log is listed, because run.tmp no longer exists and new.log was never among the
        // cached items.
        assertEquals(Collections.singletonList("app.log"),
                DashboardTest.texts(card.content, R.id.name, new ArrayList<>()));
    }
}
