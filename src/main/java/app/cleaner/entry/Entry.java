package app.cleaner.entry;

import c.c.d.q;
import c.c.d.t;

import app.storage.DocumentFiles;

/**
 * Base item of a cleaner list; subclasses override path, icon and size.
 */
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

    /**
     * Subclasses call this first and then add their own keys. AggregateEntry is tested before the
     * others. Any unlisted subclass is stored as SO and comes back as a plain Entry.
     */
    public void serialize(t json) {
        // the "key" value tells deserialize which subclass to create
        if (this instanceof AggregateEntry)
            json.a.put("key", json.o("D"));
        else if (this instanceof AppEntry)
            json.a.put("key", json.o("SA"));
        else if (this instanceof FileEntry)
            json.a.put("key", json.o("SF"));
        else if (this instanceof GroupEntry)
            json.a.put("key", json.o("SG"));
        else
            json.a.put("key", json.o("SO"));

        json.a.put("n", json.o(name));
        json.a.put("s", json.o(size));
        json.a.put("t", json.o(timestamp));
        json.a.put("c", json.o(checked));
    }

    /**
     * Returns null for an unknown key, so lists rebuilt from it can hold nulls.
     */
    public static Entry deserialize(t json) {
        String key = json.p("key").m();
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
    public Entry(t json) {
        q value;
        // Only the name key is optional; t, s and c must be present.
        value = json.p("n");
        if (value != null) {
            name = value.m();
        }
        timestamp = json.p("t").j();
        size = json.p("s").j();
        checked = json.p("c").c();
    }
    public Entry() {

    }
}
