/*
 * Holds one FirebaseAnalytics handle, created from the app object when the tracker is constructed,
 * and passes named events to it.
 */
package app.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.melnovia.bitcleaner.AppObject;

public class AnalyticsTracker {

	public static AnalyticsTracker instance;
	public FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(AppObject.instance);

	// Logs the event through Firebase Analytics
	public void logEvent(String name, Bundle bundle) {
		firebase.logEvent(name, bundle);
	}

}
