/*
 * Orders Entry items by lowercased name, so letter case is ignored; multiplying by order reverses
 * the result when order is -1.
 */
package app.cleaner.compare;

import app.cleaner.entry.Entry;

import java.util.Comparator;

public class NameComparator implements Comparator {
    public int order = 1;
    public NameComparator(int order) {
        this.order = order;
    }

    @Override
    public int compare(Object item1, Object item2) {

        String name1 = ((Entry) item1).name.toLowerCase();
        String name2 = ((Entry) item2).name.toLowerCase();

        return name1.compareTo(name2) * order;
    }
}
