/*
 * Base activity that swaps ContentFragments into a fragment_container view, tracks the current
 * fragment and makes this activity the scroll listener of scroll-aware fragments, and animates an
 * optional floating action button in and out. setContentView must run first, because it records
 * the container that showFragment needs and logs the night-mode theme. Each onCreate and onResume
 * records the activity in AppUtils.currentActivity, the first onResume calls onFirstResume once,
 * and activity and permission results are passed on to each running PermissionRequest. Back
 * clicks, first resume and scroll callbacks are empty hooks for subclasses.
 */
package app.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.util.Utils;

import app.analytics.AnalyticsTracker;
import app.permission.PermissionRequest;
import app.storage.AppUtils;
import app.storage.ResourceUtils;
import app.ui.list.ScrollAware;

import com.melnovia.bitcleaner.R;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity
implements ScrollAware.Listener {
    public static class ContentFragment extends Fragment {

        public String title = "";
        /**
         * With -1 no layout is inflated and onCreateView returns null.
         */
        public int layoutResId = -1;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            if (layoutResId != -1)
                return inflater.inflate(layoutResId, container, false);
            return null;
        }

        @Override
        public void onResume() {
            super.onResume();
            // A fragment becomes current only when getActivity() is a BaseActivity; any other host
            // is left alone.
            if (getActivity() instanceof BaseActivity)
                ((BaseActivity) getActivity()).setCurrentFragment(this);
        }
    }

    /**
     * Set from each ContentFragment's onResume, so it follows the most recently resumed fragment
     * rather than the back stack.
     */
    public ContentFragment currentFragment;
    /**
     * Cleared after the first onResume, so onFirstResume runs once per activity instance.
     */
    public boolean pendingFirstResume = true;
    public View fragmentContainer = null;
    /**
     * Only entries whose running flag is set receive the results forwarded below.
     */
    public List<PermissionRequest> plugins = new ArrayList<>();
    public Button actionButton;
    /**
     * True while a show or hide animation of actionButton runs; both methods ignore calls while it
     * is set.
     */
    public boolean animating = false;

    public void setCurrentFragment(ContentFragment _fragment) {
        currentFragment = _fragment;
        if (currentFragment instanceof ScrollAware)
            ((ScrollAware) currentFragment).setListener(this);
    }

    public void showFragment(ContentFragment _fragment, String _tag) {
        // Counted before anything is added, so the very first fragment is recognised and kept off
        // the back stack, and a back press does not pop back to an empty container.
        boolean firstItem = getSupportFragmentManager().getFragments().size() == 0;
        // fragmentContainer is set only in setContentView; without a layout containing
        // fragment_container, nothing is committed.
        if (fragmentContainer == null) return;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Replace the current fragment; every fragment after the first goes on the back stack
        if (_tag != null && !_tag.isEmpty())
            fragmentTransaction.replace(R.id.fragment_container, _fragment, _tag);
        else fragmentTransaction.replace(R.id.fragment_container, _fragment, null);
        if (!firstItem) {
            fragmentTransaction.addToBackStack(null);
        }
        // commitAllowingStateLoss lets the switch happen even after the activity state was saved,
        // at the cost of losing the change if that state is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void onFirstResume() {

    }

    public void onBackClicked() {
    }

    @Override
    public void onScrolled(ContentFragment fragment, int dx, int dy) {

    }

    @Override
    public void onScrolledToTop(ContentFragment fragment) {

    }

    public void hideActionButton() {
        // Fades the button out while sliding it down by its own height plus the bottom margin,
        // taking it fully below its resting place. A call made while any button animation runs is
        // dropped, not queued; for example, a hide during a running show is ignored.
        if (actionButton != null && !animating)
            actionButton.animate().alpha(0)
                    .translationY(actionButton.getHeight()
                            + ResourceUtils.getDimensionSize(R.dimen.floating_btn_btm_margin))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            animating = true;
                        }
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            animating = false;
                        }
                    })
                    .setInterpolator(new DecelerateInterpolator());
    }

    public void showActionButton() {
        // Returns the button to alpha 1 and translation 0, reversing hideActionButton, with the
        // same check that drops calls made during an animation.
        if (actionButton != null && !animating)
            actionButton.animate().alpha(1).translationY(0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            animating = true;
                        }
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            animating = false;
                        }
                    })
                    .setInterpolator(new DecelerateInterpolator());
    }


    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (PermissionRequest plugin: plugins)
            if (plugin.running)
                plugin.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here and again in each onResume, so AppUtils.currentActivity points at the activity
        // that was last created or resumed.
        AppUtils.currentActivity = this;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (PermissionRequest plugin: plugins)
            if (plugin.running)
                plugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.currentActivity = this;
        if (pendingFirstResume) {
            onFirstResume();
            pendingFirstResume = false;
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        getDelegate().setContentView(layoutResID);

        fragmentContainer = findViewById(R.id.fragment_container);

        // Masking uiMode keeps only the night bits, so the comparison below matches
        // UI_MODE_NIGHT_YES only when dark theme is active.
        int nightModeFlags =
                getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;

        // Both branches log a theme event with is_dark, and the navigation bar icons are set white
        // only in dark mode. AnalyticsTracker.instance must be assigned before any setContentView
        // call.
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_dark", true);
            AnalyticsTracker.instance.logEvent("theme", bundle);
            Utils.setWhiteNavigationBarIcons(this, true);
        }
        else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_dark", false);
            AnalyticsTracker.instance.logEvent("theme", bundle);
            Utils.setWhiteNavigationBarIcons(this, false);
        }

    }
}
