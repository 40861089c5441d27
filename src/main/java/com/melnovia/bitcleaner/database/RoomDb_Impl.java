package com.melnovia.bitcleaner.database;

import android.content.Context;

import app.data.cache.Cache;
import app.data.cache.CacheDao;

import b.t.e_2;
import b.t.g_2;
import b.t.h;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Holds the single table qssave. The CREATE TABLE, the two hash literals and the expected columns
 * in g() must all describe the same schema.
 */
public final class RoomDb_Impl extends RoomDb {
    /**
     * This is volatile so the unlocked read in cache() sees a fully built CacheDao that another
     * thread published.
     */
    public volatile Cache cache;

    @Override
    public e_2 e() {
        HashMap hashMap = new HashMap(0);
        HashMap hashMap2 = new HashMap(0);
        return new e_2(this, hashMap, hashMap2, "qssave");
    }

    @Override
    public b.v.a.c_2 f(b.t.a_2 config) {
        // A column change has to update the CREATE TABLE, both hash literals and the expected
        // table in g() together, or g() reports a mismatch.
        h openHelper = new h(config, new h.a_2(1) {
            @Override
            public void a(b.v.a.b_2 db) {
                ((b.v.a.f.a_2)db).b.execSQL("CREATE TABLE IF NOT EXISTS `qssave` (`id` INTEGER NOT NULL, `size` INTEGER NOT NULL, `time` INTEGER NOT NULL, `data` TEXT, PRIMARY KEY(`id`))");
                b.v.a.f.a_2 frameworkDb = (b.v.a.f.a_2)db;
                frameworkDb.b.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 stores the identity hash, which equals the first hash literal passed to
                // the open helper below. INSERT OR REPLACE keeps one row if this runs again.
                frameworkDb.b.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6efa03b6fcd474cbca6ea35660ab1580')");
            }

            @Override
            public void b(b.v.a.b_2 db) {
                ((b.v.a.f.a_2)db).b.execSQL("DROP TABLE IF EXISTS `qssave`");
                List<g_2.b_2> list = RoomDb_Impl.this.g;
                if (list != null) {
                    int size = list.size();
                    for (int i = 0; i < size; i = i + 1) {
                        if (((g_2.b_2)RoomDb_Impl.this.g.get(i)) == null) {
                            throw null;
                        }
                    }
                }
            }

            @Override
            public void c(b.v.a.b_2 db) {
                List<g_2.b_2> list = RoomDb_Impl.this.g;
                if (list != null) {
                    int size = list.size();
                    for (int i = 0; i < size; i = i + 1) {
                        if (((g_2.b_2)RoomDb_Impl.this.g.get(i)) == null) {
                            throw null;
                        }
                    }
                }
            }

            @Override
            public void d(b.v.a.b_2 db) {
                // The handle is stored before i(db) and the listener callbacks run.
                RoomDb_Impl.this.a_6 = db;
                RoomDb_Impl.this.i(db);
                List<g_2.b_2> list = RoomDb_Impl.this.g;
                if (list != null) {
                    int size = list.size();
                    for (int i = 0; i < size; i = i + 1) {
                        RoomDb_Impl.this.g.get(i).a(db);
                    }
                }
            }

            @Override
            public void e(b.v.a.b_2 db) {
            }

            @Override
            public void f(b.v.a.b_2 db) {
                b.t.m.b_2.a(db);
            }

            @Override
            public h.b_2 g(b.v.a.b_2 db) {
                // id is the primary key (position 1). id, size and time are NOT NULL, and data is
                // nullable TEXT, matching the CREATE TABLE. There are no foreign keys or indices.
                HashMap hashMap = new HashMap(4);
                hashMap.put("id", new b.t.m.c_2.a_2("id", "INTEGER", true, 1, null, 1));
                hashMap.put("size", new b.t.m.c_2.a_2("size", "INTEGER", true, 0, null, 1));
                hashMap.put("time", new b.t.m.c_2.a_2("time", "INTEGER", true, 0, null, 1));
                hashMap.put("data", new b.t.m.c_2.a_2("data", "TEXT", false, 0, null, 1));
                b.t.m.c_2 expected = new b.t.m.c_2("qssave", hashMap, new HashSet(0), new HashSet(0));
                b.t.m.c_2 found = b.t.m.c_2.a(db, "qssave");
                // Any difference in columns, types, nullability or key returns false with a
                // message showing both table descriptions.
                if (expected.equals(found)) {
                    return new h.b_2(true, null);
                }
                StringBuilder sb = new StringBuilder();
                sb.append("qssave(com.melnovia.bitcleaner.database.quickscan.QuickScanSave).\n Expected:\n");
                sb.append(expected);
                sb.append("\n Found:\n");
                sb.append(found);
                return new h.b_2(false, sb.toString());
            }
        }, "6efa03b6fcd474cbca6ea35660ab1580", "ada4a8abcaa7e15049ba1a0096874b66");
        Context context = config.b;
        String name = config.c;
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        b.v.a.c_2.b_2 configuration = new b.v.a.c_2.b_2(context, name, openHelper, false);
        return config.a.a(configuration);
    }

    @Override
    public Cache cache() {
        Cache cache2;
        // The fast path skips the lock once cache is set. The second check inside the lock keeps
        // two threads from each creating a CacheDao.
        if (this.cache != null) {
            return this.cache;
        }
        synchronized (this) {
            if (this.cache == null) {
                this.cache = new CacheDao(this);
            }
            cache2 = this.cache;
        }
        return cache2;
    }
}
