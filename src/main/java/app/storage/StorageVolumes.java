/*
 * Keeps a list of storage volumes, built from the app's external files directories, each with its
 * root, space figures, description, flags and any persisted tree URI granted for that root.
 * refreshVolumes updates the list in place, and DocumentFiles.findStorageVolume walks it to map a
 * file to its volume. Listeners are held here but notified elsewhere: StorageRefreshTask calls
 * refreshVolumes and then posts onVolumesChanged to the main thread.
 */
package app.storage;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.melnovia.bitcleaner.AppObject;
import com.melnovia.bitcleaner.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageVolumes {
    public static class Volume {
        public long freeSpace;
        public File rootFile;
        /**
         * A persisted tree URI whose resolved path equals this root; null until such a grant is
         * found.
         */
        public Uri treeUri;
        public String description = null;
        public boolean emulated = false;
        public boolean primary = false;
        public boolean removable = false;
        public long totalSpace = 0;

        public Volume(File root) {
            this.freeSpace = 0;
            this.treeUri = null;
            this.rootFile = root;
        }

        public String getPath() {
            return this.rootFile.getPath();
        }

        /**
         * A volume counts as usable if its root can be both read and written directly, or if a
         * tree URI gives document access.
         */
        public boolean isAccessible() {
            return (this.rootFile.canRead() && this.rootFile.canWrite()) || this.treeUri != null;
        }
    }

    public static interface VolumeListener {
        void onVolumesChanged(List<Volume> list);
    }
    /**
     * Not assigned in this class; callers set it before use.
     */
    public static StorageVolumes instance;
    /**
     * Index 0 always holds the primary volume, because refreshVolumes marks only position 0 as
     * primary.
     */
    public List<Volume> volumes = new ArrayList<Volume>();
    public List<VolumeListener> listeners = new ArrayList<VolumeListener>();

    public boolean canWriteToPrimary() {
        if (!AppUtils.hasPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return false;
        }
        Volume primary = null;
        try {
            // An empty list throws here, which leaves primary null and makes the method return
            // false.
            primary = this.volumes.get(0);
        }
        catch (IndexOutOfBoundsException e) { }
        if (primary == null) {
            return false;
        }
        return primary.isAccessible();
    }

    /**
     * Entries are matched by position and reused while their root stays the same. On later calls
     * the sizes change and a newly persisted tree URI is taken up, while the flags and description
     * stay as first set. Entries of volumes no longer present are removed.
     */
    public final void refreshVolumes() {
        Context context = AppObject.instance;
        ContentResolver contentResolver = context.getContentResolver();
        List<UriPermission> permissions = contentResolver.getPersistedUriPermissions();
        // Entries can be null for volumes that are not currently available; those are skipped and
        // do not advance i.
        File[] volumeDirs = ContextCompat.getExternalFilesDirs(AppObject.instance, null);
        // Counts only the directories that are present
        int i = 0;
        for (File volumeDir : volumeDirs) {
            if (volumeDir != null) {
                String absoluteVolumePath = volumeDir.getAbsolutePath();
                // Cuts the path before its last "/Android", so
                // "/storage/emulated/0/Android/data/…/files" gives the root "/storage/emulated/0".
                String rootPath = absoluteVolumePath.substring(0, absoluteVolumePath.lastIndexOf("/Android"));
                Volume volume = null;
                try {
                    volume = this.volumes.get(i);
                }
                catch (IndexOutOfBoundsException e) { }
                // Another root at this position (a card ejected or swapped) drops this entry and
                // the ones after it; they are built anew.
                if (volume != null && !volume.getPath().equals(rootPath)) {
                    volumes.subList(i, volumes.size()).clear();
                    volume = null;
                }
                if (volume == null) {
                    volume = new Volume(new File(rootPath));
                    // The primary volume uses the no-argument Environment checks, while other
                    // volumes are checked by their own directory.
                    if (i == 0) {
                        volume.primary = true;
                        volume.removable = Environment.isExternalStorageRemovable();
                        volume.emulated = Environment.isExternalStorageEmulated();
                    }
                    else if (i >= 1) {
                        volume.primary=false;
                        volume.removable = Environment.isExternalStorageRemovable(volumeDir);
                        volume.emulated = Environment.isExternalStorageEmulated(volumeDir);
                    }
                    // Description order: primary and removable, then primary and emulated
                    // ("internal"), then plain primary; non-primary volumes are an SD card if
                    // removable and emulated storage otherwise.
                    if (volume.primary) {
                        if (volume.removable) {
                            volume.description = ResourceUtils.getString(R.string.primary_storage) + " (" + ResourceUtils.getString(R.string.removable) + ")";
                        }
                        else if (volume.emulated) {
                            volume.description = ResourceUtils.getString(R.string.internal_storage);
                        }
                        else {
                            volume.description = ResourceUtils.getString(R.string.primary_storage);
                        }
                    }
                    else if (volume.removable) {
                        volume.description = ResourceUtils.getString(R.string.sd_card);
                    }
                    else {
                        volume.description = ResourceUtils.getString(R.string.emulated_storage);
                    }
                    volumes.add(volume);
                }
                // getPathFromUri turns each grant into an absolute path, and the first grant equal
                // to the root wins, so a grant for a subfolder never matches. If none matches, a
                // tree URI found earlier stays.
                for (UriPermission permission : permissions) {
                    String permissionPath = DocumentFiles.getPathFromUri(permission.getUri());
                    if (rootPath.equals(permissionPath)) {
                        volume.treeUri = permission.getUri();
                        break;
                    }
                }
                // Space figures are read again on every refresh, unlike the flags and description.
                volume.totalSpace = volumeDir.getTotalSpace();
                volume.freeSpace = volumeDir.getFreeSpace();
                i += 1;
            }
        }
        // Drops entries beyond the last present directory, e.g. two entries before and one
        // directory now gives i = 1, so index 1 is removed.
        volumes.subList(i, volumes.size()).clear();
    }
}
