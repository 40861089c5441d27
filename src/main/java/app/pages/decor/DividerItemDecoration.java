package app.pages.decor;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.storage.ResourceUtils;

import com.melnovia.bitcleaner.AppObject;
import com.melnovia.bitcleaner.R;

/**
 * ItemDecoration implementation that draws dividers between
 * the children of the RecyclerView. The insets are retrieved
 * from the app's dimension resources.
 *
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration
{
    public int orientation;
    public int rightInset;
    public int leftInset;

    public final Rect bounds = new Rect();

    public Drawable divider;

    public DividerItemDecoration(int orientation)
    {
        // The divider is loaded before the orientation is checked, so an invalid orientation still
        // loads it before throwing.
        this.divider = ResourceUtils.getDrawable(AppObject.instance, R.drawable.divider);
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("Invalid orientation. It should be either HORIZONTAL or VERTICAL");
        }
        this.orientation = orientation;
        // Both insets start at the horizontal item padding.
        leftInset = rightInset = ResourceUtils.getDimensionSize(R.dimen.pages_item_horizontal_padding);
        // The extra indent is the icon width plus the icon-to-text gap, so dividers start under
        // the text column.
        int indent = ResourceUtils.getDimensionSize(R.dimen.pages_item_icon_size) + ResourceUtils.getDimensionSize(R.dimen.icon_to_text_margin);

        // In RTL layouts the icon sits on the right, so the indent moves there. Example: padding
        // 16, icon 24, gap 16 gives insets of 56 and 16.
        if (AppObject.instance.getResources().getBoolean(R.bool.is_rtl))
            rightInset += indent;
        else
            leftInset += indent;
    }

    /**
     * Reserve room for the divider below (vertical) or to the right
     * (horizontal) of each item.
     *
     * @param outRect Rect to receive the output
     * @param view The child view to decorate
     * @param parent RecyclerView this ItemDecoration is decorating
     * @param state The state of RecyclerView
     */
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                          @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
    {
        // Every item reserves divider space, including items that never get a divider drawn.
        if (orientation == LinearLayoutManager.VERTICAL)
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        else
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
    }

    /**
     * Draw the divider decoration of the given RecyclerView's children.
     *
     * @param canvas Canvas to draw into
     * @param parent RecyclerView this ItemDecoration is drawing into
     * @param state The current state of RecyclerView
     */
    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
    {
        // Without a layout manager, nothing is drawn.
        if (parent.getLayoutManager() == null) {
            return;
        }
        if (orientation == LinearLayoutManager.VERTICAL)
            drawHorizontalDivider(canvas, parent);
        else
            drawVerticalDivider(canvas, parent);
    }

    /**
     * Draw the horizontal divider decoration of the given RecyclerView's children,
     * only above group items that do not follow the first item.
     *
     * @param canvas Canvas to draw into
     * @param parent RecyclerView this ItemDecoration is drawing into
     */
    private void drawHorizontalDivider(Canvas canvas, RecyclerView parent)
    {
        canvas.save();

        final int left;
        final int right;
        // With clipToPadding set, dividers are clipped to the content area and span only the width
        // inside the padding.
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            canvas.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        }
        else {
            left = 0;
            right = parent.getWidth();
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final int currIndex = parent.getChildAdapterPosition(child);
            final int nextIndex = currIndex + 1;
            // The last adapter item never gets a divider because there is no next item.
            if (nextIndex == parent.getAdapter().getItemCount()) {
                break;
            }

            // A divider is drawn under an item only when the next item is a group header and the
            // item is not the first one.
            if (currIndex != 0 && parent.getAdapter().getItemViewType(nextIndex) == R.id.item_simple_group) {
                parent.getLayoutManager().getDecoratedBoundsWithMargins(child, bounds);
                // Adding the translation keeps the divider attached to items that are moving in an
                // animation.
                final int bottom = bounds.bottom + Math.round(child.getTranslationY());
                // The divider covers the bottom strip of the reserved space, which is as tall as
                // the divider itself.
                final int top = bottom - divider.getIntrinsicHeight();

                // The insets are applied only here; vertical dividers span the full height.
                divider.setBounds(left + leftInset, top, right - rightInset, bottom);
                divider.draw(canvas);
            }
        }

        canvas.restore();
    }

    /**
     * Draw the vertical divider decoration of the given RecyclerView's children.
     *
     * @param canvas Canvas to draw into
     * @param parent RecyclerView this ItemDecoration is drawing into
     */
    private void drawVerticalDivider(Canvas canvas, RecyclerView parent)
    {
        canvas.save();

        final int top;
        final int bottom;
        if (parent.getClipToPadding()) {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            canvas.clipRect(parent.getPaddingLeft(), top,
                    parent.getWidth() - parent.getPaddingRight(), bottom);
        }
        else {
            top = 0;
            bottom = parent.getHeight();
        }

        final int childCount = parent.getChildCount();
        // In horizontal mode, every child gets a divider, including the last one.
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, bounds);
            final int right = bounds.right + Math.round(child.getTranslationX());
            // The divider fills the right strip, which is as wide as the divider itself.
            final int left = right - divider.getIntrinsicWidth();

            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }

        canvas.restore();
    }
}
