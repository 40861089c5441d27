/*
 * Receives a PermissionRequest once that request's finish method runs.
 */
package app.permission;

public interface RequestCallback {
    void onRequestComplete(PermissionRequest request);
}
