package app.cleaner.entry;

import c.c.d.e0.s;
import c.c.d.n;
import c.c.d.t;

import java.util.ArrayList;
import java.util.List;

/**
 * Named entry that holds nested entries of any kind. Each child keeps its own subclass key under
 * cld, so nesting survives a round trip.
 */
public class GroupEntry extends Entry {
    public List<Entry> children = new ArrayList<>();

    public GroupEntry() {
    }

    public GroupEntry(String name)
    {
        this.name = name;
    }

    /**
     * Expects the cld key to be present; a child with an unknown key is added as null.
     */
    public GroupEntry(t json)
    {
        super(json);
        s.e_2 node = json.a.c("cld");
        n array = (n) (node != null ? node.h : null);
        for (int i = 0; i < array.b.size(); i++) {
            children.add(Entry.deserialize(array.b.get(i).e()));
        }
    }

    @Override
    public void serialize(t json)
    {
        super.serialize(json);
        n array = new n();
        for (Entry entry : children) {
            t jo = new t();
            entry.serialize(jo);
            array.b.add(jo);
        }
        json.a.put("cld", array);
    }
}
