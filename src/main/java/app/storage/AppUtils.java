/*
 * Static helpers for several tasks. They check permissions, with requestPermissions starting a
 * UsageAccessRequest when anything is missing. They also map byte sizes to colors and schedule the
 * periodic background scan through WorkManager.
 */
package app.storage;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import androidx.core.content.ContextCompat;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import app.base.BaseActivity;
import app.permission.RequestCallback;
import app.permission.UsageAccessRequest;
import app.prefs.PrefRegistry;

import com.melnovia.bitcleaner.AppObject;
import com.melnovia.bitcleaner.R;
import com.melnovia.bitcleaner.worker.ScanWorker;

import java.util.concurrent.TimeUnit;

public class AppUtils {

    public static BaseActivity currentActivity;


    /**
     * Returns true when every permission is already held. Otherwise it starts a UsageAccessRequest
     * for all of them and returns false, and the caller learns the outcome through callback.
     */
    public static boolean requestPermissions(BaseActivity activity, RequestCallback callback, String... permissions) {
        if (!hasPermissions(permissions)) {
            UsageAccessRequest request = new UsageAccessRequest(activity, callback);
            request.permissions = permissions;
            request.start();
            return false;
        }
        return true;
    }


    /**
     * Usage stats is an app-op rather than a runtime permission, so it is checked through
     * AppOpsManager; every other permission goes through checkSelfPermission. Any missing
     * permission returns false, and an empty list returns true.
     */
    public static boolean hasPermissions(String... permissions) {
        for (String perm : permissions) {
            if (perm.equals(Manifest.permission.PACKAGE_USAGE_STATS)) {
                // Below API 22 the usage-stats check is skipped and counted as held.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1)
                    continue;
                AppOpsManager appOpsManager = (AppOpsManager) AppObject.instance.getSystemService(Context.APP_OPS_SERVICE);
                // From API 29 the call is unsafeCheckOpNoThrow, which replaces the deprecated
                // checkOpNoThrow used on older levels.
                int mode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        ? appOpsManager.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        Process.myUid(), AppObject.instance.getPackageName())
                        : appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        Process.myUid(), AppObject.instance.getPackageName());
                // The permissions listed after usage stats are checked too.
                if (mode != AppOpsManager.MODE_ALLOWED) return false;
            } else if (!(ContextCompat.checkSelfPermission(AppObject.instance, perm) == PackageManager.PERMISSION_GRANTED)) return false;
        }
        return true;
    }


    /**
     * Thresholds use binary units and are tested from largest down. Example: 250 MB (262,144,000
     * bytes) is under 500 MB but at least 100 MB, so it maps to orange.
     */
    public static int colorForSize(long size) {
        if (size >= ByteSize.gigabyte)
            return R.color.red;
        else if (size >= 500 * ByteSize.megabyte)
            return R.color.deep_orange;
        else if (size >= 100 * ByteSize.megabyte)
            return R.color.orange;
        else if (size >= 10 * ByteSize.megabyte)
            return R.color.amber;
        else
            return R.color.green;
    }


    /**
     * Binary multiples, initialized in textual order so each builds on the one above: megabyte is
     * 1,048,576 bytes and gigabyte 1,073,741,824 bytes.
     */
    public static class ByteSize {

        public static long kilobyte = 1024;
        public static long megabyte = 1024 * kilobyte;
        public static long gigabyte = 1024 * megabyte;
        public static long terabyte;

    }


    public enum Level { L0, L1, L2, L3, L4 }


    public static void scheduleScan() {

        TimeUnit scheduleUnit = TimeUnit.DAYS;
        int interval = 1;
        // The stored values 30302, 30303 and 30304 choose 3, 7 and 15 days. Any other value keeps
        // the 1-day default.
        int intervalId = PrefRegistry.readInt(30300, 30301);
        switch (intervalId) {
            case 30302:
                interval = 3;
                break;
            case 30303:
                interval = 7;
                break;
            case 30304:
                interval = 15;
                break;
        }


        LogWriter.currentWriter();
        // Logs a line such as "ScanWorker 7 DAYS".
        LogWriter.writeLine(null, ScanWorker.class.getSimpleName() + " " + interval + " " + scheduleUnit.name());

        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(ScanWorker.class, interval, scheduleUnit)
                .addTag("bc_scan")
                .build();
        // REPLACE cancels any existing work named bc_scan. Calling this again after the interval
        // changes therefore reschedules the scan rather than adding a second periodic job.
        WorkManager
                .getInstance(AppObject.instance)
                .enqueueUniquePeriodicWork("bc_scan", ExistingPeriodicWorkPolicy.REPLACE, request);

    }

}
