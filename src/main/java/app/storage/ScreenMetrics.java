/*
 * Static fields holding display metrics, density in dpi and orientation.
 */
package app.storage;

import android.util.DisplayMetrics;

public class ScreenMetrics {
	public static DisplayMetrics displayMetrics;
	public static int densityDpi;
	public static int orientation;
}
