/*
 * Background work that, when the app is not in the foreground and primary storage is writable,
 * starts a quick scan task for each enabled tool, with this worker as the listener. Each result
 * arrives in visitRecord, which decrements pendingScans and adds the record's size to
 * totalJunkBytes. When the count reaches zero, the total is compared with a threshold chosen in
 * settings, and a notification is posted if the total reaches it. Before returning, doWork closes
 * the log writer registered under bc_scan, and every path returns success.
 */
package com.melnovia.bitcleaner.worker;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.util.Utils;
import app.cleaner.state.NamedRecord;
import app.cleaner.state.Record;
import app.cleaner.state.RecordVisitor;
import app.analytics.AnalyticsTracker;
import app.prefs.PrefRegistry;
import app.storage.LogWriter;
import app.storage.Notifier;
import app.storage.ResourceUtils;
import app.storage.StorageVolumes;
import app.storage.AppUtils;
import app.tool.ToolRegistry;
import app.tool.ToolScreen;
import app.cleaner.task.ScanTask;

import com.melnovia.bitcleaner.AppObject;
import com.melnovia.bitcleaner.R;

import java.io.FileWriter;
import java.io.IOException;

public class ScanWorker extends Worker implements RecordVisitor {

    /**
     * Counts started tasks that have not yet reported; doWork starts scans only when it is zero.
     */
    public int pendingScans = 0;
    public long totalJunkBytes = 0;

    public ScanWorker(Context _context, WorkerParameters _workerParams) {
        super(_context, _workerParams);
    }

    @Override
    public void visitEntry(NamedRecord _entry) {

    }

    @Override
    public void visitRecord(Record _record) {
        pendingScans--;
        // Each report's size field is added to the running total.
        totalJunkBytes += _record.size;
        if (pendingScans <= 0) {
            // Notification threshold from settings, in megabytes
            int _sizeThreshold = 100;
            // Setting 30200 defaults to 30201; 30202 gives 500 MB, 30203 gives 1000 MB, and any
            // other value keeps 100 MB.
            switch (PrefRegistry.readInt(30200, 30201)) {
                case 30202:
                    _sizeThreshold = 500;
                    break;
                case 30203:
                    _sizeThreshold = 1000;
                    break;
            }
            // E.g. with the 100 MB threshold, a 150 MB total posts the notification and a 90 MB
            // total does not.
            if (totalJunkBytes >= _sizeThreshold * AppUtils.ByteSize.megabyte) {
                // Track when a notification is shown
                AnalyticsTracker.instance.logEvent("notif_shown", null);
                Notifier.showNotification(
                        ResourceUtils.getString(R.string.x_junk_files, Utils.formatSize(totalJunkBytes)),
                        ResourceUtils.getString(R.string.click_to_check_now));
            }
        }
    }

    @Override
    public Result doWork() {
        LogWriter.currentWriter();
        LogWriter.writeLine(null, "1");

        // Loads settings first, so the preference reads made later by the tools and visitRecord
        // see loaded data.
        if (!AppObject.instance.isDataLoaded()) {
            LogWriter.writeLine(null, "2");
            AppObject.instance.initSettings();
        }

        // Skips scanning while the app is visible, but still reports success so the work is not
        // treated as failed.
        if (AppObject.inForeground) {
            LogWriter.writeLine(null, "4");
            return new Result.Success();
        }

        LogWriter.writeLine(null, "5");
        if (!StorageVolumes.instance.canWriteToPrimary()) {
            LogWriter.writeLine(null, "6");
            return new Result.Success();
        }

        LogWriter.writeLine(null, "7");
        if (pendingScans == 0) {
            LogWriter.writeLine(null, "8");
            // Scan enabled tools
            for (ToolScreen tool : ToolRegistry.INSTANCE.tools) {
                if (tool.isEnabled()) {
                    ScanTask scanTask = tool.createScanTask();
                    scanTask.mode = ToolScreen.CleanMode.NewQuick;
                    scanTask.listener = this;
                    scanTask.execute();
                    pendingScans++;
                    LogWriter.writeLine(null, "9 " + tool.title);
                }
            }
        }

        // Removes and closes the writer registered under bc_scan so its buffered lines are written
        // out; an IOException on close is only printed.
        FileWriter toClose = LogWriter.writers.remove("bc_scan");
        if (toClose != null) {
            try {
                toClose.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return new Result.Success();
    }

    @Override
    public void onFailure() {

    }
}
