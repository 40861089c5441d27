package app.pages.decor;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ItemDecoration that shifts the second item up by 32dp.
 *
 */
public class TopSpacingItemDecoration extends RecyclerView.ItemDecoration
{
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                          @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
    {
        // Only the item at adapter position 1 is shifted; every other item keeps its offset.
        int pos = parent.getChildAdapterPosition(view);
        if (pos == 1)
            // negative offset of 32dp, converted to pixels
            outRect.top = -(int) Math.ceil(32 * Resources.getSystem().getDisplayMetrics().density);
    }
}
