/*
 * Abstract base for a tool screen with an id, a title and an icon, plus the ToolSession that
 * drives the screen's flow. A session can restore a saved scan result from external storage and
 * runs at most one AsyncTask at a time through startTask. As a RecordVisitor it receives progress
 * (visitEntry) and final records (visitRecord). String keys are turned into content fragments by
 * createFragment and into toolbar, exit-confirmation and floating-button state by applyState. The
 * session holds a ToolActivity between attach and release, and callbacks check hasActivity before
 * touching the UI. In the cleanup flow, the confirm dialog leads to "rand3", a CountedRecord leads
 * to "rand6", and applying "rand6" notifies listeners and refreshes storage.
 */
package app.tool;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.analytics.AnalyticsTracker;
import app.base.BackClickListener;
import app.base.BaseActivity;
import app.cleaner.state.CountedRecord;
import app.cleaner.state.NamedRecord;
import app.cleaner.state.Record;
import app.cleaner.state.RecordVisitor;
import app.cleaner.state.SaveState;
import app.cleaner.task.ScanTask;
import app.pages.adapter.PageAdapter;
import app.pages.item.PageItem;
import app.permission.PermissionRequest;
import app.permission.RequestCallback;
import app.result.CompleteFragment;
import app.result.IntroFragment;
import app.result.LoadingFragment;
import app.result.item.HeaderItem;
import app.storage.AppUtils;
import app.storage.ResourceUtils;
import app.storage.StorageRefreshTask;
import app.storage.StorageVolumes;
import app.ui.MessageDialog;
import app.ui.list.RecyclerFragment;

import app.util.Utils;

import com.melnovia.bitcleaner.AppObject;
import com.melnovia.bitcleaner.R;
import com.melnovia.bitcleaner.tool.ToolActivity;

import java.io.File;
import java.io.IOException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public abstract class ToolScreen {
    public enum CleanMode {
        Full,
        CachedQuick,
        NewQuick
    }

    /**
     * Used by ToolRegistry.findTool, in the save file name "s<taskId>" and in the "tid" analytics
     * field; it stays 0 unless a subclass assigns it.
     */
    public int taskId = 0;
    public String title;
    public int iconRes;

    public abstract boolean isEnabled();
    public abstract ToolSession createSession();
    public abstract View createView(BaseActivity activity, SaveState save);
    public abstract ScanTask createScanTask();

    /**
     * Per-run state of one tool. It gets scan progress and results as a RecordVisitor and
     * permission outcomes as a RequestCallback, and it keeps the single running task in loadTask.
     */
    public static abstract class ToolSession implements RecordVisitor, RequestCallback {
        public interface Listener {
            void onChanged();
        }

        /**
         * Notified only when applyState handles the completion key "rand6".
         */
        public List<Listener> listeners = new ArrayList<Listener>();
        public ToolScreen tool;
        /**
         * Set while a screen is attached and nulled by release; hasActivity tests it before
         * callbacks change fragments.
         */
        public ToolActivity activity = null;
        /**
         * Last CountedRecord passed to visitRecord; createFragment("rand6") reads its size and
         * itemCount for the completion texts.
         */
        public CountedRecord cleanupResult;
        /**
         * Scan result, set from disk by restoreSave (possibly null) or by visitRecord;
         * applyState("rand4") reads its totalSize.
         */
        public SaveState result;
        /**
         * The one in-flight task. startTask and release cancel it, and visitRecord clears it when
         * a record arrives, which lets onFailure tell a stale failure from a live one.
         */
        public AsyncTask loadTask;

        public abstract void showResult(boolean loading);

        public abstract void attach(ToolActivity activity);

        public ToolSession(ToolScreen tool) {
            this.tool = tool;
        }

        public void detach() {
            release();
        }

        /**
         * Drops the activity and cancels the running task. Unlike detach, which the tools
         * override to start a new scan, this only lets go.
         */
        public void release() {
            if(activity != null) {
                activity = null;
            }
            // cancel(true) may interrupt the worker thread; the field is then cleared so a later
            // startTask does not cancel it a second time.
            if(loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }
        }

        /**
         * Loads this tool's result from "saves/s<taskId>" under the first app-specific external
         * files directory, so taskId 3 reads ".../saves/s3". result ends up null when storage is
         * not mounted, the file is missing, or reading fails. savedInstanceState is not read.
         */
        public void restoreSave(Bundle savedInstanceState) {
            int taskId = tool.taskId;
            // The shared Gson instance must be set up before fromJson is called below.
            SaveState.initGson();

            SaveState save = null;
            boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
            if(mounted) {
                // Index 0 of getExternalFilesDirs is the app directory on the primary external
                // volume.
                File storage = ContextCompat.getExternalFilesDirs(AppObject.instance, null)[0];
                File saveRoot = new File(storage, "saves");
                // mkdirs returns false when the folder already exists, so existence is checked
                // separately instead of using its return value.
                saveRoot.mkdirs();
                if(saveRoot.exists()) {
                    File saveFile = new File(saveRoot, "s" + taskId);
                    if(saveFile.exists()) {
                        try (FileReader fileReader = new FileReader(saveFile.getAbsolutePath())) {
                            save = SaveState.gson.fromJson(fileReader, SaveState.class);
                        } catch (IOException e) {
                            // A read or parse IOException is only printed, and save stays null.
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Overwrites any earlier result, even with null.
            result = save;
        }

        /**
         * Cancels any previous task before starting the new one, so each session has at most one
         * task running through here. THREAD_POOL_EXECUTOR runs it in parallel rather than queueing
         * it behind other AsyncTasks on the default serial executor.
         */
        public void startTask(AsyncTask loadTask) {
            if(this.loadTask != null) {
                this.loadTask.cancel(true);
                this.loadTask = null;
            }
            this.loadTask = loadTask;
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        public void onRequestComplete(PermissionRequest request) {
            // Only RESULT_OK acts, and then only with an attached activity, by showing the
            // fragment built for "rand5"; any other result does nothing here.
            if(request.result == Activity.RESULT_OK) {
                if(!hasActivity()) return;
                activity.showFragment(activity.session.createFragment("rand5", null), "rand5");
            }
        }

        public boolean hasActivity() { return activity != null; }

        @Override
        public void visitEntry(NamedRecord entry) {
            // Progress callback. When the current fragment is a LoadingFragment, it writes the
            // entry's formatted size and size-based colour into the headline and the entry's name
            // into the subtitle. With any other fragment, or with no activity, it returns without
            // changes.
            if(!hasActivity()) return;

            BaseActivity.ContentFragment uiFragment = activity.currentFragment;
            if(!(uiFragment instanceof LoadingFragment)) return;

            LoadingFragment loadingFragment = (LoadingFragment)uiFragment;

            long size = entry.size;
            // A negative size skips the headline and colour update and leaves the last shown size,
            // but the subtitle still updates.
            if(size >= 0) {
                String title = Utils.formatSize(size);
                TextView headline = loadingFragment.headlineView;
                if(headline != null) headline.setText(title);

                int colorId = AppUtils.colorForSize(entry.size);
                int color = ResourceUtils.getColor(colorId);
                TextView coloredHeadline = loadingFragment.headlineView;
                if(coloredHeadline != null) coloredHeadline.setTextColor(color);
            }

            String path = entry.name;
            TextView subtitle = loadingFragment.subtitleView;
            if(subtitle != null) subtitle.setText(path);
        }

        @Override
        public void visitRecord(Record entry) {
            // Cleared first so that onFailure, which checks for a null loadTask, treats the
            // session as idle once a record has arrived.
            loadTask = null;
            if(entry instanceof SaveState) {
                SaveState result = (SaveState)entry;

                this.result = result;

                // If the current fragment is tagged "rand4", the result is redrawn with loading
                // false and no event is logged. Otherwise showResult(true) runs and "t_result"
                // carries the owner's id, size and totalSize.
                if("rand4".equals(activity.currentFragment.getTag())) {
                    showResult(false);
                } else {
                    showResult(true);

                    //send analytics
                    Bundle bundle = new Bundle();
                    bundle.putInt("tid", result.owner.taskId);
                    bundle.putLong("size", result.size);
                    bundle.putLong("s_size", result.totalSize);
                    AnalyticsTracker.instance.logEvent("t_result", bundle);
                }
            } else if(entry instanceof CountedRecord) {
                CountedRecord result = (CountedRecord)entry;

                // Stored before "rand6" is built, because createFragment reads cleanupResult for
                // the completion headline and body.
                cleanupResult = result;

                //send analytics
                Bundle bundle = new Bundle();
                bundle.putInt("tid", result.owner.taskId);
                bundle.putLong("size", result.size);
                bundle.putInt("item_count", result.itemCount);
                bundle.putInt("f_item_count", result.count);
                AnalyticsTracker.instance.logEvent("t_cleanup", bundle);

                // The cleanup event above is logged even when no activity is attached; only the
                // screen change needs one.
                if(hasActivity())
                    activity.showFragment(activity.session.createFragment("rand6", null), "rand6");
            }
        }

        @Override
        public void onFailure() {
            // A task cancelled for a newer one (a recreated activity restarts its scan) reports
            // late; only a failure with no task running shows the error screen.
            if(hasActivity() && loadTask == null)
                activity.showFragment(activity.session.createFragment("rand7", null), "rand7");
        }

        /**
         * Asks before deleting. Only the positive button acts, by switching to the "rand3"
         * fragment; the negative one just closes the dialog.
         */
        public void showConfirmDialog() {
            new MessageDialog(activity) {
                @Override
                public void onPrepare() {
                    this.title = ResourceUtils.getString(R.string.delete_items);
                    this.message = ResourceUtils.getString(R.string.delete_items_desc);
                    this.positiveLabel = ResourceUtils.getString(R.string.yes);
                    this.negativeLabel = ResourceUtils.getString(R.string.cancel);
                }

                @Override
                public void onPositive() {
                    // ToolSession.this is needed because a bare activity inside this anonymous
                    // MessageDialog would name the dialog's own activity field. The session's
                    // activity is read when the button is pressed, not when the dialog is built.
                    ToolActivity toolActivity = ToolSession.this.activity;
                    toolActivity.showFragment(toolActivity.session.createFragment("rand3", null), "rand3");
                }
            }.show();
        }

        /**
         * Returns null for unknown keys, including "rand4". "rand1", "rand5", "rand6" and "rand7"
         * reuse oldFragment, which must then be of the matching type or the cast fails; the other
         * keys always build a new fragment.
         */
        public BaseActivity.ContentFragment createFragment(String key, Fragment oldFragment) {
            switch(key) {
                case "rand1": {
                    IntroFragment introFragment = oldFragment == null ? new IntroFragment() : (IntroFragment)oldFragment;
                    introFragment.iconRes = tool.iconRes;
                    introFragment.buttonText = ResourceUtils.getString(R.string.start);
                    return introFragment;
                }
                case "rand2":
                case "rand3":
                    return new LoadingFragment();
                // "rand5" and "rand7" build the same error screen and differ only in the body
                // text: no_perm versus unknown_err_desc.
                case "rand5": {
                    IntroFragment errorFragment = oldFragment == null ? new IntroFragment() : (IntroFragment)oldFragment;
                    errorFragment.tintColor = ResourceUtils.getColor(R.color.error);
                    errorFragment.headline = ResourceUtils.getString(R.string.error);
                    errorFragment.body = ResourceUtils.getString(R.string.no_perm);
                    errorFragment.buttonText = ResourceUtils.getString(R.string.retry);
                    errorFragment.iconRes = R.drawable.ic_alert_circle_outline;
                    return errorFragment;
                }
                case "rand7": {
                    IntroFragment errorFragment = oldFragment == null ? new IntroFragment() : (IntroFragment)oldFragment;
                    errorFragment.tintColor = ResourceUtils.getColor(R.color.error);
                    errorFragment.headline = ResourceUtils.getString(R.string.error);
                    errorFragment.body = ResourceUtils.getString(R.string.unknown_err_desc);
                    errorFragment.buttonText = ResourceUtils.getString(R.string.retry);
                    errorFragment.iconRes = R.drawable.ic_alert_circle_outline;
                    return errorFragment;
                }
                case "rand6": {
                    CompleteFragment completeFragment = oldFragment == null ? new CompleteFragment() : (CompleteFragment)oldFragment;
                    completeFragment.buttonText = ResourceUtils.getString(R.string.back_to_dashboard);
                    // For example, a cleanup result with size 2048 and itemCount 12 fills
                    // "cleared" with the formatted size and "items_deleted" with 12. A null result
                    // or a size of 0 gives the all-clean texts.
                    if(cleanupResult != null && cleanupResult.size > 0) {
                        completeFragment.headline = ResourceUtils.getString(R.string.cleared, Utils.formatSize(cleanupResult.size));
                        completeFragment.body = ResourceUtils.getString(R.string.items_deleted, cleanupResult.itemCount);
                    } else {
                        completeFragment.headline = ResourceUtils.getString(R.string.all_clean);
                        completeFragment.body = ResourceUtils.getString(R.string.no_items_detected);
                    }
                    return completeFragment;
                }
                default:
                    return null;
            }
        }

        /**
         * Applies per-key toolbar colours, exit confirmation, the more popup and the floating
         * button to the attached activity, so activity must not be null; an unknown key changes
         * nothing. "rand4" also needs result to be set and the current fragment to be a
         * RecyclerFragment.
         */
        public void applyState(String key) {
            if("rand5".equals(key)) {
                activity.toolbar.setColors(R.color.background, R.color.background);
            } else if("rand1".equals(key)) {
                activity.toolbar.setColors(R.color.background, R.color.background);
                activity.setExitConfirmation(false);
            } else if("rand2".equals(key)) {
                activity.toolbar.setColors(R.color.surface, R.color.background);
                activity.setExitConfirmation(true);
                activity.toolbar.setMorePopup(null);
            } else if("rand4".equals(key)) {
                activity.setExitConfirmation(true);
                // create the floating delete button on first use
                if(activity.actionButton == null) {
                    RelativeLayout container = activity.findViewById(R.id.activity_container);
                    // The floating style is given both through the theme wrapper and as the
                    // default style, so it applies to a button created in code.
                    Button button = new Button(new ContextThemeWrapper(activity, R.style.Button_Primary_Floating), null, R.style.Button_Primary_Floating);
                    button.setText("---");
                    // In RTL the icon goes in the right slot and otherwise in the left slot, so it
                    // leads the text in reading order either way.
                    if(AppObject.instance.getResources().getBoolean(R.bool.is_rtl)) {
                        button.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                activity.getResources().getDrawable(R.drawable.ic_delete, activity.getTheme()), null);
                    } else {
                        button.setCompoundDrawablesWithIntrinsicBounds(
                                activity.getResources().getDrawable(R.drawable.ic_delete, activity.getTheme()), null, null, null);
                    }
                    button.setCompoundDrawablePadding(ResourceUtils.getDimensionSize(R.dimen.floating_btn_drawable_margin));
                    // SRC_IN keeps each present icon's shape and replaces its colours with
                    // on_primary.
                    for(Drawable drawable : button.getCompoundDrawables()) {
                        if(drawable != null) {
                            drawable.setColorFilter(new PorterDuffColorFilter(AppObject.instance.getResources()
                                    .getColor(R.color.on_primary), PorterDuff.Mode.SRC_IN));
                        }
                    }
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    params.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
                    // Right and bottom margins are both floating_btn_btm_margin, placing the
                    // button in the parent's bottom-end corner.
                    params.setMargins(0, 0, ResourceUtils.getDimensionSize(R.dimen.floating_btn_btm_margin),
                            ResourceUtils.getDimensionSize(R.dimen.floating_btn_btm_margin));
                    button.setLayoutParams(params);
                    button.setElevation(ResourceUtils.getDimensionSize(R.dimen.fab_elevation));
                    // Kept on the activity so later "rand4" calls reuse it, and so "rand3" and
                    // "rand6" can remove it.
                    activity.actionButton = button;
                    container.addView(button);
                    activity.actionButton.setOnClickListener(new BackClickListener(activity));
                }
                activity.showActionButton();

                // For example, a totalSize of 0 hides the button, while a totalSize of 2048
                // replaces the placeholder text with the formatted size and keeps the button
                // visible.
                long selectedSize = result.totalSize;
                if(selectedSize <= 0) {
                    activity.hideActionButton();
                } else {
                    activity.actionButton.setText(Utils.formatSize(selectedSize));
                    activity.showActionButton();
                }

                PageAdapter adapter = ((RecyclerFragment)activity.currentFragment).adapter;
                // An empty adapter counts as having no header, which gives the plain background
                // toolbar.
                PageItem firstItem = !adapter.items.isEmpty() ? adapter.items.get(0) : null;
                if(firstItem instanceof HeaderItem) {
                    activity.toolbar.setColors(R.color.surface, R.color.background);
                } else {
                    activity.toolbar.setColors(R.color.background, R.color.background);
                }
            } else if("rand3".equals(key)) {
                activity.setExitConfirmation(true);
                // Starting a cleanup detaches the floating button and forgets it, so the next
                // "rand4" rebuilds it from scratch.
                View button = activity.actionButton;
                if(button != null) {
                    ViewParent parent = button.getParent();
                    if(parent instanceof ViewGroup) {
                        ((ViewGroup)parent).removeView(button);
                    }
                    activity.actionButton = null;
                }
                activity.toolbar.setMorePopup(null);
                activity.toolbar.setColors(R.color.surface, R.color.background);
            } else if("rand6".equals(key)) {
                activity.setExitConfirmation(false);
                View button = activity.actionButton;
                if(button != null) {
                    ViewParent parent = button.getParent();
                    if(parent instanceof ViewGroup) {
                        ((ViewGroup)parent).removeView(button);
                    }
                    activity.actionButton = null;
                }
                activity.toolbar.setMorePopup(null);
                activity.toolbar.setColors(R.color.background, R.color.background);
                // Listeners are told only after completion. Storage usage is then refreshed on a
                // plain background thread, not through loadTask.
                for(Listener listener : listeners) {
                    listener.onChanged();
                }
                new Thread(new StorageRefreshTask(StorageVolumes.instance)).start();
            }
        }
    }
}
