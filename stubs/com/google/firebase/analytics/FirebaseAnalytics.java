/*
 * Records logged events in public lists and sends nothing, unlike Firebase Analytics, which
 * uploads them.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the remote Firebase Analytics service: it sends nothing anywhere and only records
 * the logged events locally, in order, on the one instance of the process.
 */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    /** Names of the logged events, in the order they were logged. */
    public final List<String> eventNames = new ArrayList<>();
    /** Parameters of the logged events (may hold null), at the same positions as eventNames. */
    public final List<Bundle> eventParams = new ArrayList<>();

    private FirebaseAnalytics() {}

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new FirebaseAnalytics();
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        eventNames.add(name);
        eventParams.add(params);
    }
}
