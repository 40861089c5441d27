package app.cleaner.state;

import android.os.Environment;

import b.v.a.f.f_2;

import c.c.a.b.c.n.p;
import c.c.d.e0.b0.o;
import c.c.d.e0.s;
import c.c.d.k;
import c.c.d.l;
import c.c.d.n;
import c.c.d.q;
import c.c.d.t;
import c.c.d.w;
import c.c.d.x;

import app.tool.ToolScreen;
import app.cleaner.entry.Entry;
import app.data.cache.Cache;
import app.data.cache.CacheDao;

import com.melnovia.bitcleaner.AppObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Saved progress of one tool's task: pending entries, a running byte total and a dirty flag. It is
 * written to a file named after the task id and to the cache database.
 */
public class SaveState extends Record {
    public static k gson;

    /**
     * Builds a SaveState only when the input is a t; any other input yields null.
     */
    public static class SaveStateDeserializer implements c.c.d.p {

        @Override
        public Object a(q json, Type typeOfT, c.c.d.o context) {
            if (json instanceof t) {
                return new SaveState((t)json);
            }
            return null;
        }

    }

    /**
     * Writes the keys ti, ts, noi, objs, pss and qs. Each pending entry goes through
     * Entry.serialize, so it carries its own subclass key.
     */
    public static class SaveStateSerializer implements x {

        @Override
        public q a(Object src, Type typeOfSrc, w context) {
            SaveState item = (SaveState) src;
            t jo = new t();
            jo.a.put("ti", jo.o(item.owner.taskId));
            jo.a.put("ts", jo.o(item.timestamp));
            jo.a.put("noi", jo.o(item.itemCount));
            n array = new n();
            for (Entry entry : item.pendingItems) {
                t o = new t();
                entry.serialize(o);
                array.b.add(o);
            }
            jo.a.put("objs", array);
            jo.a.put("pss", jo.o(item.totalSize));
            jo.a.put("qs", jo.o(item.dirty));
            jo.a.put("ts", jo.o(item.saved));
            return jo;
        }

    }

    /**
     * Expects the objs key to be present. Entries are rebuilt in stored order through
     * Entry.deserialize.
     */
    public SaveState(t json) {
        super(json);
        s.e_2 node = json.a.c("objs");
        n array = (n) (node != null ? node.h : null);
        pendingItems = new ArrayList<Entry>();
        for (int i = 0; i < array.b.size(); i++) {
            pendingItems.add(Entry.deserialize(array.b.get(i).e()));
        }
        dirty = json.p("qs").c();
        saved = json.p("ts").j();
        totalSize = json.p("pss").j();
    }

    /**
     * pendingItems is what goes to the save file; cachedItems supplies the paths stored in the
     * database row.
     */
    public List<Entry> pendingItems = null;
    public List<Entry> cachedItems = null;
    
    public long totalSize = 0;
    public boolean dirty = false;
    public long saved = 0;

    public SaveState() {

    }

    public SaveState(ToolScreen owner) {super(owner);}

    /**
     * Builds the shared gson once; later calls return at once. Both adapters are registered for
     * SaveState itself.
     */
    public static void initGson() {
        if (gson != null) {
            return;
        }
        l builder = new l();
        builder.a(SaveState.class, new SaveState.SaveStateSerializer());
        builder.a(SaveState.class, new SaveState.SaveStateDeserializer());

        // registered factories in reverse order, then hierarchy factories, then the date adapters
        int size = builder.e.size();
        int capacity = builder.f.size() + size + 3;
        ArrayList factories = new ArrayList<>(capacity);
        factories.addAll(builder.e);
        Collections.reverse(factories);
        ArrayList hierarchyFactories = new ArrayList<>(builder.f);
        Collections.reverse(hierarchyFactories);
        factories.addAll(hierarchyFactories);
        int dateStyle = builder.h;
        int timeStyle = builder.i;
        // The three date adapters are added only when neither style equals 2.
        if (dateStyle != 2 && timeStyle != 2) {
            c.c.d.a_2 dateAdapter = new c.c.d.a_2(Date.class, dateStyle, timeStyle);
            c.c.d.a_2 timestampAdapter = new c.c.d.a_2(Timestamp.class, dateStyle, timeStyle);
            c.c.d.a_2 sqlDateAdapter = new c.c.d.a_2(java.sql.Date.class, dateStyle, timeStyle);
            factories.add(o.b(Date.class, dateAdapter));
            factories.add(new o.y(Timestamp.class, timestampAdapter));
            factories.add(new o.y(java.sql.Date.class, sqlDateAdapter));
        }
        gson = new k(builder.a, builder.c_4, builder.d, builder.g, builder.j, builder.n, builder.l, builder.m,
                builder.o_2, builder.k, builder.b, null, builder.h, builder.i, builder.e, builder.f, factories);
    }

    /**
     * Does nothing when external storage is not mounted, the saves folder cannot be created, or
     * writing fails. Each task id maps to one file, s plus the id. FileWriter truncates, so every
     * save replaces the previous contents.
     */
    public static void saveToFile(SaveState save) {

        initGson();

        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return;
        }
        File sb = b.h.e.a_2.f(AppObject.instance, null)[0];
        File saves = new File(sb, "saves");
        saves.mkdirs();
        if (!saves.exists()) {
            return;
        }
        File file = new File(saves, "s"+save.owner.taskId);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            FileWriter fw = new FileWriter(file.getAbsolutePath());
            fw.write("");
            fw.flush();
            gson.h(save, save.getClass(), fw);
            fw.flush();
            fw.close();
        } catch (IOException ignore)
        {

        }
    }

    public void addBytes(long size) {
        totalSize += size;
    }

    public void subtractBytes(long size) {
        totalSize -= size;
    }

    /**
     * Writes only when pendingItems is set and dirty is true. The row holds task id, timestamp,
     * saved and a JSON list of the cachedItems paths, so cachedItems must be non-null here.
     */
    public void saveToDatabase() {
        if (pendingItems == null) {
            return;
        }
        if (dirty) {

            List<String> pending = new ArrayList<>();
            for (Entry entry : cachedItems) {
                pending.add(entry.getPath());
            }

            Cache cache = p.f.cache();
            int taskId = owner.taskId;
            long timestamp = this.timestamp;
            long saved = this.saved;
            k serializer = new k();
            StringWriter writer = new StringWriter();
            serializer.h(pending, pending.getClass(), writer);
            String json = writer.toString();

            // insert the row inside a transaction and release the shared statement afterwards
            CacheDao dao = (CacheDao) cache;
            dao.database.b();
            f_2 statement = dao.insertStatement.a();
            statement.b.bindLong(1, taskId);
            statement.b.bindLong(2, timestamp);
            statement.b.bindLong(3, saved);
            if (json == null) {
                statement.b.bindNull(4);
            } else {
                statement.b.bindString(4, json);
            }
            dao.database.c();
            try {
                statement.c.executeInsert();
                dao.database.l();
            } finally {
                dao.database.g();
                b.t.k insertStatement = dao.insertStatement;
                if (statement == insertStatement.c) {
                    insertStatement.a_6.set(false);
                }
            }
        }
    }

}
