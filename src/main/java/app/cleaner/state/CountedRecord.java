/*
 * A Record that adds an integer count, starting at 0, next to the inherited size and item count.
 */
package app.cleaner.state;

import app.tool.ToolScreen;

public class CountedRecord extends Record {
    public CountedRecord(ToolScreen owner) {
        super(owner);
    }

    public int count = 0;
}
