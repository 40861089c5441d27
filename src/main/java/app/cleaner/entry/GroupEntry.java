/*
 * A named container for entries of any subclass, written and read as a cld array nested inside its
 * own JSON. AggregateEntry reuses serializeChildren for its FileEntry list.
 */
package app.cleaner.entry;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class GroupEntry extends Entry {
    public List<Entry> children = new ArrayList<>();

    public GroupEntry() {
    }

    public GroupEntry(String name)
    {
        this.name = name;
    }

    public GroupEntry(JsonObject json)
    {
        super(json);
        JsonArray array = (JsonArray) json.get("cld");
        for (int i = 0; i < array.size(); i++) {
            // Children are rebuilt from their own keys, so a nested GroupEntry recurses, and an
            // unknown key leaves a null in the list.
            children.add(Entry.deserialize(array.get(i).getAsJsonObject()));
        }
    }

    @Override
    public void serialize(JsonObject json)
    {
        super.serialize(json);
        serializeChildren(json, children);
    }

    /**
     * Writes the children under cld, each with its own subclass key.
     */
    public static void serializeChildren(JsonObject json, List<? extends Entry> children)
    {
        JsonArray array = new JsonArray();
        for (Entry entry : children) {
            JsonObject jo = new JsonObject();
            entry.serialize(jo);
            array.add(jo);
        }
        json.add("cld", array);
    }
}
