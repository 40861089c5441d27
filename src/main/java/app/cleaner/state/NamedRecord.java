/*
 * A Record with an added name, empty by default, tied to an owning tool screen.
 */
package app.cleaner.state;

import app.tool.ToolScreen;

public class NamedRecord extends Record {
    public String name = "";
    public NamedRecord(ToolScreen owner) {
        super(owner);
    }
}
