/*
 * Test helpers for a Robolectric process: tests first make the primary volume usable, then create
 * files of known size and content on it, then pump the main looper while background work runs
 * until a condition holds. Everything shared through static fields is dropped afterwards so the
 * next Application starts clean.
 */
package com.melnovia.bitcleaner;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;

import app.prefs.PrefRegistry;
import app.storage.StorageVolumes;
import app.tool.ToolRegistry;

import app.util.Utils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the host's storage and permissions, running the main looper until a
 * condition holds, and clearing the app's process-wide state between tests (Robolectric creates a
 * new Application for every test in one process).
 */
public final class TestSupport {

    /**
     * Mounts external storage and grants the storage permissions; returns the primary volume's root.
     */
    public static File grantStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return StorageVolumes.instance.volumes.get(0).rootFile;
    }

    public static File write(File dir, String name, int size) throws IOException {
        // The fill byte is the low 8 bits of the name's hash, so equal names give equal bytes; "a"
        // hashes to 97, giving fill 97.
        return write(dir, name, size, (byte) name.hashCode());
    }

    public static File write(File dir, String name, int size, byte fill) throws IOException {
        // Missing parents are created and an existing directory is fine; if creation fails, the
        // stream below throws FileNotFoundException.
        dir.mkdirs();
        File file = new File(dir, name);
        // A size of 0 writes an empty file; a negative size throws NegativeArraySizeException.
        byte[] data = new byte[size];
        java.util.Arrays.fill(data, fill);
        // An existing file of that name is truncated and overwritten.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /**
     * Runs the main looper (advancing its clock) until the condition holds; background tasks run on
     * their own threads meanwhile. Fails after 30 seconds of real time.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Advances the looper's clock by 100 ms and runs what falls due, so delayed
            // main-thread posts fire without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            // The condition is checked before the deadline, so one that already holds returns
            // after a single pass.
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached");
            try {
                // Real sleep gives background threads time to progress between passes.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Clears the settings tree, database and open session, so the next test's Application builds
     * them again from its own context.
     */
    public static void reset() {
        PrefRegistry.items.clear();
        PrefRegistry.listeners.clear();
        PrefRegistry.prefs = null;
        // The open database is closed before the reference is dropped.
        if (Utils.database != null) Utils.database.close();
        Utils.database = null;
        ToolRegistry.currentSession = null;
    }
}
