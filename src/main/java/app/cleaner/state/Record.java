package app.cleaner.state;

import app.tool.ToolRegistry;
import app.tool.ToolScreen;

import c.c.d.t;

public class Record {
    public ToolScreen owner;
    public long timestamp = 0;
    public int itemCount = 0;

    public Record() {
    }

    public Record(ToolScreen owner) {
        this.owner = owner;
    }

    /**
     * Expects the keys ti, ts and noi; the owner is looked up by task id through ToolRegistry.
     */
    public Record(t json) {
        this.owner = ToolRegistry.instance.findTool(json.p("ti").d());
        timestamp = json.p("ts").j();
        itemCount = json.p("noi").d();
    }
}
