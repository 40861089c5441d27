/*
 * Defines the duplicate-file tool and its Presenter, which moves between screens identified by the
 * ids rand1 to rand6. Entering rand2 starts a ScanTask. showResult then builds header and group
 * items from result.pendingItems and shows rand4, or shows rand6 when the byte total is zero.
 * Check changes update the selected total and the action button. Entering rand3 hands the pending
 * groups and the selected total to a CleanTask. Between attach and release the Presenter listens
 * to PrefRegistry and rescans when code 40300 or 40400 changes.
 */
package app.duplicate;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.util.Utils;

import app.base.BaseActivity;
import app.card.QuickScanItem;
import app.tool.ToolScreen;
import app.cleaner.entry.AggregateEntry;
import app.cleaner.entry.Entry;
import app.cleaner.entry.FileEntry;
import app.result.IntroFragment;
import app.result.ResultListFragment;
import app.result.detail.FileInfoPage;
import app.result.item.CheckItem;
import app.result.item.GroupItem;
import app.result.item.HeaderItem;
import app.cleaner.state.RecordVisitor;
import app.cleaner.state.SaveState;
import app.ui.list.RecyclerFragment;
import app.pages.item.PageItem;
import app.permission.PermissionRequest;
import app.permission.StorageAccessRequest;
import app.prefs.PrefRegistry;
import app.storage.AppUtils;
import app.storage.ResourceUtils;
import app.storage.StorageVolumes;
import app.ui.ButtonPopup;

import com.melnovia.bitcleaner.R;
import com.melnovia.bitcleaner.settings.SettingsActivity;
import com.melnovia.bitcleaner.tool.ToolActivity;
import com.melnovia.bitcleaner.view.Toolbar;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class DuplicateTool extends ToolScreen {
    public DuplicateTool() {
        // ScanTask also uses taskId to load the cached entry in CachedQuick mode.
        this.taskId = 10002;
        this.title = ResourceUtils.getString(R.string.duplicate_cleaner);
        this.iconRes = R.drawable.ic_file_compare;
    }

    @Override
    public boolean isEnabled() {
        // When this is false, startScan starts a StorageAccessRequest instead of a scan.
        return StorageVolumes.instance.canWriteToPrimary();
    }

    @Override
    public ToolSession createSession() {
        return new DuplicateTool.Presenter(this);
    }

    @Override
    public app.cleaner.task.ScanTask createScanTask() {
        // Returns this package's duplicate ScanTask, which startScan casts back to that type.
        return new ScanTask(this);
    }

    public static class Presenter extends ToolSession implements PrefRegistry.PrefListener, CheckItem.CheckListener {
        /**
         * Built by buildItems and handed to the rand4 fragment. It stays null until the first
         * build.
         */
        public List<PageItem> items;

        public Presenter(ToolScreen cleaner) {
            super(cleaner);
        }

        @Override
        public void onChecked(CheckItem item) {
            if (item.entry instanceof FileEntry) {
                // The condition assigns the item's checked state to the entry and branches on it.
                // It adds the entry size to the selected total when checked and subtracts it
                // otherwise. For example, a 2 MB selection plus a newly checked 1 MB file shows 3
                // MB on the button.
                if (item.entry.checked = item.checked) result.addBytes(item.entry.getSize());
                else result.subtractBytes(item.entry.getSize());
                item.entry.checked = item.checked;

                // The action button stays visible only while some bytes are selected. Unchecking
                // the last file hides it.
                if (result.totalSize > 0) {
                    activity.showActionButton();
                    activity.actionButton.setText(Utils.formatSize(result.totalSize));
                } else {
                    activity.hideActionButton();
                }
            }
        }

        @Override
        public void onLongClick(CheckItem item) {
            // Only file rows carry a path, so only they open the info page.
            if (item.entry instanceof FileEntry) {
                FileInfoPage infoPage = new FileInfoPage(activity);
                infoPage.file = new File(((FileEntry) item.entry).path);
                infoPage.show();
            }
        }

        @Override
        public void onChanged(int code) {
            // The null check on result keeps a preference change made before any scan from
            // starting one. startScan itself ignores the call while a scan is running.
            if ((code == 40300 || code == 40400) && result != null)
                startScan(CleanMode.Full, this);
        }

        @Override
        public void attach(ToolActivity toolActivity) {
            // Releasing first avoids registering this listener twice when attach is called again.
            release();
            activity = toolActivity;

            PrefRegistry.listeners.add(this);
        }

        @Override
        public void release() {
            super.release();

            // After this, the presenter no longer rescans on preference changes.
            PrefRegistry.listeners.remove(this);
        }

        @Override
        public BaseActivity.ContentFragment createFragment(String id, Fragment old) {
            // Reuses the old list fragment when there is one. items must already be built;
            // showResult calls buildItems before it shows "rand4".
            if (id.equals("rand4")) {
                RecyclerFragment content;
                // Reusing the old RecyclerFragment keeps the same list fragment and only swaps its
                // items.
                if (old instanceof RecyclerFragment) content = (RecyclerFragment) old;
                else content = new ResultListFragment();
                content.setItems(items);
                return content;
            } else {
                BaseActivity.ContentFragment content = super.createFragment(id, old);
                // Only the intro screen rand1 gets the duplicate-cleaner text and icon. Other ids
                // use the base fragments unchanged.
                if (content instanceof IntroFragment && "rand1".equals(id)) {
                    IntroFragment intro = (IntroFragment) content;
                    intro.body = ResourceUtils.getString(R.string.duplicate_cleaner_desc);
                    intro.iconRes = R.drawable.ic_file_compare;
                }
                return content;
            }
        }

        @Override
        public void applyState(String id) {
            super.applyState(id);

            if ("rand1".equals(id)) {
                Toolbar toolbar = activity.toolbar;

                ButtonPopup morePopup = new ButtonPopup(activity) {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();

                        switch (v.getId()) {
                            case 0:
                                // The intro menu has a single entry, which opens settings with
                                // code 40000.
                                SettingsActivity.launch(Presenter.this.activity, 40000);
                                break;
                        }
                    }
                };
                morePopup.addButtons(
                        ResourceUtils.getString(R.string.settings)
                );
                toolbar.setMorePopup(morePopup);
            } else if ("rand2".equals(id)) {
                // Entering rand2 starts the full scan, with this presenter receiving its result.
                startScan(CleanMode.Full, this);
            } else if ("rand4".equals(id)) {
                Toolbar toolbar = activity.toolbar;

                ButtonPopup morePopup = new ButtonPopup(activity) {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();

                        // Case 0 dispatches the 40400 code that ScanTask reads for group order.
                        // Case 1 clears the checks of every group. Case 2 opens settings for the
                        // 40300 keep rules.
                        switch (v.getId()) {
                            case 0:
                                PrefRegistry.dispatchAction(Presenter.this.activity, 40400);
                                break;
                            case 1:
                                // Reads the rows from the current fragment's adapter, so this
                                // needs rand4's RecyclerFragment to be the current fragment.
                                List<PageItem> items = ((RecyclerFragment) Presenter.this.activity.currentFragment)
                                        .adapter.items;
                                for (PageItem item : items) if (item instanceof GroupItem) {
                                    ((GroupItem) item).setChildrenChecked(false);
                                }
                                break;
                            case 2:
                                SettingsActivity.launch(Presenter.this.activity, 40300);
                                break;
                        }
                    }
                };
                morePopup.addButtons(
                        ResourceUtils.getString(R.string.sort),
                        ResourceUtils.getString(R.string.deselect_all),
                        ResourceUtils.getString(R.string.auto_selection)
                );
                toolbar.setMorePopup(morePopup);
            } else if ("rand3".equals(id)) {
                CleanTask cleanTask = new CleanTask(tool);
                cleanTask.listener = this;
                if (result instanceof SaveState) {
                    // The raw cast reinterprets the list in place. ScanTask fills pendingItems
                    // with AggregateEntry groups.
                    cleanTask.files = (List<AggregateEntry>) (List) ((SaveState) result).pendingItems;
                    // bytesLeft starts from totalSize, the same selected total that onChecked
                    // shows on the action button.
                    cleanTask.bytesLeft = ((SaveState) result).totalSize;
                }
                startTask(cleanTask);
            }
        }

        @Override
        public void detach() {
            // With a live activity, detaching returns it to the rand2 screen.
            if (hasActivity()) {
                activity.showFragment(activity.session.createFragment("rand2", null), "rand2");
            }
        }

        @Override
        public void restoreSave(Bundle savedInstanceState) {
            super.restoreSave(savedInstanceState);

            // Rebuilds items from the restored result so that a recreated rand4 fragment has rows
            // to show.
            buildItems();
        }

        @Override
        public void onRequestComplete(PermissionRequest request) {
            // A request result of 1 starts the scan that isEnabled blocked before.
            if (request.result == 1) {
                startScan(CleanMode.Full, this);
            }

            super.onRequestComplete(request);
        }

        @Override
        public void showResult(boolean loading) {
            if (!hasActivity()) return;

            // result.size holds the byte total shown in the header. With a zero total the
            // "rand6" screen is shown instead of the list.
            if (result != null && result.size > 0) {
                buildItems();
                activity.showFragment(activity.session.createFragment("rand4", null), "rand4");
            } else {
                activity.showFragment(activity.session.createFragment("rand6", null), "rand6");
            }
        }

        /**
         * Needs a non-null result, because it reads result.size and result.pendingItems directly.
         */
        public final void buildItems() {
            items = new ArrayList<>();

            HeaderItem head = new HeaderItem();
            // The header shows the scan's byte total, colored by AppUtils.colorForSize for that
            // amount.
            head.title = Utils.formatSize(result.size);
            head.titleColor = ResourceUtils.getColor(
                    AppUtils.colorForSize(result.size));
            head.subtitle = ResourceUtils.getString(R.string.duplicate_cleaner_header_desc);
            items.add(head);

            for (Entry entry : result.pendingItems) {
                // Only AggregateEntry groups become rows. Other entries are skipped.
                if (!(entry instanceof AggregateEntry)) continue;
                List<FileEntry> filesEntries = ((AggregateEntry) entry).children;

                GroupItem parent = new GroupItem();
                // The title shows the group size, which ScanTask sets to the wasted bytes: one
                // copy times (copies minus one). The body shows one copy's size and the copy
                // count. For example, three 4 MB copies give the title 8 MB and the body "4 MB
                // each • 3 items".
                parent.title = Utils.formatSize(entry.getSize());
                parent.body = ResourceUtils.getString(R.string.x_each,
                        Utils.formatSize(((AggregateEntry) entry).getFirstChildSize())) + " • " +
                        ResourceUtils.getString(R.string.x_items, filesEntries.size());

                for (FileEntry e : filesEntries) {
                    CheckItem item = new CheckItem();
                    item.title = e.name;
                    item.body = Utils.formatSize(e.size) + " • " +
                            Utils.formatDate(e.timestamp, DateFormat.MEDIUM);
                    item.entry = e;
                    item.iconRes = e.getIconResource();
                    // Initial checks come from ScanTask's auto-selection, which leaves exactly one
                    // file per group unchecked.
                    item.setChecked(e.checked);
                    item.listener = this;
                    parent.addChildren(item);
                }

                parent.updateFromChildren();
                items.add(parent);
            }
        }

        public final void startScan(CleanMode mode, RecordVisitor visitor) {
            // Only one load task runs at a time. A call made during a scan is ignored.
            if (loadTask != null) return;
            if (tool.isEnabled()) {
                ScanTask scanTask = (ScanTask) tool.createScanTask();
                scanTask.mode = mode;
                scanTask.listener = visitor;
                // The existing groups are passed on, and ScanTask skips the file walk when groups
                // is non-empty. A rescan after a 40300 or 40400 change therefore only reruns keep
                // selection and sorting on the same groups.
                if (result != null) {
                    scanTask.groups = (List<AggregateEntry>) (List) result.pendingItems;
                    scanTask.result.size = result.size;
                }
                startTask(scanTask);
            } else if (hasActivity()) {
                // Without storage write access, the presenter asks for it. onRequestComplete
                // starts the scan once the request result is 1.
                StorageAccessRequest request = new StorageAccessRequest(activity, this);
                request.start();
            }
        }
    }

    @Override
    public View createView(BaseActivity activity, SaveState save) {
        // Builds the quick-scan card. The tags carry the start button text and a title with
        // save.size, followed by one row per cached entry. ScanTask fills those entries with the
        // first file of up to five top groups.
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
        );
        root.setTag(R.id.quick_scan_button, ResourceUtils.getString(R.string.start));
        root.setTag(R.id.quick_scan_title, ResourceUtils.getString(R.string.duplicate_cleaner_qs_msg,
                Utils.formatSize(save.size)));

        for (Entry entry : save.cachedItems) {
            root.addView(QuickScanItem.createItemView(root, entry));
        }

        return root;
    }
}
