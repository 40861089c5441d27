/*
 * Room database implementation for the single table qssave. createOpenHelper builds a version 1
 * RoomOpenHelper whose delegate creates, drops and validates that table and forwards create, open
 * and destructive-migration events to the registered callbacks. onOpen stores the live handle
 * before anything else uses it. clearAllTables empties the table and compacts the file. cache()
 * lazily builds one CacheDao bound to this database and hands the same instance to every caller.
 */
package com.melnovia.bitcleaner.database;

import android.content.Context;

import app.data.cache.Cache;
import app.data.cache.CacheDao;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Holds the single table qssave. The CREATE TABLE, the two hash literals and the expected columns
 * in onValidateSchema() must all describe the same schema.
 */
public final class RoomDb_Impl extends RoomDb {
    /**
     * Volatile so the unlocked first check in cache() sees a CacheDao that was fully built inside
     * the synchronized block, as double-checked locking needs.
     */
    public volatile Cache cache;

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // The tracker watches only qssave and has no shadow or view tables, so both maps stay
        // empty.
        HashMap shadowTables = new HashMap(0);
        HashMap viewTables = new HashMap(0);
        return new InvalidationTracker(this, shadowTables, viewTables, "qssave");
    }

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // A column change has to update the CREATE TABLE, both hash literals and the expected
        // table in onValidateSchema() together, or onValidateSchema() reports a mismatch.
        RoomOpenHelper openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // id is the primary key without AUTOINCREMENT, and only data may hold NULL.
                db.execSQL("CREATE TABLE IF NOT EXISTS `qssave` (`id` INTEGER NOT NULL, `size` INTEGER NOT NULL, `time` INTEGER NOT NULL, `data` TEXT, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Room keeps the identity hash in row 42 of room_master_table and compares it on
                // open with the identity hash given to RoomOpenHelper to catch schema drift.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6efa03b6fcd474cbca6ea35660ab1580')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `qssave`");
                // Callbacks hear onDestructiveMigration only after qssave is dropped. A null list
                // skips notification.
                List<RoomDatabase.Callback> list = RoomDb_Impl.this.mCallbacks;
                if (list != null) {
                    int size = list.size();
                    for (int i = 0; i < size; i = i + 1) {
                        RoomDb_Impl.this.mCallbacks.get(i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                List<RoomDatabase.Callback> list = RoomDb_Impl.this.mCallbacks;
                if (list != null) {
                    int size = list.size();
                    for (int i = 0; i < size; i = i + 1) {
                        RoomDb_Impl.this.mCallbacks.get(i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The handle is stored before internalInitInvalidationTracker(db) and the listener callbacks run.
                RoomDb_Impl.this.mDatabase = db;
                RoomDb_Impl.this.internalInitInvalidationTracker(db);
                List<RoomDatabase.Callback> list = RoomDb_Impl.this.mCallbacks;
                if (list != null) {
                    int size = list.size();
                    for (int i = 0; i < size; i = i + 1) {
                        RoomDb_Impl.this.mCallbacks.get(i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
                // Removes any Room FTS sync triggers left after a migration. The shown schema
                // defines no FTS table.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Column arguments are name, type, notNull, primary key position, default value
                // and created-from. id sits at key position 1 and the others at 0, and data has
                // notNull false to match its nullable TEXT column.
                HashMap hashMap = new HashMap(4);
                hashMap.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, 1));
                hashMap.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, 1));
                hashMap.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, 1));
                // The two empty sets mean the expected table has no foreign keys and no indices.
                TableInfo expected = new TableInfo("qssave", hashMap, new HashSet(0), new HashSet(0));
                TableInfo found = TableInfo.read(db, "qssave");
                if (expected.equals(found)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                // The message names the table and prints both descriptions, so a maintainer can
                // diff the expected and found columns.
                StringBuilder sb = new StringBuilder();
                sb.append("qssave(com.melnovia.bitcleaner.database.quickscan.QuickScanSave).\n Expected:\n");
                sb.append(expected);
                sb.append("\n Found:\n");
                sb.append(found);
                return new RoomOpenHelper.ValidationResult(false, sb.toString());
            }
        }, "6efa03b6fcd474cbca6ea35660ab1580", "ada4a8abcaa7e15049ba1a0096874b66");
        Context context = config.context;
        String name = config.name;
        SupportSQLiteOpenHelper.Configuration configuration = SupportSQLiteOpenHelper.Configuration.builder(context).name(name).callback(openHelper).build();
        return config.sqliteOpenHelperFactory.create(configuration);
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread unless the configuration allows main-thread
        // queries.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            // setTransactionSuccessful is reached only after the DELETE, so a failed delete rolls
            // back when endTransaction runs in finally.
            super.beginTransaction();
            db.execSQL("DELETE FROM `qssave`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Checkpoints the WAL into the main file and then runs VACUUM to shrink it. SQLite
            // rejects VACUUM inside a transaction, hence the inTransaction check.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public Cache cache() {
        Cache result;
        // Fast path without locking once the DAO exists.
        if (this.cache != null) {
            return this.cache;
        }
        synchronized (this) {
            // Rechecked under the lock so two threads racing past the first check still create
            // only one CacheDao.
            if (this.cache == null) {
                this.cache = new CacheDao(this);
            }
            result = this.cache;
        }
        return result;
    }
}
