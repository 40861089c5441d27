/*
 * Prompts for the entries of permissions one at a time. showRationale finds the first permission
 * not yet held and shows a MessageDialog explaining it. Agreeing either opens the usage-access
 * settings screen while a UsageOpWatcher watches the app-op, or issues the system permission
 * request. The matching result callback records 2 and calls showRationale again. The loop finishes
 * when nothing is missing, and any refusal finishes it at once with -1.
 */
package app.permission;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import app.PermissionDescriptions;
import app.base.BaseActivity;
import app.storage.AppUtils;
import app.storage.ResourceUtils;
import app.ui.MessageDialog;

import com.melnovia.bitcleaner.AppObject;
import com.melnovia.bitcleaner.R;

import java.lang.reflect.Field;

public class UsageAccessRequest extends PermissionRequest {

    /**
     * Must be assigned before start, as AppUtils.requestPermissions does, because showRationale
     * iterates over it.
     */
    public String[] permissions;
    /**
     * Set when the usage-access settings screen is opened. onActivityResult stops its watching on
     * return.
     */
    public UsageOpWatcher watcher;

    public UsageAccessRequest(BaseActivity activity, RequestCallback callback) {
        super(activity, callback);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode != this.requestCode)
            return;

        int i = 0;
        for (String perm : permissions) {
            // Any single denial ends the whole request with -1. Usage access is never granted by
            // this prompt; it gets its own turn through the settings screen.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED && !perm.equals(Manifest.permission.PACKAGE_USAGE_STATS)) {
                setResult(-1);
                finish();
                return;
            }
            setResult(2);
            i++;
        }


        // With every result granted, the next missing permission is prompted for; if none is
        // missing, showRationale finishes.
        showRationale();
    }

    @Override
    public void start() {
        super.start();
        showRationale();
    }

    public final void showRationale() {

        // Each call shows a dialog for only the first missing permission. The return below waits
        // for the user's answer.
        for (final String perm : permissions) {

            if (AppUtils.hasPermissions(perm))
                continue;

            // Example: READ_EXTERNAL_STORAGE lowercased contains "storage", giving kind "storage"
            // and the keys perm_desc_storage and perm_storage. PACKAGE_USAGE_STATS gives
            // "usage_stats".
            String lowerName = perm.toLowerCase();
            String kind;
            if (lowerName.contains("storage")) kind = "storage";
            else if (lowerName.contains("usage")) kind = "usage_stats";
            else kind = "";

            String descriptionKey = "perm_desc_" + kind;

            int descriptionId = -1;
            try {
                @SuppressWarnings("JavaReflectionMemberAccess")
                Field field = PermissionDescriptions.class.getDeclaredField(descriptionKey);
                descriptionId = field.getInt(field);
            } catch (NoSuchFieldException | IllegalAccessException ignore) {
            }

            String message = ResourceUtils.getString(descriptionId);

            // The placeholder text is cleared, so no description is displayed.
            if (message.equals("{unknown}")) message = "";

            final MessageDialog dialog = new MessageDialog(activity) {
                @Override
                public void onNegative() {
                    setResult(-1);
                    finish();
                }

                @Override
                public void onPositive() {
                    // Usage access has no runtime prompt, so the user is sent to the settings
                    // screen. The watcher brings the activity back once the op becomes allowed.
                    if (perm.equalsIgnoreCase(Manifest.permission.PACKAGE_USAGE_STATS)) {
                        AppOpsManager appOpsManager = (AppOpsManager) UsageAccessRequest.this.activity.getSystemService(Context.APP_OPS_SERVICE);
                        watcher = new UsageOpWatcher(UsageAccessRequest.this, appOpsManager);
                        appOpsManager.startWatchingMode(
                                AppOpsManager.OPSTR_GET_USAGE_STATS,
                                AppObject.instance.getPackageName(), watcher
                        );

                        Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        // NO_HISTORY drops the settings screen from the back stack once the user
                        // leaves it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        UsageAccessRequest.this.activity.startActivityForResult(intent, requestCode);
                    } else
                        ActivityCompat.requestPermissions(UsageAccessRequest.this.activity, permissions, requestCode);
                }
            };
            dialog.title = ResourceUtils.getStringByName("perm_" + kind);
            dialog.message = message;
            dialog.positiveLabel = ResourceUtils.getString(R.string.next);
            dialog.negativeLabel = ResourceUtils.getString(R.string.cancel);
            if (perm.equals(Manifest.permission.PACKAGE_USAGE_STATS)) {
                dialog.setCancelable(false);
                dialog.show();
            } else {
                dialog.setCancelable(false);
                dialog.show();
            }
            return;
        }

        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        if (requestCode != this.requestCode)
            return;

        // Back from the settings screen, granted or not: the app-op is no longer watched.
        if (watcher != null) watcher.appOps.stopWatchingMode(watcher);

        // If access was granted, the flow moves on to any remaining permission. Otherwise the
        // whole request ends as refused.
        if (AppUtils.hasPermissions(Manifest.permission.PACKAGE_USAGE_STATS)) {
            setResult(2);
            showRationale();
        } else {
            setResult(-1);
            finish();
        }
    }
}
