/*
 * Base record for the items the cleaner lists, holding a name, size, timestamp and checked flag,
 * with a JSON round trip. serialize tags each object with a key chosen from its runtime class.
 * deserialize switches on that key to call the matching JSON constructor, and each subclass
 * extends that constructor with its own keys.
 */
package app.cleaner.entry;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.storage.DocumentFiles;

public class Entry {
    public String name;
    public long size;
    public long timestamp = 0;

    public boolean checked = false;

    public int getIconResource() {
        return 0;
    }
    public DocumentFiles.ThumbnailResult getIcon() {return null;};

    public String getPath() {
        return null;
    }
    public long getSize() {return size;}

    public void serialize(JsonObject json) {
        // the "key" value tells deserialize which subclass to create
        if (this instanceof AggregateEntry)
            json.addProperty("key", "D");
        else if (this instanceof AppEntry)
            json.addProperty("key", "SA");
        else if (this instanceof FileEntry)
            json.addProperty("key", "SF");
        else if (this instanceof GroupEntry)
            json.addProperty("key", "SG");
        else
            json.addProperty("key", "SO");

        json.addProperty("n", name);
        json.addProperty("s", size);
        json.addProperty("t", timestamp);
        json.addProperty("c", checked);
    }

    /**
     * An unknown key returns null, which GroupEntry and SaveState add to their lists as is.
     */
    public static Entry deserialize(JsonObject json) {
        String key = json.get("key").getAsString();
        switch (key) {
            case "D":
                return new AggregateEntry(json);
            case "SA":
                return new AppEntry(json);
            case "SF":
                return new FileEntry(json);
            case "SG":
                return new GroupEntry(json);
            case "SO":
                return new Entry(json);
            default:
                return null;
        }
    }
    /**
     * Only n may be absent, leaving name null; t, s and c must be present, or the getAs call
     * throws on null.
     */
    public Entry(JsonObject json) {
        JsonElement value;
        value = json.get("n");
        if (value != null) {
            name = value.getAsString();
        }
        timestamp = json.get("t").getAsLong();
        size = json.get("s").getAsLong();
        checked = json.get("c").getAsBoolean();
    }
    public Entry() {

    }
}
