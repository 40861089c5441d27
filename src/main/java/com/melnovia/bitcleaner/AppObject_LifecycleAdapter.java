/*
 * Routes process lifecycle events to AppObject: ON_START calls onMoveToForeground and ON_STOP
 * calls onMoveToBackground, while the on-any pass and every other event do nothing.
 */
package com.melnovia.bitcleaner;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppObject_LifecycleAdapter implements GeneratedAdapter {
    public final AppObject appObject;

    public AppObject_LifecycleAdapter(AppObject appObject) {
        this.appObject = appObject;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        // When a logger is supplied, each handler runs only if the logger approves that named
        // call; without a logger, it always runs.
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                appObject.onMoveToForeground();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onMoveToBackground", 1)) {
                appObject.onMoveToBackground();
            }
            return;
        }
    }
}
