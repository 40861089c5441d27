/*
 * Background work that makes sure app settings are loaded and then checks whether primary storage
 * is writable, logging each step through LogWriter. Both paths return success, so the worker has
 * no effect beyond loading settings and logging.
 */
package com.melnovia.bitcleaner.worker;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.storage.LogWriter;
import app.storage.StorageVolumes;
import app.storage.AppUtils;

import com.melnovia.bitcleaner.AppObject;

public class StatisticsWorker extends Worker {

    public StatisticsWorker(Context _context, WorkerParameters _workerParams) {
        super(_context, _workerParams);
        // Read here but not used
        long megabyte = AppUtils.ByteSize.megabyte;
    }

    @Override
    public Result doWork() {
        LogWriter.currentWriter();
        LogWriter.writeLine(null, "1");

        // Settings are loaded before the storage check, in the same way as in ScanWorker.
        if (!AppObject.instance.isDataLoaded()) {
            LogWriter.writeLine(null, "2");
            AppObject.instance.initSettings();
        }

        LogWriter.writeLine(null, "5");
        if (!StorageVolumes.instance.canWriteToPrimary()) {
            LogWriter.writeLine(null, "6");
            return new Result.Success();
        }

        return new Result.Success();
    }
}
