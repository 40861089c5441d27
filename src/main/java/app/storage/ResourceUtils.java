/*
 * Reads dimensions, colors, drawables and strings from app resources. Some lookups turn a missing
 * resource into 0, null or the given name instead of throwing.
 */
package app.storage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.melnovia.bitcleaner.AppObject;

import java.lang.reflect.Field;

public class ResourceUtils {
    public static int getDimensionSize(int resId) {
        try {
            return AppObject.instance.getResources().getDimensionPixelSize(resId);
        }
        catch (Resources.NotFoundException e) {
            return 0;
        }
    }

    public static int getColor(int resId) {
        // Unlike getColorFor, this reads from AppUtils.currentActivity, so an activity must be set
        // and its theme applies.
        Resources res = AppUtils.currentActivity.getResources();
        Resources.Theme theme = AppUtils.currentActivity.getTheme();
        // The themed getColor overload exists only from API 23; older versions fall back to the
        // unthemed call.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? res.getColor(resId, theme) : res.getColor(resId);
    }

    public static int getColorFor(Context context, int resId) {
        Resources res = context.getResources();
        Resources.Theme theme = context.getTheme();
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? res.getColor(resId, theme) : res.getColor(resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return context.getResources().getDrawable(resId, context.getTheme());
    }

    public static String getStringByName(String name, Object... formatArgs) {
        int id;
        try {
            // Reads a static int field named by the caller from PermissionDescriptions; for a
            // static field the object passed to getInt is ignored.
            Field f = app.PermissionDescriptions.class.getDeclaredField(name);
            id = f.getInt(f);
        }
        catch (NoSuchFieldException e) {
            // An unknown name gives id -1, getString then catches NotFoundException and returns
            // null, so the name itself is returned.
            id = -1;
        }
        catch (IllegalAccessException e2) {
            id = -1;
        }
        String ret = getString(id, formatArgs);
        if (ret == null) {
            return name;
        }
        return ret;
    }

    public static String getString(int resId, Object... formatArgs) {
        try {
            return AppObject.instance.getResources().getString(resId, formatArgs);
        }
        catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
