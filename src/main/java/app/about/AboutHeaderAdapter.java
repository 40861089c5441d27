/*
 * Describes the about page's header row: the item gives the same layout resource as both its view
 * type and its layout, and builds an AboutHeaderHolder for the inflated view. On bind, the holder
 * and the item are linked to each other, this app's own package info is looked up, and its icon
 * and the version text are shown.
 */
package app.about;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.pages.item.PageItem;

import com.melnovia.bitcleaner.AppObject;
import com.melnovia.bitcleaner.R;

public class AboutHeaderAdapter extends PageItem {

    @Override
    public int getViewType () {
        return R.layout.item_about_header;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_about_header;
    }

    @Override
    public PageHolder createHolder(View v) {
        return new AboutHeaderHolder(v);
    }


    public static class AboutHeaderHolder extends PageHolder {
        public TextView versionText;
        public ImageView iconView;

        public AboutHeaderHolder(View v) {
            super(v);
            TextView subtitleView = itemView.findViewById(R.id.subtitle);
            versionText = itemView.findViewById(R.id.version);
            iconView = itemView.findViewById(R.id.icon);
        }

        @Override
        public void bind(PageItem item) {
            // The cast requires bind to receive an AboutHeaderAdapter; any other PageItem throws
            // ClassCastException.
            AboutHeaderAdapter src = (AboutHeaderAdapter) item;
            src.holder = this;
            this.item = src;

            // If the package lookup fails, info stays null and the icon view is cleared rather
            // than keeping an earlier drawable.
            PackageInfo info = null;
            try {
                info = AppObject.instance.getPackageManager()
                        .getPackageInfo(AppObject.instance.getPackageName(), 0);
            }
            catch (PackageManager.NameNotFoundException e) {
            }

            iconView.setImageDrawable(
                    info != null
                            ? info.applicationInfo.loadIcon(AppObject.instance.getPackageManager())
                            : null);
            String versionStr = "1.0.12 (10012)";
            versionText.setText(versionStr);
        }

        @Override
        public void unbind() {
            super.unbind();
        }

    }
}
