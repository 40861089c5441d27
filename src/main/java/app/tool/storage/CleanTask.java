package app.tool.storage;

import android.os.SystemClock;

import app.tool.ToolScreen;
import app.cleaner.entry.Entry;
import app.cleaner.entry.FileEntry;
import app.cleaner.entry.GroupEntry;
import app.cleaner.state.CountedRecord;
import app.cleaner.task.ScanTask;
import app.storage.DocumentFiles;

import java.io.File;
import java.util.List;

/**
 * Deletes the checked FileEntry children of each GroupEntry in items and reports the totals. items
 * must be set before execution; iterating a null list throws.
 */
public class CleanTask extends ScanTask {
    public List<Entry> items = null;
    public long pendingBytes = 0;
    public long freedBytes = 0;
    public int deletedCount = 0;
    public int failedCount = 0;

    public CleanTask(ToolScreen tool) {
        super(tool);
    }

    @Override
    public Object doInBackground(Object[] params) {
        long nowTime = System.currentTimeMillis();
        // Only children of group entries are deleted. A top-level entry that is not a GroupEntry
        // is skipped.
        for (Entry item : items) {
            if (item instanceof GroupEntry) {
                GroupEntry group = (GroupEntry) item;
                for (Entry child : group.children) {
                    result.name = item.name;
                    // The progress size carries the bytes still pending. It starts from the
                    // total the caller sets and drops by each deleted file's size.
                    result.size = pendingBytes;
                    publishProgress();
                    if (child instanceof FileEntry && child.checked) {
                        File file = new File(((FileEntry) child).path);
                        // The size is read before deleting because the file cannot be measured
                        // once it is gone.
                        long fileSize = DocumentFiles.getSize(file);
                        if (DocumentFiles.deleteFile(file)) {
                            deletedCount++;
                            pendingBytes -= fileSize;
                            freedBytes += fileSize;
                            // The per-file pause applies only in the first 5 s, so a large clean
                            // is not slowed throughout.
                            if (System.currentTimeMillis() - nowTime < 5000) {
                                // Busy-wait about 20 ms of thread time so the progress stays visible
                                long threadStart = SystemClock.currentThreadTimeMillis();
                                for (long elapsed = 0; elapsed <= 20; elapsed = SystemClock.currentThreadTimeMillis()
                                        - threadStart) {}
                            }
                        } else {
                            failedCount++;
                        }
                    }
                }
            }
        }
        if (System.currentTimeMillis() - nowTime < 1500) {
            // Busy-wait so a quick clean still shows its progress for a moment
            long threadStart = SystemClock.currentThreadTimeMillis();
            for (long elapsed = 0; elapsed <= 1500; elapsed = SystemClock.currentThreadTimeMillis() - threadStart) {}
        }
        // itemCount holds deleted files, count holds failures and size holds the freed bytes.
        CountedRecord record = new CountedRecord(cleaner);
        record.itemCount = deletedCount;
        record.count = failedCount;
        record.size = freedBytes;

        return record;
    }
}
