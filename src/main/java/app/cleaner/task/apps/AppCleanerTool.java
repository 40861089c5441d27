/*
 * App cleaner tool that lists installed apps grouped by when they were last used and lets the user
 * uninstall selected ones. The tool is enabled only with usage-stats access, builds its scans as
 * UsageStatsTask and draws a quick-scan card from saved state. AppListController drives the screen
 * by fragment key. "rand2" starts a scan, and showResult then shows "rand6" or the "rand4" list
 * built by buildList. Checking rows updates the result totals and the action button. Confirming
 * moves to "rand3", which queues the checked apps and uninstalls them one at a time through system
 * uninstall intents.
 */
package app.cleaner.task.apps;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.util.Utils;

import app.base.BaseActivity;
import app.card.QuickScanItem;
import app.cleaner.entry.AppEntry;
import app.cleaner.entry.Entry;
import app.cleaner.entry.GroupEntry;
import app.cleaner.state.CountedRecord;
import app.cleaner.state.Record;
import app.cleaner.state.RecordVisitor;
import app.cleaner.state.SaveState;
import app.cleaner.task.ScanTask;
import app.pages.item.PageItem;
import app.permission.PermissionRequest;
import app.permission.RequestCallback;
import app.prefs.PrefRegistry;
import app.result.IntroFragment;
import app.result.ResultListFragment;
import app.result.detail.AppInfoPage;
import app.result.item.CheckItem;
import app.result.item.GroupItem;
import app.result.item.HeaderItem;
import app.storage.AppUtils;
import app.storage.ResourceUtils;
import app.tool.ToolScreen;
import app.ui.ButtonPopup;
import app.ui.MessageDialog;
import app.ui.list.RecyclerFragment;

import com.melnovia.bitcleaner.R;
import com.melnovia.bitcleaner.settings.SettingsActivity;
import com.melnovia.bitcleaner.tool.ToolActivity;
import com.melnovia.bitcleaner.view.Toolbar;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class AppCleanerTool extends ToolScreen {
    public AppCleanerTool() {
        // This id is also the key UsageStatsTask uses to load its cached quick-scan entry.
        this.taskId = 10003;
        this.title = ResourceUtils.getString(R.string.app_cleaner);
        this.iconRes = R.drawable.ic_apps;
    }

    @Override
    public boolean isEnabled() {
        // Usage stats supply each app's last-used time, so without this permission the tool is
        // disabled.
        return AppUtils.hasPermissions(Manifest.permission.PACKAGE_USAGE_STATS);
    }

    @Override
    public ToolSession createSession() {
        return new AppListController(this);
    }

    @Override
    public ScanTask createScanTask() {
        return new UsageStatsTask(this);
    }

    @Override
    public View createView(BaseActivity activity, SaveState state) {
        // The card is built entirely from the saved state: the tags carry the button label and a
        // title holding state.size, and there is one row per cached item, which sampleItems keeps
        // to at most five.
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setTag(R.id.quick_scan_button, ResourceUtils.getString(R.string.start));
        layout.setTag(R.id.quick_scan_title, ResourceUtils.getString(R.string.app_cleaner_qs_msg, Utils.formatSize(state.size)));
        for(Entry entry : state.cachedItems) {
            layout.addView(QuickScanItem.createItemView(layout, entry));
        }
        return layout;
    }

    public static class AppListController extends ToolSession implements PrefRegistry.PrefListener, RequestCallback, CheckItem.CheckListener {
        /**
         * Queue of apps waiting to be uninstalled. It is filled in "rand3" and drained from the
         * front by uninstallNext.
         */
        public List<AppEntry> selectedItems = new ArrayList<>();
        /**
         * App whose uninstall is currently under way. While it is non-null, "rand3" does not
         * refill the queue. It is cleared 600 ms after the queue runs empty.
         */
        public AppEntry pendingItem = null;
        /**
         * Rows produced by buildList and handed to the list fragment for "rand4"; they are null
         * until buildList first runs.
         */
        public List<PageItem> listItems = null;

        public AppListController(ToolScreen tool) {
            super(tool);
        }

        @Override
        public void onChecked(CheckItem checkItem) {
            // buildList stores each app entry in its row, so the entry comes back here.
            Entry item = checkItem.entry;
            // The entry's checked flag is kept in step with the row, so a later rebuild or
            // uninstall pass sees the user's choice.
            item.checked = checkItem.checked;
            if(checkItem.checked) {
                this.result.addBytes(item.getSize());
            } else {
                this.result.subtractBytes(item.getSize());
            }

            item.checked = checkItem.checked;
            // Example: checking a 40 MB app while nothing is selected raises totalSize to 40 MB
            // and shows the button with that size. Unchecking it drops the total back to 0 and
            // hides the button.
            if(1 <= this.result.totalSize) {
                this.activity.showActionButton();
                this.activity.actionButton.setText(Utils.formatSize(this.result.totalSize));
            } else {
                this.activity.hideActionButton();
            }
        }

        @Override
        public void onChanged(int id) {
            // 60100 is the id the sort popup dispatches and the preference UsageStatsTask reads
            // for its ordering. Passing the existing result makes startScan reuse its groups, so
            // the task skips the usage query and only re-sorts.
            if(id == 60100) {
                if(null != this.result) {
                    this.startScan(CleanMode.Full, this);
                }
            }
        }

        @Override
        public void onLongClick(CheckItem item) {
            // A long press opens the detail page for the row's app instead of toggling it.
            AppInfoPage page = new AppInfoPage(this.activity);
            page.appInfo = (AppEntry) item.entry;
            page.show();
        }

        @Override
        public void attach(ToolActivity ac) {
            // release runs first and takes this controller out of PrefRegistry.listeners, so
            // attaching again does not leave two registrations.
            this.release();
            this.activity = ac;
            PrefRegistry.listeners.add(this);
        }

        @Override
        public void release() {
            super.release();
            PrefRegistry.listeners.remove(this);
        }

        @Override
        public BaseActivity.ContentFragment createFragment(String key, Fragment frg) {
            // An existing RecyclerFragment is reused when one is passed in. Its rows come from
            // listItems, so buildList must have run before "rand4" is shown.
            if(key.equals("rand4")) {
                RecyclerFragment listFragment = frg instanceof RecyclerFragment ? (RecyclerFragment) frg : new ResultListFragment();
                listFragment.setItems(this.listItems);
                return listFragment;
            }

            BaseActivity.ContentFragment content = super.createFragment(key, frg);
            // Every other key comes from the superclass, and only the "rand1" intro gets the
            // app-cleaner text and icon.
            if(content instanceof IntroFragment) {
                if("rand1".equals(key)) {
                    IntroFragment intro = (IntroFragment) content;
                    intro.body = ResourceUtils.getString(R.string.app_cleaner_desc);
                    intro.iconRes = R.drawable.ic_apps;
                }
            }
            return content;
        }

        @Override
        public void showConfirmDialog() {
            MessageDialog dlg = new MessageDialog(this.activity) {
                @Override
                public void onPrepare() {
                    this.title = ResourceUtils.getString(R.string.delete_items);
                    this.message = ResourceUtils.getString(R.string.uninstall_apps_desc);
                    this.positiveLabel = ResourceUtils.getString(R.string.yes);
                    this.negativeLabel = ResourceUtils.getString(R.string.cancel);
                }

                @Override
                public void onPositive() {
                    // Confirming switches to "rand3", whose applyState branch collects the checked
                    // apps and starts uninstalling.
                    ToolActivity activity = AppListController.this.activity;
                    activity.showFragment(activity.session.createFragment("rand3", null), "rand3");
                }
            };
            dlg.show();
        }

        @Override
        public void applyState(String key) {
            super.applyState(key);
            if("rand1".equals(key)) {
                Toolbar toolbar = this.activity.toolbar;
                ButtonPopup popup = new ButtonPopup(this.activity) {
                    @Override
                    public void onClick(View v) {
                        this.popup.dismiss();
                        if(v.getId() == 0) {
                            // The popup has a single button, so id 0 is the settings entry;
                            // settings open with 60000.
                            SettingsActivity.launch(AppListController.this.activity, 60000);
                        }
                    }
                };
                popup.addButtons(ResourceUtils.getString(R.string.settings));
                toolbar.setMorePopup(popup);
            } else if("rand2".equals(key)) {
                // Entering "rand2" starts a full scan, with this controller receiving progress and
                // the result.
                this.startScan(CleanMode.Full, this);
            } else if("rand4".equals(key)) {
                Toolbar toolbar = this.activity.toolbar;
                ButtonPopup popup = new ButtonPopup(this.activity) {
                    @Override
                    public void onClick(View v) {
                        this.popup.dismiss();
                        if(v.getId() == 0) {
                            // The sort button dispatches 60100, the same id that onChanged reacts
                            // to by rescanning.
                            PrefRegistry.dispatchAction(AppListController.this.activity, 60100);
                        }
                    }
                };
                popup.addButtons(ResourceUtils.getString(R.string.sort));
                toolbar.setMorePopup(popup);
            } else if("rand3".equals(key)) {
                // A null pendingItem means no uninstall is running, so coming back to "rand3"
                // mid-run does not queue the same apps twice.
                boolean notCleaning = this.pendingItem == null;
                if(notCleaning) {
                    // Every pending item is cast to GroupEntry and every checked child to
                    // AppEntry, so the result must hold only app groups.
                    for(Entry group : this.result.pendingItems) {
                        for(Entry child : ((GroupEntry) group).children) {
                            if(child.checked) {
                                this.selectedItems.add((AppEntry) child);
                            }
                        }
                    }

                    // A fresh CountedRecord is created for this uninstall run before the first app
                    // is handed to the system.
                    this.cleanupResult = new CountedRecord(this.tool);
                    this.uninstallNext();
                }
            }
        }

        @Override
        public void detach() {
            if(this.hasActivity()) {
                // The activity is taken back to "rand2" only when one is still attached.
                this.activity.showFragment(this.activity.session.createFragment("rand2", null), "rand2");
            }
        }

        @Override
        public void restoreSave(Bundle bundle) {
            super.restoreSave(bundle);
            // Rows are rebuilt from the restored result so that "rand4" has items to show after a
            // restore.
            this.buildList();
        }

        @Override
        public void onRequestComplete(PermissionRequest request) {
            // A full scan starts only when the request result equals 2, and the superclass still
            // gets the callback after that.
            if(request.result == 2) {
                this.startScan(CleanMode.Full, this);
            }
            super.onRequestComplete(request);
        }

        @Override
        public void showResult(boolean flag) {
            if(!this.hasActivity()) {
                return;
            }

            Record record = this.result;
            // An empty or zero-sized result goes to "rand6". Otherwise the rows are rebuilt and
            // the list is shown.
            if(null == record || record.size <= 0) {
                this.activity.showFragment(this.activity.session.createFragment("rand6", null), "rand6");
            } else {
                this.buildList();
                this.activity.showFragment(this.activity.session.createFragment("rand4", null), "rand4");
            }
        }

        public final void buildList() {
            // Builds a header followed by one GroupItem per non-empty GroupEntry. Each child
            // becomes a CheckItem that carries its entry and this controller as listener, so
            // onChecked and onLongClick can reach the app.
            this.listItems = new ArrayList<>();
            HeaderItem headerItem = new HeaderItem();
            // The header shows the reclaimable byte total held in result.size, colored by
            // that size.
            headerItem.title = Utils.formatSize(this.result.size);
            headerItem.titleColor = ResourceUtils.getColor(AppUtils.colorForSize(this.result.size));
            headerItem.subtitle = ResourceUtils.getString(R.string.app_cleaner_header_desc);
            this.listItems.add(headerItem);
            for(Entry entry : this.result.pendingItems) {
                if(!(entry instanceof GroupEntry)) {
                    continue;
                }

                List<Entry> children = ((GroupEntry) entry).children;
                if(children.size() == 0) {
                    continue;
                }

                GroupItem group = new GroupItem();
                group.title = entry.name;
                // The group body joins the summed size and the child count, giving the size text
                // followed by something like "3 items".
                group.body = Utils.formatSize(entry.getSize()) + " • " + ResourceUtils.getString(R.string.x_items, children.size());

                for(Entry item : children) {
                    CheckItem view = new CheckItem();
                    view.title = item.name;
                    view.body = Utils.formatSize(item.getSize()) + " • " + Utils.formatDate(item.timestamp, DateFormat.MEDIUM);
                    view.iconRes = item.getIconResource();
                    view.entry = item;
                    // The row starts in the entry's checked state, which the scan sets for apps
                    // unused for 30 days or more.
                    view.setChecked(item.checked);
                    view.listener = this;
                    group.addChildren(view);
                }
                // This is called only after every child has been added, so the group's own state
                // reflects all of its rows.
                group.updateFromChildren();
                this.listItems.add(group);
            }
        }

        public final void uninstallNext() {
            if(this.selectedItems.size() > 0) {
                // The next app is popped from the front and its size is taken off the result
                // before the uninstall dialog opens. EXTRA_RETURN_RESULT asks the system to report
                // the outcome to the activity under request code 1.
                this.pendingItem = this.selectedItems.remove(0);
                this.result.subtractBytes(this.pendingItem.getSize());
                Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                intent.setData(Uri.parse("package:" + this.pendingItem.packageName));
                intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                this.activity.startActivityForResult(intent, 1);
            } else {
                // Once the queue is empty, the finish fragment "rand6" is shown after 600 ms, and
                // only then is pendingItem cleared.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        AppListController.this.activity.showFragment(AppListController.this.activity.session.createFragment("rand6", null), "rand6");
                        AppListController.this.pendingItem = null;
                    }
                }, 600);
            }
        }

        public final void startScan(CleanMode cleanMode, RecordVisitor visitor) {
            // Only one scan runs at a time; a call made while loadTask is set does nothing.
            if(this.loadTask != null) {
                return;
            }

            // The task is built only when requestPermissions returns true. Otherwise
            // onRequestComplete starts the scan once the request comes back with result 2.
            if(AppUtils.requestPermissions(this.activity, this, Manifest.permission.PACKAGE_USAGE_STATS)) {
                UsageStatsTask task = (UsageStatsTask) this.tool.createScanTask();
                task.mode = cleanMode;
                task.listener = visitor;
                // Earlier groups and totals are carried over, so the task finds non-empty groups
                // and skips querying usage stats again.
                if(null != this.result) {
                    task.groups = (List<GroupEntry>) (List) this.result.pendingItems;
                    task.result.size = this.result.size;
                    task.totalSize = this.result.totalSize;
                }

                this.startTask(task);
            }
        }
    }
}
