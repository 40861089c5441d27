/*
 * Base class for a permission flow hosted by a BaseActivity. start marks the request as running
 * and adds it to the activity's plugins list. Subclasses react in onActivityResult and
 * onRequestPermissionsResult. finish clears the running flag and passes the request to its
 * RequestCallback, and the outcome builds up in result through setResult.
 */
package app.permission;

import android.content.Intent;

import app.base.BaseActivity;

import java.util.Iterator;
import java.util.Random;

public class PermissionRequest {

    public BaseActivity activity;
    public int requestCode;
    public RequestCallback callback;
    public boolean running = false;

    public int result = 0;


    public PermissionRequest(BaseActivity activity, RequestCallback callback) {
        this.activity = activity;
        // A random value from 0 to 999. Subclasses compare incoming request codes against it and
        // ignore results that don't match.
        this.requestCode = new Random().nextInt(1000);
        this.callback = callback;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void start() {
        running = true;
        // Drop requests that are no longer running before registering this one
        Iterator<PermissionRequest> iterator = activity.plugins.iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().running)
                iterator.remove();
        }
        activity.plugins.add(this);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void finish() {

        running = false;
        if (callback != null)
            callback.onRequestComplete(this);
    }

    /**
     * Example: setResult(2) followed by setResult(-1) leaves 1, while 2 followed by 2 stays 2.
     */
    public void setResult(int result) {

        // Conflicting results are recorded as 1
        if (this.result == 0)
            this.result = result;
        else if (this.result != result)
            this.result = 1;
        else
            this.result = result;
    }
}
