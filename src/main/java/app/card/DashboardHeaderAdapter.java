/*
 * Dashboard header row whose holder turns the item's scan state, junk size and last scan time into
 * a title, a subtitle, an icon or spinner, and a background color. The same color is stored as the
 * host toolbar's normal color, with the theme background as its selected color, so the toolbar,
 * and through ToolbarActivity's listener the status bar, match the header. The fields are plain
 * public values, and a new look appears only when bind runs again.
 */
package app.card;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import app.util.Utils;

import app.base.ToolbarActivity;
import app.pages.item.PageItem;
import app.storage.AppUtils;
import app.storage.ResourceUtils;

import com.melnovia.bitcleaner.R;

public class DashboardHeaderAdapter extends PageItem {
    /**
     * Starts as FirstScan, which shows the quick scan prompt until a scan result is set.
     */
    public ScanState scanState = ScanState.FirstScan;
    /**
     * Byte count shown in the Warning state and used there to pick the color level.
     */
    public long junkSize = 0;
    /**
     * Timestamp formatted by Utils.formatDateTime for the Fine and Warning subtitles.
     */
    public long lastScanTime = 0;

    @Override
    public int getViewType () {
        return R.layout.item_dashboard_header;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_dashboard_header;
    }

    @Override
    public PageHolder createHolder(View v) {
        return new DashboardHeaderHolder(v);
    }

    public static class DashboardHeaderHolder extends PageHolder {
        public TextView titleView, subtitleView;
        public ImageView iconView;
        public ProgressBar progressBar;

        public DashboardHeaderHolder(View v) {
            super(v);

            titleView = itemView.findViewById(R.id.title);
            subtitleView = itemView.findViewById(R.id.subtitle);
            iconView = itemView.findViewById(R.id.icon);
            progressBar = itemView.findViewById(R.id.circular_progress);
        }

        @Override
        public void bind(PageItem item) {
            DashboardHeaderAdapter src = (DashboardHeaderAdapter) item;
            src.holder = this;
            this.item = src;

            int newColor = 0;
            switch (src.scanState) {
                // Scanning hides the icon and shows the spinner in its place; each other case
                // below does the opposite.
                case Scanning:
                    newColor = ResourceUtils.getColor(R.color.primary);
                    iconView.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    titleView.setText(ResourceUtils.getString(R.string.scanning));
                    subtitleView.setText(ResourceUtils.getString(R.string.please_wait));
                    break;
                case FirstScan:
                    newColor = ResourceUtils.getColor(R.color.primary);
                    progressBar.setVisibility(View.INVISIBLE);
                    iconView.setVisibility(View.VISIBLE);
                    iconView.setImageResource(R.drawable.ic_magnify_scan);
                    titleView.setText(ResourceUtils.getString(R.string.quick_scan));
                    subtitleView.setText(ResourceUtils.getString(R.string.pull_to_refresh));
                    break;
                case Fine:
                    newColor = ResourceUtils.getColor(R.color.bg_green);
                    progressBar.setVisibility(View.INVISIBLE);
                    iconView.setVisibility(View.VISIBLE);
                    iconView.setImageResource(R.drawable.ic_check_circle_outline);
                    titleView.setText(ResourceUtils.getString(R.string.no_junk_files));
                    subtitleView.setText(ResourceUtils.getString
                            (R.string.last_scan_on, Utils.formatDateTime(src.lastScanTime)));
                    break;
                case Warning:
                    // Pick the junk level from the total junk size
                    long size = src.junkSize;
                    AppUtils.Level level;
                    // Thresholds are inclusive and checked from the largest down: at least one
                    // gigabyte is L4, then 500, 100 and 10 megabytes give L3, L2 and L1, and
                    // anything smaller is L0. For example, 250 megabytes fails the gigabyte and
                    // 500 MB checks, passes 100 MB and becomes L2, drawn orange. 5 MB is L0 and
                    // stays green even though the Warning icon and text are shown.
                    if (size >= AppUtils.ByteSize.gigabyte) {
                        level = AppUtils.Level.L4;
                    } else {
                        // The multipliers are long literals, so the products are computed in long
                        // arithmetic.
                        long mb = AppUtils.ByteSize.megabyte;
                        level = size >= 500L * mb ? AppUtils.Level.L3
                                : size >= 100L * mb ? AppUtils.Level.L2
                                : size >= mb * 10L ? AppUtils.Level.L1 : AppUtils.Level.L0;
                    }
                    switch (level) {
                        case L0: newColor = ResourceUtils.getColor(R.color.bg_green); break;
                        case L1: newColor = ResourceUtils.getColor(R.color.bg_amber); break;
                        case L2: newColor = ResourceUtils.getColor(R.color.bg_orange); break;
                        case L3: newColor = ResourceUtils.getColor(R.color.bg_deep_orange); break;
                        case L4: newColor = ResourceUtils.getColor(R.color.bg_red); break;
                    }
                    progressBar.setVisibility(View.INVISIBLE);
                    iconView.setVisibility(View.VISIBLE);
                    iconView.setImageResource(R.drawable.ic_alert_circle_outline);
                    titleView.setText(ResourceUtils.getString
                            (R.string.x_junk_files, Utils.formatSize(src.junkSize)));
                    subtitleView.setText(ResourceUtils.getString
                            (R.string.last_scan_on, Utils.formatDateTime(src.lastScanTime)));
                    break;
                case NoPerm:
                    // NoPerm uses the error color and, like FirstScan, asks for a pull to refresh.
                    newColor = ResourceUtils.getColor(R.color.error);
                    progressBar.setVisibility(View.INVISIBLE);
                    iconView.setVisibility(View.VISIBLE);
                    iconView.setImageResource(R.drawable.ic_alert_circle_outline);
                    titleView.setText(ResourceUtils.getString(R.string.no_perm));
                    subtitleView.setText(ResourceUtils.getString(R.string.pull_to_refresh));
                    break;
            }

            itemView.findViewById(R.id.header_section).setBackgroundColor(newColor);

            // The row view's context must be a ToolbarActivity; any other context throws
            // ClassCastException here.
            ToolbarActivity activity = (ToolbarActivity) itemView.getContext();
            activity.toolbar.normalColor = newColor;
            activity.toolbar.selectedColor = ResourceUtils.getColor(R.color.background);
            // The header color is applied at once unless the toolbar is in its selected state,
            // which keeps the background color.
            activity.toolbar.setToolbarColor
                    (activity.toolbar.selected ? activity.toolbar.selectedColor : newColor);
            // Text and icon tint are set to white in every state, over whichever color was chosen.
            titleView.setTextColor(ResourceUtils.getColor(R.color.white));
            subtitleView.setTextColor(ResourceUtils.getColor(R.color.white));
            ImageViewCompat.setImageTintList(iconView,
                    ColorStateList.valueOf(ResourceUtils.getColor(R.color.white)));
        }

        @Override
        public void unbind() {
            super.unbind();
        }

    }

    public enum ScanState {
        Scanning, Fine, Warning, Critical, FirstScan, NoPerm
    }
}
