package app.prefs.item;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import app.base.BaseActivity;
import app.pages.item.LinkItem;
import app.pages.item.PageItem;
import app.permission.PermissionRequest;
import app.permission.RequestCallback;
import app.permission.StorageAccessRequest;
import app.storage.ResourceUtils;
import app.storage.StorageVolumes.StorageVolume2;

import c.c.a.b.c.n.p;

import com.melnovia.bitcleaner.AppObject;
import com.melnovia.bitcleaner.R;

/**
 * Row for one storage volume. Id -1 gives it the storage key "NULL" and keeps it out of getItem
 * lookups.
 */
public class StorageItem extends PrefItem<Void> implements RequestCallback {
    public LinkItem row;
    public StorageVolume2 storage;

    public StorageItem(StorageVolume2 storage) {
        super(-1, null);
        this.storage = storage;
    }

    public PageItem createRow() {
        LinkItem item = new LinkItem() {
            @Override
            public void handleClick(View v) {
                super.handleClick(v);
                // An inaccessible volume triggers an access request, and the result arrives in
                // onRequestComplete.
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
        // row must be set before refreshRow, which writes into it.
        row = item;
        refreshRow();
        return item;
    }

    public final void refreshRow() {
        int iconRes = storage.primary ? R.drawable.ic_cellphone : R.drawable.ic_micro_sd;
        boolean writable = false;
        Uri treeUri = storage.treeUri;
        // Without a granted tree, only the plain File checks below decide write access.
        if (treeUri != null) {
            // Same test as DocumentFile.canWrite() on the root document of the granted tree
            Context context = AppObject.appContext;
            Uri uri = DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri));
            // Without a write grant on the tree root, the document flags are not queried.
            if (context.checkCallingOrSelfUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
                Cursor cursor = null;
                String mimeType = a.a.a.b.a_2.u0(context, uri, DocumentsContract.Document.COLUMN_MIME_TYPE, null);
                long flags = 0;
                ContentResolver resolver = context.getContentResolver();
                try {
                    cursor = resolver.query(uri, new String[]{DocumentsContract.Document.COLUMN_FLAGS}, null, null, null);
                    // A null cursor or a failed query ends in the catch and leaves flags at 0.
                    if (cursor.moveToFirst() && !cursor.isNull(0)) flags = cursor.getLong(0);
                } catch (Exception e) {
                    Log.w("DocumentFile", "Failed query: " + e);
                } finally {
                    a.a.a.b.a_2.n(cursor);
                }
                int docFlags = (int) flags;
                // Writable when the root has a MIME type and supports delete, is a directory that
                // supports create, or supports write.
                writable = !TextUtils.isEmpty(mimeType)
                        && ((docFlags & DocumentsContract.Document.FLAG_SUPPORTS_DELETE) != 0
                        || DocumentsContract.Document.MIME_TYPE_DIR.equals(mimeType)
                        && (docFlags & DocumentsContract.Document.FLAG_DIR_SUPPORTS_CREATE) != 0
                        || !TextUtils.isEmpty(mimeType)
                        && (docFlags & DocumentsContract.Document.FLAG_SUPPORTS_WRITE) != 0);
            }
        }
        // Lines are joined with <br>. Write access counts as true if either the File check or the
        // tree grant allows it.
        row.body = ResourceUtils.getString2(R.string.path) + ": " + storage.getPath() + "<br>"
                + ResourceUtils.getString2(R.string.total_size) + ": " + p.w0(storage.totalSpace)
                + "<br>Read access: " + storage.rootFile.canRead()
                + "<br>Write access: " + (storage.rootFile.canWrite() || writable);
        row.iconRes = iconRes;
        row.title = storage.description;
        if (storage.isAccessible()) row.endIconRes = R.drawable.ic_check_circle;
    }

    @Override
    public void onRequestComplete(PermissionRequest request) {
        if (storage.isAccessible()) {
            refreshRow();
            row.rebind();
            Toast.makeText(request.activity, R.string.access_granted, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(request.activity, R.string.access_denied, Toast.LENGTH_SHORT).show();
        }
    }
}
