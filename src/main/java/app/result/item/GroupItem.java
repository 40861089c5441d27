/*
 * A checkable group row whose check state is linked both ways with its children, and which expands
 * or collapses them in the result list when clicked. Checking the group by hand sets every
 * checkable child. A child change makes the group checked when any child is checked and unchecked
 * when none are, and autoToggling keeps that update from flowing back down. Clicking the row
 * inserts or removes the children in the ResultAdapter's shown list, while only the CheckBox
 * changes the check state.
 */
package app.result.item;

import android.view.View;

import app.base.BaseActivity;
import app.pages.item.PageItem;
import app.result.ResultListFragment;
import app.result.adapter.ResultAdapter;
import app.ui.list.RecyclerFragment;

import com.melnovia.bitcleaner.R;

import java.util.ArrayList;
import java.util.List;

public class GroupItem extends CheckItem
{
	
    {
        iconRes = R.drawable.ic_chevron_down;
    }

    public List<PageItem> children = new ArrayList<PageItem>();
    public boolean expanded = false;
	
	// set while the group follows its children's state, so the change is not passed back down to them
	public boolean autoToggling = false;

    @Override
    public int getViewType()
    {
		// A distinct view type lets group rows get a GroupHolder while reusing the inherited
		// checkbox layout.
		return R.id.item_simple_group;
    }

    @Override
    public PageHolder createHolder(View itemView)
    {
        return new GroupHolder(itemView);
    }

	@Override
	public void applyChecked(boolean value)
	{
		// A manual change is pushed down to every child. A change coming from updateFromChildren is
		// not, since that would overwrite the children's own states.
		if (!autoToggling)
		{
			if (value != checked)
				setChildrenChecked(value);
		}
		// setChildrenChecked runs before checked is updated, so the children trigger
		// updateFromChildren calls along the way; clearing the flag here also drops any flag those
		// calls left set.
		autoToggling = false;
		super.applyChecked(value);
	}

    public void addChildren(PageItem... items)
    {
        for (PageItem item : items)
		{
            children.add(item);
			if (item instanceof CheckItem)
				((CheckItem)item).parentGroup = this;
		}
    }
	
	public void updateFromChildren()
	{
		for (PageItem item : children)
		{
			// Stops at the first checked child; for example, one checked child gives a checked
			// group, and all unchecked children give an unchecked group.
			if (item instanceof CheckItem && ((CheckItem)item).checked)
			{
				if (!checked)
				{
					autoToggling = true;
					setChecked(true);
				}
				return;
			}
		}
		if (checked)
		{
			autoToggling = true;
			setChecked(false);
		}
	}
	
	public void setChildrenChecked(boolean checked)
	{
		for (PageItem item : children)
		{
			if (item instanceof CheckItem)
				((CheckItem)item).setChecked(checked);
		}
	}
	
	public static class GroupHolder extends CheckHolder
    {
		
        public GroupHolder(View itemView)
        {
            super(itemView);
			titleView.setTextAppearance(titleView.getContext(), R.style.Text_Subtitle_Bold);
        }

        @Override
        public void bindItem(CheckItem item)
        {
            super.bindItem(item);
			if (((GroupItem) this.item).expanded)
				iconView.setRotation(180);
			else
				iconView.setRotation(0);
        }
		
		@Override
		public void bind(CheckItem checkItem)
		{
			checkItem.holder = this;
			this.item = checkItem;
			bindItem(checkItem);
		}
		
		@Override
		public void onItemClick(View view)
		{
			if (item == null)
				return;
			
			BaseActivity.ContentFragment f = ((BaseActivity)view.getContext()).currentFragment;
			// Outside a ResultListFragment, a click does nothing.
			if (f instanceof ResultListFragment)
			{
				if (((GroupItem)item).expanded)
				{
					iconView.animate().rotation(0).start();
					ResultAdapter adapter = (ResultAdapter) ((RecyclerFragment)f).adapter;
					GroupItem group = (GroupItem) item;
					for (PageItem itemEntry : adapter.topLevelItems)
						if (itemEntry == group && ((GroupItem)itemEntry).expanded)
						{
							// Example collapse: a group at shown position 3 with 2 children
							// removes position 4 twice, clearing positions 4 and 5.
							int i = adapter.items.indexOf(itemEntry);
							for (int remaining = ((GroupItem)itemEntry).children.size(); remaining > 0; remaining--)
							{
								adapter.items.remove(i + 1); //collapses the group
							}
							adapter.notifyItemRangeRemoved(i + 1, ((GroupItem)itemEntry).children.size());
						}
					((GroupItem)item).expanded = false;
				}
				else
				{
					iconView.animate().rotation(180).start();
					ResultAdapter adapter = (ResultAdapter) ((RecyclerFragment)f).adapter;
					GroupItem group = (GroupItem) item;
					for (PageItem itemEntry : adapter.topLevelItems)
						if (itemEntry == group && !((GroupItem)itemEntry).expanded)
						{
							List<PageItem> sub = ((GroupItem)itemEntry).children;
							int position;
							// Example expand: a group at position 3 with 2 children gives i 4 and
							// last 5, so children 0 and 1 land at positions 4 and 5.
							int index = adapter.items.indexOf(itemEntry);
							int i = index + 1;
							int last = index + sub.size();
							for (position = i; position <= last; position++)
							{
								adapter.items.add(position, sub.get(position - index - 1)); //expands the group
							}
							adapter.notifyItemRangeInserted(i, sub.size());
						}
					((GroupItem)item).expanded = true;
				}
			}
		}
        
    }
}
