/*
 * Quick scan card whose action opens the tool chosen by toolId once init has marked it ready, and
 * whose static helper builds one row per Entry. Each row shows the entry's name and a placeholder
 * icon at once. A background thread then loads the real icon and hands it to the main thread to
 * apply.
 */
package app.card;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.cleaner.entry.Entry;
import app.storage.DocumentFiles;

import com.melnovia.bitcleaner.R;
import com.melnovia.bitcleaner.tool.ToolActivity;

public class QuickScanItem extends CardItem {

    public int toolId = 0;
    public long size = 0;
    public boolean ready = false;

    /**
     * Called once the card's fields are filled; its button works from then on.
     */
    public void init() {
        ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    @Override
    public boolean hasAction () {
        return true;
    }

    /**
     * Calls before init return silently. The card's holder must be bound, since its view context
     * is used as the Activity that starts the tool.
     */
    @Override
    public void onAction() {
        if (!isReady()) return;
        ToolActivity.start
                ((Activity) holder.itemView.getContext(), toolId, "rand2");
    }

    public static View createItemView(ViewGroup parent, Entry entry) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewGroup itemView = (ViewGroup) inflater.inflate
                (R.layout.view_quick_scan_item, parent, false);

        TextView itemName = itemView.findViewById(R.id.name);
        itemName.setText(entry.name);

        ImageView itemIcon = itemView.findViewById(R.id.icon);
        // Placeholder that stays until the background load below, if it succeeds, replaces it.
        itemIcon.setImageResource(entry.getIconResource());

        // One thread is started for each row view created.
        new Thread(new IconLoadTask(entry, itemIcon)).start();

        return itemView;
    }

    public static final class IconLoadTask  implements Runnable {
        public DocumentFiles.ThumbnailResult loadedIcon;
        public final Entry entry;
        public final ImageView icon;

        public IconLoadTask(Entry entry, ImageView iconView) {
            this.entry = entry;
            this.icon = iconView;
        }

        @Override
        public void run() {
            loadedIcon = entry.getIcon();
            // A null result posts nothing, so the placeholder stays. Otherwise the view is updated
            // on the main looper, the thread that views must be touched from.
            if (loadedIcon != null) new Handler(Looper.getMainLooper())
                    .post(new IconApplyTask(this));

        }

        public static class IconApplyTask implements Runnable {
            public final IconLoadTask loadTask;

            public IconApplyTask(IconLoadTask loadTask) {
                this.loadTask = loadTask;
            }

            @Override
            public void run() {
                DocumentFiles.ThumbnailResult result = loadTask.loadedIcon;
                ImageView icon = loadTask.icon;
                // A drawable icon wins over a bitmap thumbnail; with both null, the placeholder
                // stays.
                if (result.icon != null) icon.setImageDrawable(result.icon);
                else if (result.thumbnail != null) icon.setImageBitmap(result.thumbnail);
            }
        }

    }

}
