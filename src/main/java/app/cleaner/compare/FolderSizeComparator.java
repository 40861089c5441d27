/*
 * Orders AggregateEntry items by the size of their first child: order 1 puts the smaller first and
 * -1 the larger. Both arguments must be AggregateEntry items with at least one child.
 */
package app.cleaner.compare;

import app.cleaner.entry.AggregateEntry;

import java.util.Comparator;

public class FolderSizeComparator implements Comparator {
    public int order = 1;

    public FolderSizeComparator(int order) {
        this.order = order;
    }

    @Override
    public int compare(Object first, Object second)
    {
        long s1 = ((AggregateEntry)first).getFirstChildSize();
        long s2 = ((AggregateEntry)second).getFirstChildSize();

        return s1 > s2 ? order * 1 :
                s1 == s2 ? 0 :
                        order  * -1;
    }

    @Override
    public boolean equals(Object obj) {
        return false;
    }
}
