/*
 * Listens for changes to the usage-stats app-op while the usage-access settings screen is open.
 * The first time access is found granted, it stops listening and brings the owner's activity back
 * to the front.
 */
package app.permission;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Intent;

import app.storage.AppUtils;

public class UsageOpWatcher implements AppOpsManager.OnOpChangedListener {

    public final UsageAccessRequest owner;
    public final AppOpsManager appOps;
    /**
     * Cleared on the first grant, so repeated callbacks start the activity only once.
     */
    public boolean active = true;

    public UsageOpWatcher(UsageAccessRequest owner, AppOpsManager appOps) {
        this.owner = owner;
        this.appOps = appOps;
    }

    @Override
    public void onOpChanged(String op, String packageName) {
        if (AppUtils.hasPermissions(Manifest.permission.PACKAGE_USAGE_STATS) && active) {
            active = false;
            appOps.stopWatchingMode(this);
            Intent intent = new Intent(owner.activity, owner.activity.getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            owner.activity.startActivity(intent);
        }
    }

}
