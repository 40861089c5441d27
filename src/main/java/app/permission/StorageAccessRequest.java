/*
 * Obtains access to storage volumes one at a time. start first checks the storage runtime
 * permissions; if they are missing, it hands them to a UsageAccessRequest with itself as callback.
 * requestStorageAccess then prompts for the first volume that is not accessible, using either a
 * volume access intent or the document-tree picker. onActivityResult persists the returned tree
 * URI, attaches it to the matching volume and scans again. The flow ends through finish once no
 * inaccessible volume remains or the user declines a prompt.
 */
package app.permission;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.widget.Toast;

import app.base.BaseActivity;
import app.permission.storage.StorageAccessItem;
import app.storage.AppUtils;
import app.storage.DocumentFiles;
import app.storage.ResourceUtils;
import app.storage.StorageVolumes;

import com.melnovia.bitcleaner.AppObject;
import com.melnovia.bitcleaner.R;

import java.io.File;

public class StorageAccessRequest extends PermissionRequest implements RequestCallback {

    /**
     * The 1-based position of the volume prompted for last. It is 0 until the first prompt, so the
     * first prompt never shows the wrong-path toast.
     */
    public int lastIndex = 0;

    public StorageAccessRequest(BaseActivity activity, RequestCallback callback) {
        super(activity, callback);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Other requests share the activity's results, so a non-matching code is ignored.
        if (requestCode != this.requestCode)
            return;

        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri treeUri = data.getData();
            activity.grantUriPermission(activity.getPackageName(), treeUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);


            // Keeps only the read and write bits present on the returned intent, so the persisted
            // grant never asks for more than the picker gave.
            final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            activity.getContentResolver().takePersistableUriPermission(treeUri, takeFlags);

            // The picked tree is tied to a volume only when its resolved path equals that volume's
            // path exactly. If no path matches, all volumes stay unchanged.
            for (StorageVolumes.Volume vol : StorageVolumes.instance.volumes) {
                String treeUriPath = DocumentFiles.getPathFromUri(treeUri);

                if (vol.getPath().equals(treeUriPath)) {
                    vol.treeUri = treeUri;
                    break;
                }
            }
        }

        // Runs after success, cancel or mismatch alike, so the walk over volumes restarts and
        // prompts for whichever volume is still inaccessible.
        requestStorageAccess();
    }

    @Override
    public void start() {
        super.start();
        // False means permissions were missing and a UsageAccessRequest is now prompting. This
        // request continues later in onRequestComplete.
        if (!AppUtils.requestPermissions(activity, this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }

        setResult(2);
        requestStorageAccess();
    }

    public final void requestStorageAccess() {


        int i = 0;
        // Walks the volumes in order, shows one prompt for the first inaccessible volume and
        // returns. Each onActivityResult restarts the walk from the first volume.
        for (final StorageVolumes.Volume volume : StorageVolumes.instance.volumes) {
            // Example: with volumes [internal accessible, SD card not], the SD card is i = 2. The
            // first prompt sets lastIndex to 2; if the card is still inaccessible after the pick,
            // the toast appears before the prompt repeats.
            i++;

            if (volume.isAccessible())
                continue;


            // Asking again for the same volume means the previous pick was wrong
            if (i == lastIndex)
                Toast.makeText(AppObject.instance, R.string.wrong_storage_path, Toast.LENGTH_LONG).show();
            else
                lastIndex = i;


            // API 24 to 28 can ask for a whole volume through StorageVolume.createAccessIntent.
            // Every other level uses the document-tree picker, where the user chooses the folder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {


                StorageAccessItem item = new StorageAccessItem(activity, volume) {
                    @Override
                    public void onPrepare() {
                        message = ResourceUtils.getString(R.string.storage_access_req_body);
                        super.onPrepare();
                    }

                    // Declining ends the whole request, so remaining volumes are not asked for.
                    @Override
                    public void onNegative() {
                        setResult(-1);
                        finish();
                    }

                    @Override
                    public void onPositive() {

                        @SuppressLint("WrongConstant")
                        StorageManager sm = (StorageManager) AppObject.instance.getSystemService(Context.STORAGE_SERVICE);
                        // The primary volume is fetched directly, and any other volume as the
                        // StorageVolume containing its path. A null volume or a null intent ends
                        // the request as refused.
                        StorageVolume vol = volume.primary ? sm.getPrimaryStorageVolume() : sm.getStorageVolume(new File(volume.getPath()));
                        Intent intent = null;
                        if (vol == null || (intent = vol.createAccessIntent(null)) == null) {
                            setResult(-1);
                            finish();
                        } else
                            StorageAccessRequest.this.activity.startActivityForResult(intent, requestCode);
                    }
                };
                item.setCancelable(false);
                item.show();

            } else {
                StorageAccessItem item = new StorageAccessItem(activity, volume) {
                    @Override
                    public void onPrepare() {
                        message = ResourceUtils.getString(R.string.storage_access_req_body_select);
                        super.onPrepare();
                    }

                    @Override
                    public void onNegative() {
                        setResult(-1);
                        finish();
                    }

                    @Override
                    public void onPositive() {
                        @SuppressLint("WrongConstant")
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                        // The persistable flag lets onActivityResult take a persistable grant on
                        // the returned URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);

                        intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
                        StorageAccessRequest.this.activity.startActivityForResult(intent, requestCode);
                    }
                };
                item.setCancelable(false);
                item.show();
            }

            return;
        }

        // Reached only when every volume is accessible. Because 2 was recorded earlier, this -1
        // leaves result at 1.
        setResult(-1);
        finish();
    }

    @Override
    public void onRequestComplete(PermissionRequest request) {
        // Called by the UsageAccessRequest started in start. A result of 2 means the storage
        // permissions were granted, so the volume prompts go ahead.
        if (request.result == 2) {
            setResult(2);
            requestStorageAccess();
        } else {
            setResult(-1);
            finish();
        }

    }
}
