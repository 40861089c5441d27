/*
 * Shows one storage volume as a row with its path, total size and access state. The item uses id
 * -1, so it has no storage key of its own. Tapping starts a StorageAccessRequest with this item as
 * the callback when the volume is not accessible. Otherwise the tap refreshes the row and shows an
 * access-granted toast. onRequestComplete rechecks access after a request and either refreshes the
 * row or reports denial.
 */
package app.prefs.item;

import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import app.base.BaseActivity;
import app.pages.item.LinkItem;
import app.pages.item.PageItem;
import app.permission.PermissionRequest;
import app.permission.RequestCallback;
import app.permission.StorageAccessRequest;
import app.storage.ResourceUtils;
import app.storage.StorageVolumes.Volume;

import app.util.Utils;

import com.melnovia.bitcleaner.AppObject;
import com.melnovia.bitcleaner.R;

public class StorageItem extends PrefItem<Void> implements RequestCallback {
    /**
     * Set in createRow; refreshRow and the click and request callbacks write to it, so createRow
     * must run first.
     */
    public LinkItem row;
    public Volume storage;

    public StorageItem(Volume storage) {
        super(-1, null);
        this.storage = storage;
    }

    public PageItem createRow() {
        LinkItem item = new LinkItem() {
            @Override
            public void handleClick(View v) {
                super.handleClick(v);
                if (!storage.isAccessible()) {
                    BaseActivity activity = (BaseActivity) v.getContext();
                    StorageAccessRequest request = new StorageAccessRequest(activity, StorageItem.this);
                    request.start();
                } else {
                    refreshRow();
                    row.rebind();
                    Toast.makeText(v.getContext(), R.string.access_granted, Toast.LENGTH_SHORT).show();
                }
            }
        };
        row = item;
        refreshRow();
        return item;
    }

    public final void refreshRow() {
        int iconRes = storage.primary ? R.drawable.ic_cellphone : R.drawable.ic_micro_sd;
        // Write access is reported as true when either the root file or the granted document tree
        // is writable.
        boolean writable = false;
        Uri treeUri = storage.treeUri;
        if (treeUri != null) {
            // DocumentFile.canWrite() on the root document of the granted tree
            writable = DocumentFile.fromTreeUri(AppObject.instance, treeUri).canWrite();
        }
        // The lines are separated with <br> tags, not newlines.
        row.body = ResourceUtils.getString(R.string.path) + ": " + storage.getPath() + "<br>"
                + ResourceUtils.getString(R.string.total_size) + ": " + Utils.formatSize(storage.totalSpace)
                + "<br>Read access: " + storage.rootFile.canRead()
                + "<br>Write access: " + (storage.rootFile.canWrite() || writable);
        row.iconRes = iconRes;
        row.title = storage.description;
        // endIconRes is set only when the volume is accessible; otherwise it keeps whatever value
        // it had.
        if (storage.isAccessible()) row.endIconRes = R.drawable.ic_check_circle;
    }

    @Override
    public void onRequestComplete(PermissionRequest request) {
        // Access is checked again on the volume itself rather than taken from the request.
        if (storage.isAccessible()) {
            refreshRow();
            row.rebind();
            Toast.makeText(request.activity, R.string.access_granted, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(request.activity, R.string.access_denied, Toast.LENGTH_SHORT).show();
        }
    }
}
