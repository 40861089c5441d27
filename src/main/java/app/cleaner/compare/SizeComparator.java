/*
 * Orders Entry items by getSize(), so subclasses such as AppEntry compare by their summed sizes;
 * order 1 puts smaller first, -1 larger first.
 */
package app.cleaner.compare;

import app.cleaner.entry.Entry;

import java.util.Comparator;

public class SizeComparator implements Comparator {
    public int order = 1;

    public SizeComparator(int order) {
        this.order = order;
    }

    @Override
    public int compare(Object first, Object second)
    {
        long s1 = ((Entry)first).getSize();
        long s2 = ((Entry)second).getSize();

        return s1 > s2 ? order * 1 :
                s1 == s2 ? 0 :
                        order  * -1;
    }
}
