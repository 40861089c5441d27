/*
 * Feeds a RecyclerView from one flat list of PageItem objects. Each item supplies its own view
 * type, an optional built view or a layout, and its holder. The adapter asks items for view types
 * by position and builds each holder through the first item carrying the requested type. It then
 * binds and unbinds holders, so each item knows which holder is currently showing it.
 */
package app.pages.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.pages.decor.DecoratableAdapter;
import app.pages.decor.PageListener;
import app.pages.item.PageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Flat adapter which can populate heterogeneous lists.
 *
 */
public class PageAdapter extends RecyclerView.Adapter implements DecoratableAdapter
{
    public final List<PageItem> items = new ArrayList<>();
    public PageListener listener = null;

    public PageAdapter() {}

    public PageAdapter(List<PageItem> inputItems)
    {
        if (inputItems != null)
            items.addAll(inputItems);
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // The first item whose type matches builds the holder. A TextItem returns a built view
        // here, so its layout resource of 0 is never inflated. A LinkItem returns null and gets
        // its layout inflated instead.
        for (PageItem item : items)
            if (item.getViewType() == viewType) {
                // first, we ask the PageItem if the ViewType is dynamic
                // if not, only then we go through layout resource
                View view = item.createView(parent);

                return item.createHolder(view == null
                        ? LayoutInflater.from(parent.getContext()).inflate(item.getLayoutRes(), parent, false)
                        : view);
            }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position)
    {
        PageItem.PageHolder holder = (PageItem.PageHolder) baseHolder;
        holder.bind(items.get(position));
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder baseHolder)
    {
        PageItem.PageHolder holder = (PageItem.PageHolder) baseHolder;
        holder.unbind();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }
}
