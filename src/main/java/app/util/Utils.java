/*
 * Static helpers used across the app: a shared database field, size and date text in the default
 * locale, HTML colour markup, view lookups, system bar icon colour, opening links and hashing
 * files. Both bar helpers check the API level and then call setLightFlag, which turns one flag bit
 * of the window's decor view on or off.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.ColorUtils;

import app.storage.AppUtils;

import com.melnovia.bitcleaner.database.RoomDb;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The app's static helpers: the database, size and date texts, views and system bars.
 */
public class Utils {
    /**
     * Built once in AppObject.initSettings.
     */
    public static RoomDb database;

    /**
     * Readable size in the units AppObject set in AppUtils.ByteSize, e.g. 1536 gives "1.50 KB"
     * with units of 1024.
     */
    public static String formatSize(long bytes) {
        // Units run largest first, so the first unit the value reaches is chosen: with units of
        // 1024, 3145728 bytes skips TB and GB, stops at MB and gives "3.00 MB".
        long[] units = {AppUtils.ByteSize.terabyte, AppUtils.ByteSize.gigabyte,
                AppUtils.ByteSize.megabyte, AppUtils.ByteSize.kilobyte};
        String[] names = {"TB", "GB", "MB", "KB"};
        for (int i = 0; i < units.length; i++) {
            // A unit of 0 is skipped, and the absolute value lets negative sizes pick a unit too,
            // so -2048 gives "-2.00 KB".
            if (units[i] > 0 && Math.abs(bytes) >= units[i]) {
                return String.format(Locale.getDefault(), "%.2f %s", bytes / (double) units[i], names[i]);
            }
        }
        // Below every nonzero unit the raw count is shown, so 512 gives "512 B".
        return bytes + " B";
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static String formatDateTime(long time) {
        // Medium date with short time, in the default locale and time zone.
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(time));
    }

    /**
     * style is a java.text.DateFormat style, e.g. 2 for MEDIUM.
     */
    public static String formatDate(long time, int style) {
        return DateFormat.getDateInstance(style).format(new Date(time));
    }

    /**
     * Wraps text in an HTML font tag of the given colour resource.
     */
    public static String colorText(String text, Context context, int colorRes) {
        int color = context.getResources().getColor(colorRes, context.getTheme());
        // The mask drops the alpha byte so that %06X prints six upper-case RGB digits: 0xFF3366CC
        // becomes #3366CC.
        return String.format("<font color='#%06X'>%s</font>", color & 0xFFFFFF, text);
    }

    public static void hide(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * Every descendant of the group that is an instance of type, depth first.
     */
    public static <T> ArrayList<T> findViewsOfType(ViewGroup group, Class<T> type) {
        ArrayList<T> found = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A matching view group is both added and searched, and each child comes before its
            // own descendants.
            if (type.isInstance(child)) found.add(type.cast(child));
            if (child instanceof ViewGroup) found.addAll(findViewsOfType((ViewGroup) child, type));
        }
        return found;
    }

    public static boolean isLightColor(int color) {
        return ColorUtils.calculateLuminance(color) > 0.5;
    }

    /**
     * Status bar icons white, or dark for a light bar. Returns false where the system cannot
     * draw dark icons.
     */
    public static boolean setWhiteStatusBarIcons(Activity activity, boolean white) {
        // The light status bar flag needs API 23, and setting it, which happens when white is
        // false, makes the icons dark.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
        setLightFlag(activity, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, !white);
        return true;
    }

    /**
     * Navigation bar icons white, or dark for a light bar.
     */
    public static boolean setWhiteNavigationBarIcons(Activity activity, boolean white) {
        // The light navigation bar flag needs API 26.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return false;
        setLightFlag(activity, View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, !white);
        return true;
    }

    public static void setLightFlag(Activity activity, int flag, boolean on) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the given bit changes, and the other system UI flags keep their values.
        decor.setSystemUiVisibility(on ? flags | flag : flags & ~flag);
    }

    public static void openUrl(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * MD5 of the file's content as lower-case hex.
     */
    public static String hashFile(String path) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at end of file, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) digest.update(buffer, 0, n);
        }
        StringBuilder hex = new StringBuilder();
        // MD5 gives 16 bytes, so the result has 32 hex digits; %02x formats a negative byte as its
        // unsigned value, so -1 becomes ff.
        for (byte b : digest.digest()) hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
