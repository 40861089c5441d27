/*
 * Gives ItemTouchHelper drag-to-reorder behaviour for a page list, moving items within the
 * adapter's list while drag is enabled.
 */
package app.ui.list;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.pages.adapter.PageAdapter;
import app.pages.decor.DecoratableAdapter;

public class TouchCallback extends ItemTouchHelper.SimpleCallback {

    /**
     * Must be a PageAdapter at run time, since onMove casts it.
     */
    public DecoratableAdapter adapter;
    public boolean dragEnabled = false;

    public TouchCallback() {
        // drag up or down, no swipe
        super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // When dragEnabled is false the move is refused, and the list and adapter stay unchanged.
        if (!dragEnabled)
            return false;
        PageAdapter pageAdapter = (PageAdapter) adapter;
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        // Removing and then inserting shifts the items in between: dragging position 1 to 3 in [A,
        // B, C, D] gives [A, C, D, B], and notifyItemMoved animates that one move.
        pageAdapter.items.add(to, pageAdapter.items.remove(from));
        pageAdapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
