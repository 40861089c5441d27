/*
 * Persists a tool's pending cleanup state: the entries waiting to be handled, running byte totals
 * and flags. A Gson instance with the nested serializer and deserializer writes it to a per-task
 * file under the external files directory. The JSON constructor reads it back and rebuilds each
 * entry through Entry.deserialize. saveToDatabase instead stores a row of task id, size, saved and
 * the cachedItems paths through the cache DAO's insert statement, and only while dirty is set.
 */
package app.cleaner.state;

import android.os.Environment;

import androidx.core.content.ContextCompat;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.util.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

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
import java.util.ArrayList;
import java.util.List;

public class SaveState extends Record {
    /**
     * Stays null until initGson runs; saveToFile calls initGson first.
     */
    public static Gson gson;

    /**
     * Builds a SaveState only when the input is a JsonObject; any other input yields null.
     */
    public static class SaveStateDeserializer implements JsonDeserializer {

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            if (json instanceof JsonObject) {
                return new SaveState((JsonObject)json);
            }
            return null;
        }

    }

    /**
     * Writes the keys ti, ts, noi, objs, pss, qs and sa. Each pending entry goes through
     * Entry.serialize, so it carries its own subclass key.
     */
    public static class SaveStateSerializer implements JsonSerializer {

        @Override
        public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
            SaveState item = (SaveState) src;
            JsonObject jo = new JsonObject();
            // owner must be set, since its taskId is written as ti and resolved back through
            // ToolRegistry on load.
            jo.addProperty("ti", item.owner.taskId);
            jo.addProperty("ts", item.size);
            jo.addProperty("noi", item.itemCount);
            JsonArray array = new JsonArray();
            for (Entry entry : item.pendingItems) {
                JsonObject o = new JsonObject();
                entry.serialize(o);
                array.add(o);
            }
            jo.add("objs", array);
            jo.addProperty("pss", item.totalSize);
            jo.addProperty("qs", item.dirty);
            jo.addProperty("sa", item.saved);
            return jo;
        }

    }

    /**
     * Record reads ti, ts and noi; this constructor adds objs, qs, sa and pss, all required,
     * matching the keys SaveStateSerializer writes.
     */
    public SaveState(JsonObject json) {
        super(json);
        JsonArray array = (JsonArray) json.get("objs");
        pendingItems = new ArrayList<Entry>();
        for (int i = 0; i < array.size(); i++) {
            pendingItems.add(Entry.deserialize(array.get(i).getAsJsonObject()));
        }
        dirty = json.get("qs").getAsBoolean();
        saved = json.get("sa").getAsLong();
        totalSize = json.get("pss").getAsLong();
    }

    /**
     * Null until a caller or the JSON constructor sets it; saveToDatabase does nothing while it is
     * null.
     */
    public List<Entry> pendingItems = null;
    /**
     * Not part of the JSON form; saveToDatabase reads it for the stored paths.
     */
    public List<Entry> cachedItems = null;
    
    /**
     * Running byte total changed by addBytes and subtractBytes and saved as pss; it is separate
     * from the inherited size.
     */
    public long totalSize = 0;
    /**
     * Saved as qs; saveToDatabase writes a row only while this is true, and nothing here resets
     * it.
     */
    public boolean dirty = false;
    public long saved = 0;

    public SaveState() {

    }

    public SaveState(ToolScreen owner) {super(owner);}

    public static void initGson() {
        // Later calls return at once, so every caller reuses the first Gson built.
        if (gson != null) {
            return;
        }
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(SaveState.class, new SaveState.SaveStateSerializer());
        builder.registerTypeAdapter(SaveState.class, new SaveState.SaveStateDeserializer());

        gson = builder.create();
    }

    public static void saveToFile(SaveState save) {

        initGson();

        // Without mounted external storage nothing is written and no error is reported.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return;
        }
        // Index 0 is the app's primary external files directory.
        File sb = ContextCompat.getExternalFilesDirs(AppObject.instance, null)[0];
        File saves = new File(sb, "saves");
        // mkdirs returns false when the directory already exists, so success is checked with
        // exists() instead.
        saves.mkdirs();
        if (!saves.exists()) {
            return;
        }
        // One file per task id: task 7 writes saves/s7, and FileWriter truncates it, so each save
        // replaces the last one for that task.
        File file = new File(saves, "s"+save.owner.taskId);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            try (FileWriter fw = new FileWriter(file.getAbsolutePath())) {
                fw.write("");
                fw.flush();
                // Passing the runtime class selects the registered SaveStateSerializer when save
                // is exactly a SaveState.
                gson.toJson(save, save.getClass(), fw);
                fw.flush();
            }
        } catch (IOException ignore)
        {

        }
    }

    public void addBytes(long size) {
        totalSize += size;
    }

    /**
     * Nothing bounds the total: subtracting more than was added leaves totalSize negative.
     */
    public void subtractBytes(long size) {
        totalSize -= size;
    }

    /**
     * Writes only when pendingItems is set and dirty is true. The row holds task id, size,
     * saved and a JSON list of the cachedItems paths, so cachedItems must be non-null here.
     */
    public void saveToDatabase() {
        if (pendingItems == null) {
            return;
        }
        if (dirty) {

            List<String> pending = new ArrayList<>();
            for (Entry entry : cachedItems) {
                // AggregateEntry returns null from getPath(), so such entries add null to the
                // list.
                pending.add(entry.getPath());
            }

            Cache cache = Utils.database.cache();
            int taskId = owner.taskId;
            // The row stores the inherited size, not totalSize.
            long size = this.size;
            long saved = this.saved;
            Gson serializer = new Gson();
            StringWriter writer = new StringWriter();
            // The paths become one JSON array string, such as ["/a","/b"], kept in a single
            // column.
            serializer.toJson(pending, pending.getClass(), writer);
            String json = writer.toString();

            // insert the row inside a transaction and release the shared statement afterwards
            CacheDao dao = (CacheDao) cache;
            // Throws when called on the main thread, so this must run in the background.
            dao.database.assertNotMainThread();
            // The DAO shares this statement; releasing it in finally returns it even when the
            // insert throws.
            SupportSQLiteStatement statement = dao.insertStatement.acquire();
            // Indices 1 to 4 bind the task id, size, saved and the paths JSON, in that order.
            statement.bindLong(1, taskId);
            statement.bindLong(2, size);
            statement.bindLong(3, saved);
            if (json == null) {
                statement.bindNull(4);
            } else {
                statement.bindString(4, json);
            }
            // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls
            // the insert back.
            dao.database.beginTransaction();
            try {
                statement.executeInsert();
                dao.database.setTransactionSuccessful();
            } finally {
                dao.database.endTransaction();
                dao.insertStatement.release(statement);
            }
        }
    }

}
