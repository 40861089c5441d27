package app.pages.item;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Page item abstraction for flexible list handling.
 *
 */
public abstract class PageItem
{
    /**
     * Non-null only while a holder is bound; bind and unbind keep this field and the holder's item
     * field pointing at each other.
     */
    public PageHolder holder;


    public abstract int getViewType();

    /**
     * An option to dynamically create views on runtime.
     * Used by {@link TextItem}.
     *
     * @param parent the parent RecyclerView that will hold this view.
     *
     * @return create view if not {@code null};
     *          get the implicit layout instead if {@code null}.
     */
    @Nullable
    public View createView(ViewGroup parent)
    {
        return null;
    }

    public abstract PageHolder createHolder(View view);

    public abstract int getLayoutRes();

    public boolean isBound()
    {
        return holder != null;
    }

    /**
     * Unbinds the currently attached ViewHolder
     * from this PageItem and then binds it again.
     */
    public void rebind()
    {
        // Unbound items have no view to refresh.
        if (!isBound())
            return;

        // A local copy is needed because unbind clears the holder field before bind runs.
        PageHolder boundHolder = holder;
        boundHolder.unbind();
        boundHolder.bind(this);
    }

    public boolean isDraggable()
    {
        return false;
    }


    /**
     * Basic PageHolder to bind with an associated PageItem.
     */
    @MainThread
    public static class PageHolder<T extends PageItem> extends RecyclerView.ViewHolder
    {
        public View itemView;
        public T item = null;

        public PageHolder(View itemView)
        {
            super(itemView);
            this.itemView = itemView;
        }

        public void bind(T pageItem)
        {
            // Subclasses that override bind must set both links themselves, as this method does.
            pageItem.holder = this;
            item = pageItem;
        }

        public void unbind()
        {
            // Throws if called on a holder that is not bound.
            item.holder = null;
            item = null;
        }
    }
}
