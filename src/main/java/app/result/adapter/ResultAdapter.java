/*
 * Flattens top-level items into the shown list, placing the children of each expanded group
 * directly after that group.
 */
package app.result.adapter;

import app.pages.adapter.PageAdapter;
import app.pages.item.PageItem;
import app.result.item.GroupItem;

import java.util.ArrayList;
import java.util.List;

public class ResultAdapter extends PageAdapter
{
    // top-level items only; the shown list also holds the children of expanded groups
    public final ArrayList<PageItem> topLevelItems = new ArrayList<PageItem>();

    public ResultAdapter(List<PageItem> newItems)
    {
        if (newItems != null)
            topLevelItems.addAll(newItems);
        
        // Example: header H, expanded group G with children c1 and c2, and collapsed group K give
        // shown items H, G, c1, c2, K; a null input gives an empty list.
        for(PageItem item : topLevelItems)
        {
            items.add(item);
			
			if (item instanceof GroupItem)
			{
				GroupItem group = (GroupItem) item;
				if (group.expanded)
					items.addAll(group.children);
			}
        }
    }

}
