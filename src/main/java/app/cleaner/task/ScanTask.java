/*
 * Base background task for the cleaner scans. Subclasses do the work in doInBackground and report
 * through the shared result record, which holds the running size and the current item name. The
 * Android callbacks pass that work on to listener: progress calls visitEntry(result), completion
 * calls visitRecord with the returned record, and both cancel paths call onFailure. Only the
 * progress callback checks listener for null, so listener should be set before the task starts.
 */
package app.cleaner.task;

import android.os.AsyncTask;

import app.cleaner.entry.Entry;
import app.cleaner.entry.GroupEntry;
import app.cleaner.state.NamedRecord;
import app.cleaner.state.Record;
import app.cleaner.state.RecordVisitor;
import app.tool.ToolScreen;

import java.util.ArrayList;
import java.util.List;

public class ScanTask extends AsyncTask {

    public ScanTask(ToolScreen cleaner) {
        this.cleaner = cleaner;
    }

    public ToolScreen cleaner;
    public RecordVisitor listener;
    public ToolScreen.CleanMode mode = ToolScreen.CleanMode.Full;
    /**
     * With sampleRatio left at 1, quick-mode directory scans keep every file.
     */
    public float sampleRatio = 1;
    public long startTime = 0;
    public NamedRecord result = new NamedRecord(null);

    // Picks at most five children, taking them round-robin from the groups.
    public static List<Entry> sampleItems(List<Entry> groups) {
        // Example: groups holding 3, 1 and 2 children yield g0[0], g1[0], g2[0], g0[1], g2[1], and
        // it stops there at five. Entries that are not GroupEntry are skipped.
        int count = 0;
        ArrayList<Entry> items = new ArrayList<>();
        for(int index = 0; index < 5; ++index) {
            for(int groupIndex = 0; groupIndex < groups.size(); ++groupIndex) {
                Entry group = groups.get(groupIndex);
                if(group instanceof GroupEntry) {
                    GroupEntry groupEntry = (GroupEntry) group;
                    if(index < groupEntry.children.size()) {
                        items.add(groupEntry.children.get(index));
                        if(++count >= 5) {
                            return items;
                        }
                    }
                }
            }
        }
        return items;
    }

    public void addBytes(long bytes) {
        // The reclaimable byte total is kept in result.size, which the tool screen formats and
        // colors.
        this.result.size += bytes;
    }

    /**
     * Both quick modes count, whether they are cached or new; Full does not.
     */
    public boolean isQuickMode() {
        return this.mode == ToolScreen.CleanMode.CachedQuick || this.mode == ToolScreen.CleanMode.NewQuick;
    }

    @Override
    public void onCancelled(Object record) {
        listener.onFailure();
    }

    @Override
    public void onPostExecute(Object record) {
        listener.visitRecord((Record) record);
    }

    @Override
    public void onProgressUpdate(Object[] objects) {
        // Progress can fire before a listener is attached, so it is checked here.
        if(listener != null) {
            listener.visitEntry(this.result);
        }
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        listener.onFailure();
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        throw new AbstractMethodError();
    }
}
