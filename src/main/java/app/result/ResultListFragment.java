/*
 * Shows result items in a recycler list separated by vertical dividers, backed by a ResultAdapter
 * that handles expandable groups.
 */
package app.result;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pages.decor.DividerItemDecoration;
import app.pages.item.PageItem;
import app.result.adapter.ResultAdapter;
import app.ui.list.RecyclerFragment;

import java.util.List;

public class ResultListFragment extends RecyclerFragment
{
	
	@Override
	public RecyclerView.ItemDecoration getItemDecoration()
	{
		return new DividerItemDecoration(LinearLayoutManager.VERTICAL);
	}
	
	@Override
	public void setItems(List<PageItem> items)
	{
		// Each call builds a fresh adapter from the given list, replacing the previous one.
		adapter = new ResultAdapter(items);
	}

}
