/*
 * Deletes the checked files of each duplicate group on a background task, publishing progress
 * before every file, and returns the tallies in a CountedRecord. The caller must set files and
 * bytesLeft before the task starts; DuplicateTool fills them from the saved scan result. Each
 * deletion within the first five seconds is followed by a 20 ms spin, and a run that took under
 * 1.5 s spins once more at the end.
 */
package app.duplicate;

import android.os.SystemClock;

import app.tool.ToolScreen;
import app.cleaner.entry.AggregateEntry;
import app.cleaner.entry.FileEntry;
import app.cleaner.state.CountedRecord;
import app.cleaner.task.ScanTask;
import app.storage.DocumentFiles;

import java.io.File;
import java.util.List;

public class CleanTask extends ScanTask {
    /**
     * Groups to clean. This must be set before the task runs, because doInBackground iterates it
     * directly.
     */
    public List<AggregateEntry> files = null;
    /**
     * Starts at the selected total and drops by each deleted file's size. For example, 300 bytes
     * left minus a 100-byte deletion is published as 200 at the next file.
     */
    public long bytesLeft = 0;
    public long bytes = 0;
    public int deleted = 0;
    /**
     * Counts checked files whose deletion failed. Unchecked files are not counted anywhere.
     */
    public int skipped = 0;

    public CleanTask(ToolScreen cleaner) {
        super(cleaner);
    }

    @Override
    public Object doInBackground(Object[] objects) {
        long start = System.currentTimeMillis();
        for (AggregateEntry entry : files) {
            List<FileEntry> children = entry.children;
            for (FileEntry child : children) {
                // Progress is published for every child, checked or not, before its deletion is
                // tried.
                result.name = entry.name;
                // The progress size carries the bytes still left to clean.
                result.size = bytesLeft;
                this.publishProgress();
                if (child.checked) {
                     File file = new File(child.path);
                     // The size is read first because the file is gone once deleteFile succeeds.
                     long size = DocumentFiles.getSize(file);
                    if (DocumentFiles.deleteFile(file)) {
                        deleted++;
                        bytesLeft -= size;
                        bytes += size;
                        // The per-file spin applies only while under five seconds of wall time
                        // have passed since the loop began.
                        if (System.currentTimeMillis() - start < 5000) {
                            // busy-wait about 20 ms of thread time
                            long now = SystemClock.currentThreadTimeMillis();
                            long lastUpdate = 0;
                            while (lastUpdate <= 20) {
                                lastUpdate = SystemClock.currentThreadTimeMillis() - now;
                            }
                        }
                    } else skipped++;
                }
            }
        }

        // The final spin runs only when the whole pass took under 1.5 s of wall time.
        if (System.currentTimeMillis() - start < 1500) {
            // busy-wait about 1.5 s of thread time
            long now = SystemClock.currentThreadTimeMillis();
            long lastUpdate = 0;
            while (lastUpdate <= 1500) {
                lastUpdate = SystemClock.currentThreadTimeMillis() - now;
            }
        }

        // itemCount holds the deleted count, count holds the failures and size holds the
        // freed bytes.
        CountedRecord countedRecord = new CountedRecord(cleaner);
        countedRecord.itemCount = deleted;
        countedRecord.count = skipped;
        countedRecord.size = bytes;
        return countedRecord;
    } }
