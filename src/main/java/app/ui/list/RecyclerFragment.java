/*
 * Hosts a vertical RecyclerView of page items, optionally wrapped in pull-to-refresh and with drag
 * reordering. Callers set modes and call setItems before the view is created, because
 * onViewCreated attaches whatever adapter exists at that point. onCreateView picks the layout from
 * the modes. onViewCreated wires the adapter, layout manager, scroll tracking and touch helper.
 * Scroll positions go to a single ScrollAware listener, reported either as a scroll or as a return
 * to the top.
 */
package app.ui.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.base.BaseActivity;
import app.pages.adapter.PageAdapter;
import app.pages.item.PageItem;
import app.storage.ResourceUtils;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.melnovia.bitcleaner.R;

import java.util.List;

public class RecyclerFragment extends BaseActivity.ContentFragment implements SwipeRefreshLayout.OnRefreshListener, ScrollAware {

    public enum ListMode {
        Drag,
        SwipeRefresh;
    }

    public PageAdapter adapter;
    public LinearLayoutManager layoutManager;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public Hooks extraHooks;

    /**
     * Features turned on for this list; null means none.
     */
    public ListMode[] modes;
    /**
     * The one receiver of scroll reports; while it is null, the tracker reports nothing.
     */
    public Listener scrollListener;

    public ItemTouchHelper touchHelper;

    public RecyclerFragment() {
        extraHooks = null;
        scrollListener = null;
    }

    /**
     * Linear scan of modes; duplicate entries change nothing, and a null array answers false.
     */
    public final boolean hasMode(ListMode mode) {

        if (modes == null) {
            return false;
        }

        for (ListMode lm : modes) {
            if (lm == mode) {
                return true;
            }
        }

        return false;
    }

    /**
     * Subclasses return a decoration to add to the list; null adds none.
     */
    public RecyclerView.ItemDecoration getItemDecoration() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (layoutResId != -1) {
            inflater.inflate(layoutResId, container, false);
        }

        View view;
        // SwipeRefresh swaps in a layout that wraps the list in a SwipeRefreshLayout, with this
        // fragment as its refresh listener.
        if (hasMode(ListMode.SwipeRefresh)) {
            view = inflater.inflate(R.layout.frag_rv_refresh, container, false);
            refreshLayout = view.findViewById(R.id.swipe_container);
            refreshLayout.setOnRefreshListener(this);
            refreshLayout.setProgressBackgroundColorSchemeColor(
                    ResourceUtils.getColorFor(getActivity(), R.color.e_surface));

            refreshLayout.setColorSchemeResources(R.color.primary, R.color.accent);

        } else {
            view = inflater.inflate(R.layout.frag_rv, container, false);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.recycler_view);

        // When the context implements a global-layout listener, the list wraps its content height
        // and may change size. Otherwise it keeps its given height and is marked fixed-size, so
        // item changes do not make RecyclerView re-measure it.
        if (view.getContext() instanceof ViewTreeObserver.OnGlobalLayoutListener) {
            ViewGroup.LayoutParams lp = recyclerView.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            recyclerView.setLayoutParams(lp);
            recyclerView.setHasFixedSize(false);
        } else {
            recyclerView.setHasFixedSize(true);
        }

        // adapter is still null here if setItems was not called first.
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        // getItemDecoration is called twice here, and the decoration added is the one returned by
        // the second call.
        if (getItemDecoration() != null) {
            recyclerView.addItemDecoration(getItemDecoration());
        }

        recyclerView.addOnScrollListener(new ScrollTracker());
        recyclerView.setBackgroundColor(getResources().getColor(R.color.background));

        TouchCallback touchCallback = new TouchCallback();
        // The callback gets the same adapter and casts it to PageAdapter when moving items.
        touchCallback.adapter = adapter;

        // Without Drag, the helper is still attached, but onMove refuses every move.
        if (hasMode(ListMode.Drag)) {
            touchCallback.dragEnabled = true;
        } else {
            touchCallback.dragEnabled = false;
        }

        touchHelper = new ItemTouchHelper(touchCallback);

        // attach the touch helper to the list, detaching it from any previous one
        touchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * A pull on the list; pages that refresh override this.
     */
    @Override
    public void onRefresh() {
    }



    /**
     * Builds a new adapter over the given list. Calling this after onViewCreated does not reach
     * the RecyclerView, which keeps the adapter it was given.
     */
    public void setItems(List<PageItem> items) {
        this.adapter = new PageAdapter(items);
    }

    @Override
    public void setListener(Listener listener) {
        this.scrollListener = listener;
    }

    public class ScrollTracker extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {


            if (scrollListener == null) {
                return;
            }

            // With the first item at position 0 and its top at -12 px, the report goes to
            // onScrolled; once that top reaches 0, it goes to onScrolledToTop.
            int firstPos = layoutManager.findFirstVisibleItemPosition();
            View firstView = layoutManager.findViewByPosition(firstPos);
            // Both checks are needed, since position 0 alone still holds while the first item is
            // partly scrolled off. A list with no items has no first view and counts as at the top.
            if (firstView == null || (firstView.getTop() >= 0 && firstPos == 0)) {
                scrollListener.onScrolledToTop(RecyclerFragment.this);
            } else {
                scrollListener.onScrolled(RecyclerFragment.this, dx, dy);
            }
        }
    }

    public interface Hooks {
    }
}
