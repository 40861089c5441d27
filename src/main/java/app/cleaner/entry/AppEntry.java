/*
 * Describes an installed package by label, version, system flag and app, data and cache byte
 * counts, filled either from the package manager and storage services or from saved JSON. On
 * Android O and later the sizes are queried per storage volume through StorageStatsManager.
 * Earlier versions call the hidden getPackageSizeInfo by reflection and poll until its callback
 * sets the fields. getSize() sums the three counts, and serialize writes them beside the base
 * Entry keys so the JSON constructor can rebuild an entry without queries.
 */
package app.cleaner.entry;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Process;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.google.gson.JsonObject;

import app.storage.DocumentFiles;

import com.melnovia.bitcleaner.AppObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

public class AppEntry extends Entry {

    public String packageName = "";
    public String versionName = "";
    public long versionCode = 0;

    public boolean system;

    public AppEntry() {
    }

    /**
     * All the queries run synchronously inside this constructor, and before O it can spin for up
     * to 1.5 s.
     */
    public AppEntry(String package_)
    {
        // name stays the package name when getPackageInfo finds nothing; otherwise the loaded
        // label replaces it.
        name = package_;
        packageName = package_;
        try {
            ApplicationInfo applicationInfo = AppObject.instance.getPackageManager().getApplicationInfo(packageName, 0);
            // An app counts as system when either flag is set, so updated system apps are
            // included; a package that isn't found counts as not system.
            int mask = ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
            system = (applicationInfo.flags & mask) != 0;
        } catch (PackageManager.NameNotFoundException ignore) {
            system = false;
        }
        PackageManager pm = AppObject.instance.getPackageManager();
        PackageInfo info;
        try {
            info = pm.getPackageInfo(package_, 0);
        } catch (PackageManager.NameNotFoundException ignore) {
            info = null;
        }
        if (info != null) {
            name = info.applicationInfo.loadLabel(pm).toString();
            versionName = info.versionName;
            // getLongVersionCode exists only from P on; older versions have just the int
            // versionCode field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = info.getLongVersionCode();
            } else {
                versionCode = info.versionCode;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            StorageStatsManager stats = (StorageStatsManager) AppObject.instance.getSystemService(Context.STORAGE_STATS_SERVICE);
            UserHandle user = Process.myUserHandle();
            StorageManager sm = (StorageManager) AppObject.instance.getSystemService(Context.STORAGE_SERVICE);
            List<StorageVolume> volumes = null;
            if (sm != null && stats != null) {
                volumes = sm.getStorageVolumes();
            }
            // sum data and cache sizes over all volumes, the app size is taken once
            for (StorageVolume volume : volumes) {
                stats = (StorageStatsManager) AppObject.instance.getSystemService(Context.STORAGE_STATS_SERVICE);
                String uuidStr = volume.getUuid();
                // A volume with no UUID string is the primary storage, which the stats API
                // addresses as UUID_DEFAULT; other volumes get UUID.nameUUIDFromBytes of their
                // UUID string.
                UUID uuid = (uuidStr == null)
                        ? StorageManager.UUID_DEFAULT
                        : UUID.nameUUIDFromBytes(uuidStr.getBytes());
                try {
                    StorageStats properties = stats.queryStatsForPackage(uuid, packageName, user);
                    // appSize starts at -1, so the first volume that reports sets it, and later
                    // volumes add only data and cache.
                    if (appSize <= 0) {
                        appSize = properties.getAppBytes();
                    }
                    // Data bytes include the cache, so the cache is subtracted here and kept
                    // apart: data 50 MB with 20 MB cache adds 30 MB to dataSize and 20 MB to
                    // cacheSize.
                    dataSize += properties.getDataBytes() - properties.getCacheBytes();
                    cacheSize += properties.getCacheBytes();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                PackageManager packageManager = AppObject.instance.getPackageManager();
                // The method is reached by reflection because it is hidden from the public SDK;
                // its result arrives later through the observer.
                Method getPackageSizeInfo = packageManager.getClass().getMethod(
                        "getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                getPackageSizeInfo.invoke(packageManager, packageName, new IPackageStatsObserver.Stub() {

                    @Override
                    public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
                        // Internal and external parts are added, so each field holds the package's
                        // total for that category.
                        final long cacheSize = pStats.cacheSize + pStats.externalCacheSize;
                        final long dataSize = pStats.dataSize + pStats.externalDataSize;
                        final long appSize = pStats.codeSize + pStats.externalCodeSize;
                        AppEntry.this.appSize = appSize;
                        AppEntry.this.cacheSize = cacheSize;
                        AppEntry.this.dataSize = dataSize;
                        // A negative sum forces appSize to 0, which also ends the wait loop below.
                        if (getSize() < 0) {
                            AppEntry.this.appSize = 0;
                        }
                    }
                });
            } catch (IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
                e.printStackTrace();
            }
            // wait up to 1.5 s for the asynchronous size callback
            long timeout = System.currentTimeMillis() + 1500;
            // getSize() stays at -1 until the callback writes appSize, because dataSize and
            // cacheSize start at 0. The loop spins without sleeping and, at the deadline, leaves
            // appSize at -1.
            while (System.currentTimeMillis() <= timeout) {
                if (getSize() >= 0) {
                    break;
                }
            }
        }
    }

    @Override
    public DocumentFiles.ThumbnailResult getIcon() {
        // A missing package yields a result with no icon set.
        DocumentFiles.ThumbnailResult result = new DocumentFiles.ThumbnailResult();

        PackageManager pm = AppObject.instance.getPackageManager();
        PackageInfo info;
        try {
            info = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException ignore) {
            info = null;
        }
        if (info != null) {
            result.icon = info.applicationInfo.loadIcon(pm);
        }
        return result;
    }

    @Override
    public int getIconResource() {
        return android.R.drawable.sym_def_app_icon;
    }

    @Override
    public String getPath() {return packageName;}
    @Override
    public long getSize() {
        // Replaces the base size field with the sum of the three counts, so it reads -1 while
        // appSize is still unset and nothing else was added.
        return appSize + cacheSize + dataSize;
    }

    @Override
    public void serialize(JsonObject json)
    {
        super.serialize(json);
        json.addProperty("pn", packageName);
        json.addProperty("vn", versionName);
        json.addProperty("vc", versionCode);
        json.addProperty("as", appSize);
        json.addProperty("ds", dataSize);
        json.addProperty("cs", cacheSize);
        json.addProperty("is", system);
    }

    /**
     * Volatile because the pre-O stats callback writes these fields while the constructor's loop
     * reads them; -1 in appSize marks a size not yet known.
     */
    public volatile long appSize = -1;
    public volatile long dataSize = 0;
    public volatile long cacheSize = 0;

    /**
     * Every AppEntry key is required; a missing one yields null from get and throws on the getAs
     * call.
     */
    public AppEntry(JsonObject json) {
        super(json);
        packageName = json.get("pn").getAsString();
        versionName = json.get("vn").getAsString();
        versionCode = json.get("vc").getAsLong();
        appSize     = json.get("as").getAsLong();
        dataSize    = json.get("ds").getAsLong();
        cacheSize   = json.get("cs").getAsLong();
        system      = json.get("is").getAsBoolean();
    }
}
