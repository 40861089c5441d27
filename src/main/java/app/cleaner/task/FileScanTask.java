package app.cleaner.task;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import app.tool.ToolScreen;

public abstract class FileScanTask extends ScanTask {

    public FileScanTask(ToolScreen cleaner) {
        super(cleaner);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        throw new AbstractMethodError();
    }

    public abstract void processFile(File file);

    public abstract boolean shouldDescend(File file);

    public void scanDirectory(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null for a path that is not a readable directory, so recursion simply
        // stops there.
        if((null == files) || isCancelled()) {
            return;
        }

        // In quick mode only a random share of the directory's files is scanned.
        if(isQuickMode()) {
            // The share is rounded up, so with sampleRatio 0.25 and 10 files 3 are kept, and with
            // sampleRatio 1 every file is kept in shuffled order.
            int limit = (int) Math.ceil(this.sampleRatio * ((float) files.length));
            ArrayList<File> list = new ArrayList<>(files.length);
            list.addAll(Arrays.asList(files));
            Collections.shuffle(list);
            files = new File[limit];
            for(int i = 0; i < limit; ++i) {
                files[i] = list.get(i);
            }
        }

        for(File file : files) {
            if(this.isCancelled()) {
                return;
            }

            if(file.isFile()) {
                this.processFile(file);
            } else if(file.isDirectory() && this.shouldDescend(file)) {
                this.scanDirectory(file);
            }
        }
    }
}
