/*
 * Holds a tool screen with a byte size and an item count, and can be built empty, for an owner, or
 * from JSON.
 */
package app.cleaner.state;

import app.tool.ToolRegistry;
import app.tool.ToolScreen;

import com.google.gson.JsonObject;

public class Record {
    public ToolScreen owner;
    public long size = 0;
    public int itemCount = 0;

    public Record() {
    }

    public Record(ToolScreen owner) {
        this.owner = owner;
    }

    public Record(JsonObject json) {
        // ti is resolved back to a screen through ToolRegistry by task id; ts and noi are required
        // keys.
        this.owner = ToolRegistry.INSTANCE.findTool(json.get("ti").getAsInt());
        size = json.get("ts").getAsLong();
        itemCount = json.get("noi").getAsInt();
    }
}
