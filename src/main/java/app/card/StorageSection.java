/*
 * Storages card that lists each volume known to StorageVolumes.instance as a row with a usage bar
 * and text. It registers itself as a volume listener and builds the list at construction. On each
 * volume change it rebuilds the list from scratch, replaces the card's content view and calls
 * rebind.
 */
package app.card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.util.Utils;

import app.base.BaseActivity;
import app.storage.ResourceUtils;
import app.storage.StorageVolumes;

import com.melnovia.bitcleaner.R;

import java.util.List;

public class StorageSection extends CardItem implements StorageVolumes.VolumeListener {

    public BaseActivity activity;

    public StorageSection(BaseActivity _activity) {
        caption = ResourceUtils.getString(R.string.storages);
        activity = _activity;
        StorageVolumes.instance.listeners.add(this);
        rebuildStorageList();
    }

    @Override
    public boolean hasAction () {
        return false;
    }

    @Override
    public void onVolumesChanged(List<StorageVolumes.Volume> volumes) {
        rebuildStorageList();
    }

    public void rebuildStorageList() {
        // A new container is made each time, so rows from an earlier build are never kept; with
        // null or no volumes, the card gets an empty container.
        LinearLayout storageContainer = new LinearLayout(activity);
        storageContainer.setOrientation(LinearLayout.VERTICAL);

        storageContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        StorageVolumes storageHandler = StorageVolumes.instance;

        List<StorageVolumes.Volume> volumes = storageHandler.volumes;
        if (volumes != null && !volumes.isEmpty()) {
            for (int i = 0; i < volumes.size(); i++) {
                StorageVolumes.Volume volume = volumes.get(i);

                View item = LayoutInflater.from(storageContainer.getContext())
                        .inflate(R.layout.view_storage, storageContainer, false);

                ProgressBar pb = item.findViewById(R.id.progress);
                pb.setIndeterminate(false);
                pb.setMax(100);
                // The primary progress is set to full, and the share of used space is shown as
                // secondary progress.
                pb.setProgress(100);
                long totalSpace = volume.totalSpace;
                long usedSpace = totalSpace - volume.freeSpace;
                // Float division keeps the fraction: 48 GB used of 64 GB gives 0.75 * 100 = 75,
                // where integer division would give 0.
                int pct = Math.round(usedSpace / (float) totalSpace * 100);
                pb.setSecondaryProgress(pct);

                TextView piTitle = item.findViewById(R.id.pi_title);
                // Both branches show the description; only the primary volume gets the phone icon,
                // and other volumes keep the layout's icon.
                if (volume.primary) {
                    piTitle.setText(volume.description);
                    ((ImageView) item.findViewById(R.id.sd_card_icon)).setImageResource(R.drawable.ic_cellphone);
                } else {
                    piTitle.setText(volume.description);
                }

                String usedSpaceStr = Utils.formatSize(usedSpace);
                String totalSpaceStr = Utils.formatSize(totalSpace);

                ((TextView) item.findViewById(R.id.pi_desc)).setText(
                        ResourceUtils.getString(R.string.storage_used_desc, usedSpaceStr, totalSpaceStr));

                storageContainer.addView(item);
            }
        }

        content = storageContainer;
        rebind();
    }
}
