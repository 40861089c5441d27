/*
 * Provides the storage cleaner tool and the session that runs its screens. StorageTool gives the
 * tool its id, title and icon and is enabled only when primary storage is writable. It creates
 * StorageScanTask scans and builds the quick-scan card from a saved state. StorageToolPage moves
 * between fragments by tag. "rand2" starts a scan, and showResult picks "rand4" (the result list)
 * or "rand6". The confirm dialog leads to "rand3", which runs CleanTask over the scanned groups.
 * Toggling rows keeps the result's totals in step with the action button, and the page listens for
 * preference changes so it can rescan.
 */
package app.tool.storage;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.util.Utils;
import app.base.BaseActivity;
import app.base.BaseActivity.ContentFragment;
import app.card.QuickScanItem;
import app.tool.ToolScreen;
import app.cleaner.entry.Entry;
import app.cleaner.entry.FileEntry;
import app.cleaner.entry.GroupEntry;
import app.result.IntroFragment;
import app.result.ResultListFragment;
import app.result.detail.FileInfoPage;
import app.result.item.CheckItem;
import app.result.item.GroupItem;
import app.result.item.HeaderItem;
import app.cleaner.state.Record;
import app.cleaner.state.SaveState;
import app.cleaner.task.ScanTask;
import app.ui.list.RecyclerFragment;
import app.pages.item.PageItem;
import app.permission.PermissionRequest;
import app.permission.StorageAccessRequest;
import app.prefs.PrefRegistry;
import app.storage.AppUtils;
import app.storage.ResourceUtils;
import app.storage.StorageVolumes;
import app.ui.ButtonPopup;
import app.ui.MessageDialog;

import com.melnovia.bitcleaner.R;
import com.melnovia.bitcleaner.settings.SettingsActivity;
import com.melnovia.bitcleaner.tool.ToolActivity;
import com.melnovia.bitcleaner.view.Toolbar;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class StorageTool extends ToolScreen {

    public StorageTool() {
        // taskId is the value StorageScanTask reads as cleaner.taskId to look up its cached entry.
        taskId = 10001;
        title = ResourceUtils.getString(R.string.storage_cleaner);
        iconRes = R.drawable.ic_micro_sd;
    }

    @Override
    public boolean isEnabled() {
        // startScan relies on this to choose between running a scan and asking for storage access.
        return StorageVolumes.instance.canWriteToPrimary();
    }

    @Override
    public ToolScreen.ToolSession createSession() {
        return new StorageToolPage(this);
    }

    @Override
    public ScanTask createScanTask() {
        return new StorageScanTask(this);
    }

    /**
     * Builds the quick-scan card. The button and title texts travel as view tags, the title shows
     * the formatted record.size, and there is one row per saved entry.
     */
    @Override
    public View createView(BaseActivity activity, SaveState record) {
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setTag(R.id.quick_scan_button, ResourceUtils.getString(R.string.start));
        linearLayout.setTag(R.id.quick_scan_title, ResourceUtils.getString(R.string.storage_cleaner_qs_msg, Utils.formatSize(record.size)));
        // cachedItems holds the sample that StorageScanTask stores in quick mode.
        for (Entry entry : record.cachedItems) {
            View view = QuickScanItem.createItemView(linearLayout, entry);
            linearLayout.addView(view);
        }
        return linearLayout;
    }

    /**
     * Acts as the check listener for every result row it builds and as a preference listener while
     * attached.
     */
    public static class StorageToolPage extends ToolSession implements CheckItem.CheckListener, PrefRegistry.PrefListener {
        /**
         * Built by buildRows from the current result and handed to the "rand4" fragment. It stays
         * unchanged while result is null.
         */
        public List<PageItem> rows;

        public StorageToolPage(ToolScreen screen) {
            super(screen);
        }

        @Override
        public void onChecked(CheckItem item) {
            item.entry.checked = item.checked;
            // The entry's size is added to or taken off the result. For example, checking a 2 MB
            // file when 3 MB is already selected should show 5 MB on the action button. The button
            // stays visible while totalSize is positive and is hidden at zero or below.
            if (item.checked) {
                result.addBytes(item.entry.getSize());
            } else {
                result.subtractBytes(item.entry.getSize());
            }
            item.entry.checked = item.checked;
            if (result.totalSize > 0) {
                activity.actionShown = true;
                activity.showActionButton();
                activity.actionButton.setText(Utils.formatSize(result.totalSize));
            } else {
                activity.actionShown = false;
                activity.hideActionButton();
            }
        }

        @Override
        public void onChanged(int id) {
            // A rescan runs only once there is a result. Because startScan passes the old groups
            // back in, a preference change such as a new sort order re-sorts the existing entries
            // instead of walking the disk again.
            if (result != null) {
                startScan();
            }
        }

        @Override
        public void onLongClick(CheckItem item) {
            FileInfoPage fileInfoPage = new FileInfoPage(activity);
            // The cast assumes each row's entry is a FileEntry, as every child that
            // StorageScanTask adds is.
            fileInfoPage.file = new File(((FileEntry) item.entry).path);
            fileInfoPage.show();
        }

        @Override
        public void attach(ToolActivity toolActivity) {
            // Calling release first drops any earlier listener registration, so reattaching never
            // registers the page twice.
            release();
            activity = toolActivity;
            PrefRegistry.listeners.add(this);
        }

        @Override
        public void release() {
            super.release();
            PrefRegistry.listeners.remove(this);
        }

        @Override
        public ContentFragment createFragment(String tag, Fragment current) {
            if (tag.equals("rand4")) {
                // An existing RecyclerFragment is reused; otherwise a new list fragment is made.
                // Either way it gets the current rows, so buildRows must have run first.
                RecyclerFragment fragment = (current instanceof RecyclerFragment) ?
                        (RecyclerFragment) current : new ResultListFragment();
                fragment.setItems(rows);
                return fragment;
            }
            ContentFragment contentFragment = super.createFragment(tag, current);
            if (contentFragment instanceof IntroFragment) {
                // Only the "rand1" intro gets the storage cleaner description as its body.
                if ("rand1".equals(tag)) {
                    ((IntroFragment) contentFragment).body = ResourceUtils.getString(R.string.storage_cleaner_desc);
                }
            }
            return contentFragment;
        }

        @Override
        public void showConfirmDialog() {
            new MessageDialog(activity) {
                @Override
                public void onPrepare() {
                    title = ResourceUtils.getString(R.string.delete_items);
                    message = ResourceUtils.getString(R.string.delete_items_desc);
                    positiveLabel = ResourceUtils.getString(R.string.yes);
                    negativeLabel = ResourceUtils.getString(R.string.cancel);
                }

                @Override
                public void onPositive() {
                    // Confirming switches to "rand3", whose applyState starts the clean.
                    // Cancelling leaves the list as it is.
                    ToolActivity toolActivity = StorageToolPage.this.activity;
                    ContentFragment fragment = toolActivity.session.createFragment("rand3", null);
                    toolActivity.showFragment(fragment, "rand3");
                }
            }.show();
        }

        @Override
        public void applyState(String tag) {
            super.applyState(tag);
            if ("rand1".equals(tag)) {
                Toolbar toolbar = activity.toolbar;
                // A single "Setting" button, id 0, opens the settings screen with 50000.
                ButtonPopup popup = new ButtonPopup(activity) {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                        int id = v.getId();
                        if (id == 0) {
                            SettingsActivity.launch(StorageToolPage.this.activity, 50000);
                        }
                    }
                };
                popup.addButtons("Setting");
                toolbar.setMorePopup(popup);
            } else {
                if ("rand2".equals(tag)) {
                    // Showing "rand2" is what starts a scan, both from detach and from any other
                    // switch to that tag.
                    this.startScan();
                } else if ("rand4".equals(tag)) {
                    Toolbar toolbar = activity.toolbar;
                    // Ids 0, 1 and 2 are handled as sort, deselect all and select all, matching
                    // the label order. Sort dispatches action 50100, the key StorageScanTask reads
                    // for its comparator.
                    ButtonPopup popup = new ButtonPopup(activity) {
                        @Override
                        public void onClick(View v) {
                            popup.dismiss();
                            int id = v.getId();
                            if (id != 0) {
                                if (id != 1) {
                                    if (id == 2) {
                                        // Assumes the current fragment is the result list shown
                                        // under "rand4".
                                        for (PageItem item : ((RecyclerFragment) StorageToolPage.this.activity.currentFragment).adapter.items) {
                                            if (item instanceof GroupItem) {
                                                ((GroupItem) item).setChildrenChecked(true);
                                            }
                                        }
                                    }
                                } else {
                                    for (PageItem item : ((RecyclerFragment) StorageToolPage.this.activity.currentFragment).adapter.items) {
                                        if (item instanceof GroupItem) {
                                            ((GroupItem) item).setChildrenChecked(false);
                                        }
                                    }
                                }
                            } else {
                                PrefRegistry.dispatchAction(StorageToolPage.this.activity, 50100);
                            }
                        }
                    };
                    popup.addButtons(ResourceUtils.getString(R.string.sort),
                            ResourceUtils.getString(R.string.deselect_all),
                            ResourceUtils.getString(R.string.select_all));
                    toolbar.setMorePopup(popup);
                } else if ("rand3".equals(tag)) {
                    // CleanTask deletes the checked files in the saved groups. It starts
                    // pendingBytes from the checked total that StorageScanTask computed.
                    CleanTask task = new CleanTask(tool);
                    task.listener = this;
                    Record record = result;
                    if (record instanceof SaveState) {
                        SaveState saveState = (SaveState) record;
                        task.items = saveState.pendingItems;
                        task.pendingBytes = saveState.totalSize;
                    }
                    this.startTask(task);
                }
            }
        }

        @Override
        public void detach() {
            if (hasActivity()) {
                // Any activity still present is moved back to "rand2".
                ContentFragment contentFragment = activity.session.createFragment("rand2", null);
                activity.showFragment(contentFragment, "rand2");
            }
        }

        @Override
        public void restoreSave(Bundle bundle) {
            super.restoreSave(bundle);
            // Rows are rebuilt from the restored result so a "rand4" fragment has something to
            // show.
            buildRows();
        }

        @Override
        public void onRequestComplete(PermissionRequest request) {
            // A result of 1 starts the scan before the base class handles the request.
            if (request.result == 1) {
                startScan();
            }
            super.onRequestComplete(request);
        }

        @Override
        public void showResult(boolean refresh) {
            // A positive size (bytes found) shows the result list "rand4"; otherwise "rand6"
            // is shown.
            if (hasActivity()) {
                if (result != null && result.size > 0) {
                    // Rows are rebuilt before the fragment is created, because createFragment
                    // hands them to it.
                    buildRows();
                    ContentFragment fragment = activity.session.createFragment("rand4", null);
                    activity.showFragment(fragment, "rand4");
                } else {
                    ContentFragment fragment = activity.session.createFragment("rand6", null);
                    activity.showFragment(fragment, "rand6");
                }
            }
        }

        public final void buildRows() {
            if (result == null) {
                return;
            }
            rows = new ArrayList<>();
            {
                // The header shows the whole found size, colored by AppUtils.colorForSize for that
                // size.
                HeaderItem header = new HeaderItem();
                header.title = Utils.formatSize(result.size);
                header.titleColor = ResourceUtils.getColor(AppUtils.colorForSize(result.size));
                header.subtitle = ResourceUtils.getString(R.string.storage_cleaner_header_desc);
                rows.add(header);
            }
            // Only GroupEntry items that have children become group rows, so empty categories are
            // left out. Each child becomes a CheckItem whose checked state mirrors the entry and
            // whose toggles go to onChecked.
            for (Entry entry : ((SaveState) result).pendingItems) {
                if (entry instanceof GroupEntry) {
                    GroupEntry group = (GroupEntry) entry;
                    List<Entry> children = group.children;
                    if (children.size() != 0) {
                        GroupItem item = new GroupItem();
                        item.title = entry.name;
                        item.body = Utils.formatSize(entry.getSize()) + " • " +
                                ResourceUtils.getString(R.string.x_items, children.size());
                        for (Entry child : children) {
                            CheckItem row = new CheckItem();
                            row.title = child.name;
                            row.body = Utils.formatSize(child.getSize()) + " • " + Utils.formatDate(child.timestamp, DateFormat.MEDIUM);
                            row.entry = child;
                            row.iconRes = child.getIconResource();
                            row.setChecked(child.checked);
                            row.listener = this;
                            item.addChildren(row);
                        }
                        // Called after all children are added so the group row reflects them.
                        item.updateFromChildren();
                        rows.add(item);
                    }
                }
            }
        }

        /**
         * Passing the previous groups means that, if any group still has children, the scan skips
         * the disk walk and only re-sorts and re-totals them. pendingItems must hold only
         * GroupEntry items for this cast.
         */
        public final void startScan() {
            if (tool.isEnabled()) {
                StorageScanTask task = (StorageScanTask) this.tool.createScanTask();
                // Full mode bypasses the CachedQuick reload. If any passed-in group still has
                // children, the scan keeps result.size instead of resetting it, so copying the old
                // size in keeps the header total.
                task.mode = ToolScreen.CleanMode.Full;
                task.listener = this;
                if (result instanceof SaveState) {
                    task.groups = (List<GroupEntry>) (List) ((SaveState) result).pendingItems;
                    task.result.size = result.size;
                }
                this.startTask(task);
            } else if (hasActivity()) {
                // Without write access a storage access request starts instead. onRequestComplete
                // starts the scan when it succeeds.
                new StorageAccessRequest(activity, this).start();
            }
        }
    }

}
