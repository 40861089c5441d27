/*
 * Groups FileEntry items under one entry, stored under the cld key and restored through
 * Entry.deserialize. Its icon and its sort size come from the first child, so children must not be
 * empty for those calls.
 */
package app.cleaner.entry;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.storage.DocumentFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AggregateEntry extends Entry {
    public List<FileEntry> children = new ArrayList<>();

    public AggregateEntry()
    {
    }

    public AggregateEntry(JsonObject json)
    {
        super(json);
        JsonArray array = (JsonArray) json.get("cld");
        for (int i = 0; i < array.size(); i++) {
            // Each restored child is cast to FileEntry, so a cld element tagged with another
            // subclass key fails here.
            children.add((FileEntry) Entry.deserialize(array.get(i).getAsJsonObject()));
        }
    }

    @Override
    public DocumentFiles.ThumbnailResult getIcon() {
        return null;
    }

    @Override
    public int getIconResource() {
        return DocumentFiles.getIconResource(new File(children.get(0).getPath()));
    }
    @Override
    public String getPath() {
        // A group has no single path of its own, unlike its children.
        return null;
    }

    public long getFirstChildSize() {return children.get(0).getSize();}

    @Override
    public void serialize(JsonObject json)
    {
        super.serialize(json);
        GroupEntry.serializeChildren(json, children);
    }
}
