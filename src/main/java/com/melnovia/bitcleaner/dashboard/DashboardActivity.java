/*
 * Runs the dashboard's quick scan and shows what it finds as removable cards under a header panel.
 * startScan can be started from three places: the first fragment display, a pull to refresh, or
 * the end of a storage permission request. It removes the previous cards, starts a ScanTask for
 * each enabled tool on the thread pool, and counts these tasks in pendingScans. Results come back
 * through visitRecord, because the activity is set as each task's listener. visitRecord inserts a
 * card, adds its size to totalBytes, and when the count drops to zero it clears isScanning and
 * updates the header. Removing a card goes through onPageSelected, which subtracts that card's
 * size. The drawer lists every registered tool next to the settings and about entries.
 */
package com.melnovia.bitcleaner.dashboard;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.Utils;

import app.analytics.AnalyticsTracker;
import app.base.BaseActivity;
import app.base.BaseActivity.ContentFragment;
import app.base.ToolbarActivity;
import app.card.DashboardHeaderAdapter;
import app.card.FooterAdapter;
import app.card.QuickScanItem;
import app.card.StorageSection;
import app.ui.list.RecyclerFragment;
import app.pages.adapter.PageAdapter;
import app.pages.decor.PageListener;
import app.pages.decor.TopSpacingItemDecoration;
import app.pages.item.PageItem;
import app.permission.PermissionRequest;
import app.permission.RequestCallback;
import app.permission.StorageAccessRequest;
import app.prefs.PrefRegistry;
import app.storage.Notifier;
import app.storage.ResourceUtils;
import app.storage.AppUtils;
import app.storage.StorageVolumes;
import app.tool.ToolRegistry;
import app.tool.ToolScreen;
import app.cleaner.state.NamedRecord;
import app.cleaner.state.Record;
import app.cleaner.state.RecordVisitor;
import app.cleaner.state.SaveState;
import app.cleaner.task.ScanTask;
import app.ui.MessageDialog;

import com.google.android.material.navigation.NavigationView;
import com.melnovia.bitcleaner.R;
import com.melnovia.bitcleaner.about.AboutActivity;
import com.melnovia.bitcleaner.settings.SettingsActivity;
import com.melnovia.bitcleaner.tool.ToolActivity;

import java.util.ArrayList;

public class DashboardActivity extends ToolbarActivity implements PageListener, RecyclerFragment.Hooks, NavigationView.OnNavigationItemSelectedListener, RecordVisitor, RequestCallback {

    /**
     * Number of started tasks that have not reported back yet; the scan is over when visitRecord
     * brings it to zero.
     */
    public int pendingScans = 0;
    /**
     * True only for the first scan after the activity is created, which therefore runs in
     * CachedQuick mode; every later scan runs in NewQuick mode.
     */
    public boolean useCache = true;
    /**
     * Blocks a second scan from starting while one is running, and makes updateScanStatus do
     * nothing until all tasks have reported.
     */
    public boolean isScanning = false;
    /**
     * Makes the first fragment display start a scan exactly once; on restore it is read from the
     * bundle key "firstReplace" and defaults to true.
     */
    public boolean firstLoad = true;
    /**
     * Sum of the sizes of the quick scan cards now listed, in bytes, which decides between the
     * Fine and Warning header states.
     */
    public long totalBytes = 0;
    /**
     * Running maximum of saved across records. startScan never resets it, so it carries over
     * between scans.
     */
    public long lastScanTime = 0;

    @Override
    public void onFirstResume() {
        // The welcome dialog shows only while preference item 102 is true; dismissing it saves
        // false, so it shows once.
        if (PrefRegistry.readBoolean(102, false)) {
            new MessageDialog(this) {
                @Override
                public void onPrepare() {
                    title = ResourceUtils.getString(R.string.welcome);
                    message = ResourceUtils.getString(R.string.first_launch_msg);
                    positiveLabel = ResourceUtils.getString(R.string.ok);
                }

                @Override
                public void dismiss() {
                    super.dismiss();
                    PrefRegistry.getItem(102).save(false);
                }
            }.show();
        }
    }

    @Override
    public void setCurrentFragment(ContentFragment fragment) {
        super.setCurrentFragment(fragment);
        // Only the first fragment shown triggers a scan; the refresh spinner is switched off
        // because the header panel shows the progress instead.
        if (firstLoad) {
            if(fragment instanceof RecyclerFragment) {
                SwipeRefreshLayout refreshView = ((RecyclerFragment) fragment).refreshLayout;
                if (refreshView != null)
                    refreshView.setRefreshing(false);
            }

            startScan();
            firstLoad = false;
        }
    }

    public void startScan() {
        // Without write access to primary storage, a permission request is started with this
        // activity as callback; onRequestComplete then rescans or shows the NoPerm state.
        if (!StorageVolumes.instance.canWriteToPrimary()) {
            new StorageAccessRequest(this, this).start();
        } else if (!isScanning) {
            // Assumes the current fragment is the DashboardFragment, because scanPanel and adapter
            // are read from it.
            DashboardFragment frag = (DashboardFragment) currentFragment;
            frag.scanPanel.scanState = DashboardHeaderAdapter.ScanState.Scanning;
            frag.scanPanel.rebind();
            isScanning = true;

            // drop the quick scan cards of the previous scan
            PageAdapter adapter = frag.adapter;
            // Old cards are collected first and removed in a second loop, so the adapter list is
            // never changed while it is being iterated.
            ArrayList<PageItem> oldItems = new ArrayList<>();
            for (PageItem item : adapter.items)
                if (item instanceof QuickScanItem)
                    oldItems.add(item);

            for (PageItem item : oldItems) {
                // The index is read before removal, because notifyItemRangeRemoved needs the
                // card's old position.
                int index = adapter.items.indexOf(item);
                if (adapter.items.remove(item))
                    adapter.notifyItemRangeRemoved(index, 1);
                // The listener is normally this activity, so each removed card's size is
                // subtracted from totalBytes; updateScanStatus returns early because isScanning is
                // already true.
                PageListener listener = adapter.listener;
                if (listener != null)
                    listener.onPageSelected(item);
            }

            // Reset after the removals, so the new scan's sizes start from zero whatever the
            // subtractions above left behind.
            totalBytes = 0;
            pendingScans = 0;

            frag.scanPanel.scanState = DashboardHeaderAdapter.ScanState.Scanning;
            frag.scanPanel.rebind();

            // Each enabled tool adds one task and one pending count; for example, three enabled
            // tools give pendingScans = 3, and the third report ends the scan.
            for (ToolScreen tool : ToolRegistry.INSTANCE.tools)
                if (tool.isEnabled()) {
                    ScanTask task = tool.createScanTask();
                    task.mode = useCache ? ToolScreen.CleanMode.CachedQuick : ToolScreen.CleanMode.NewQuick;
                    task.listener = this;
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    pendingScans++;
                }

            useCache = false;
        }
    }

    public void updateScanStatus() {
        // Skipped while tasks are still running, so the header does not flip to Fine or Warning
        // partway through a scan.
        if (isScanning) return;
        DashboardHeaderAdapter panel = ((DashboardFragment) currentFragment).scanPanel;

        // The threshold is ten times AppUtils.ByteSize.megabyte: 15 MB found gives Warning with
        // junkSize set to 15 MB, while 8 MB gives Fine and leaves junkSize as it was.
        if (totalBytes <= AppUtils.ByteSize.megabyte * 10L)
            panel.scanState = DashboardHeaderAdapter.ScanState.Fine;
        else {
            panel.scanState = DashboardHeaderAdapter.ScanState.Warning;
            panel.junkSize = totalBytes;
        }

        // The panel shows the latest scan time seen so far.
        panel.lastScanTime = lastScanTime;
        panel.rebind();
    }

    @Override
    public void visitRecord(Record record) {
        if (record instanceof SaveState) {
            SaveState state = (SaveState) record;
            // Only records with pending entries and a positive size produce a card. The
            // size value is what gets summed into totalBytes and later subtracted in
            // onPageSelected.
            if (state.pendingItems != null && state.size > 0) {
                // Each card's size is added once here and taken away once in onPageSelected when
                // that card is removed.
                totalBytes = (totalBytes + state.size);

                QuickScanItem item = new QuickScanItem();
                item.size = state.size;
                item.toolId = state.owner.taskId;
                // The owning tool builds the card's view; the card's title and button text are
                // read from tags that this view carries.
                item.content = state.owner.createView(this, state);
                item.caption = state.owner.title;
                item.title = (String) item.content.getTag(R.id.quick_scan_title);
                item.buttonText = (String) item.content.getTag(R.id.quick_scan_button);
                item.init();

                // quick scan cards go below the header and the tools panel
                PageAdapter adapter = ((RecyclerFragment) currentFragment).adapter;
                // Index 2 is directly below the header and the tools panel that DashboardFragment
                // adds first, so each new card lands above the cards that arrived before it.
                adapter.items.add(2, item);
                adapter.notifyItemRangeInserted(2, 1);
            }

            if (state.saved > lastScanTime)
                lastScanTime = state.saved;
        }

        // The count goes down for every record, including ones that produce no card, so a tool
        // that finds nothing still completes the scan.
        if (--pendingScans == 0) {
            isScanning = false;
            updateScanStatus();
        }
    }

    @Override
    public void visitEntry(NamedRecord record) {

    }

    @Override
    public void onFailure() {

    }


    /**
     * Reached both from startScan's removal loop and through the adapter's listener, which
     * DashboardFragment sets to this activity.
     */
    @Override
    public void onPageSelected(PageItem item) {
        // Removing a card takes its size back out of totalBytes, keeping the total equal to
        // the sum over the cards still listed.
        if (item instanceof QuickScanItem) {
            QuickScanItem scanItem = (QuickScanItem) item;
            totalBytes -= scanItem.size;
            updateScanStatus();
        }
    }

    @Override
    public void onRequestComplete(PermissionRequest request) {
        if (StorageVolumes.instance.canWriteToPrimary())
            startScan();
        else {
            DashboardHeaderAdapter panel = ((DashboardFragment) currentFragment).scanPanel;
            panel.scanState = DashboardHeaderAdapter.ScanState.NoPerm;
            panel.rebind();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerFragment contentFragment;

        final DashboardActivity activity = this;

        setContentView(R.layout.lay_sidebar_pages);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        DrawerLayout.DrawerListener listener = new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                Utils.setWhiteStatusBarIcons(activity, true);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                if (Utils.isLightColor(toolbar.getToolBarColor())) {
                    Utils.setWhiteStatusBarIcons(activity, false);
                }
            }
        };

        drawer.addDrawerListener(listener);

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);
        navigationView.inflateMenu(R.menu.side_menu_dashboard);

        Menu menu = navigationView.getMenu();
        for (ToolScreen tool : ToolRegistry.INSTANCE.tools)
            menu.add(R.id.group_tools, tool.taskId, 2, tool.title).setIcon(tool.iconRes);

        // The fragment is created or restored below, after the drawer and toolbar are set up.
        toolbar.setColors(R.color.background,R.color.e_surface);

        if (savedInstanceState == null) {
            contentFragment = new DashboardFragment();
            // A new fragment triggers the first scan through setCurrentFragment, because firstLoad
            // is still true.
            showFragment(contentFragment, "Test");
        } else {
            firstLoad = savedInstanceState.getBoolean("firstReplace", true);
            // Restores the fragment stored under "main" by onSaveInstanceState instead of creating
            // a new one.
            contentFragment = (DashboardFragment) getSupportFragmentManager().getFragment(savedInstanceState, "main");
        }

        contentFragment.extraHooks = this;

        // Opening the dashboard removes every notification posted through Notifier's manager.
        Notifier.notificationManager.cancelAll();


        // A launch whose intent carries the extra "n1" set to 1 is logged as a session started
        // from a notification.
        if (getIntent().getIntExtra("n1", 0) == 1) {
            AnalyticsTracker.instance.logEvent("session_start_notif", null);
        }
    }

    /**
     * Tool items carry their tool's taskId, so a tool opens at its intro.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Any id other than settings or about is treated as a tool's taskId.
        if (item.getItemId() == R.id.nav_settings) SettingsActivity.launch(this, -1);
        else if (item.getItemId() == R.id.nav_about) startActivity(new Intent(this, AboutActivity.class));
        else ToolActivity.start(this, item.getItemId(), null);
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawers();
        // Returning false tells NavigationView not to show the tapped item as selected.
        return false;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    public static class DashboardFragment extends RecyclerFragment {
        public DashboardHeaderAdapter scanPanel;
        public StorageSection toolsPanel;

        @Override
        public void onSaveInstanceState(Bundle savedInstanceState) {

        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            ArrayList<PageItem> items = new ArrayList<>();

            // Header first, tools panel second and footer last; visitRecord depends on this order
            // when it inserts cards at index 2.
            items.add(scanPanel = new DashboardHeaderAdapter());
            items.add(toolsPanel = new StorageSection((BaseActivity) getActivity()));
            items.add(new FooterAdapter());

            setItems(items);
            // Pointing the adapter's listener at the activity is what routes card removals to
            // onPageSelected.
            adapter.listener = (PageListener) getActivity();

            title = ResourceUtils.getString(R.string.dashboard);
            // Swipe-refresh mode turns a pull on the list into a call to onRefresh.
            modes = new ListMode[]{ListMode.SwipeRefresh};

            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);
            return view;
        }

        @Override
        public RecyclerView.ItemDecoration getItemDecoration() {
            return new TopSpacingItemDecoration();
        }

        /**
         * A pull on the list rescans; the header shows the progress instead of the spinner.
         */
        @Override
        public void onRefresh() {
            refreshLayout.setRefreshing(false);
            ((DashboardActivity) getActivity()).startScan();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Stores the current fragment under "main", the key that onCreate reads back on restore.
        getSupportFragmentManager().putFragment(savedInstanceState, "main", currentFragment);
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
