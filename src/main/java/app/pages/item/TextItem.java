/*
 * Shows a short coloured text label whose TextView is built in code instead of inflated, and
 * TextHolder fills it on each bind.
 */
package app.pages.item;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.MainThread;

import app.util.Utils;

import app.base.BaseActivity;
import app.storage.ResourceUtils;

import com.melnovia.bitcleaner.R;

/**
 * Basic PageItem for a small text label.
 *
 */
public class TextItem extends PageItem
{
    public String text;


    public TextItem() {}

    public TextItem(String text)
    {
        this.text = text;
    }

    @Override
    public int getViewType()
    {
        return R.id.item_small_text;
    }

    @Override
    public int getLayoutRes()
    {
        // Never inflated, because createView always returns a view, so PageAdapter skips its
        // layout fallback for this type.
        return 0;
    }

    @Override
    public View createView(ViewGroup parent)
    {
        // The context must be a BaseActivity, since it is cast to one here.
        TextView tv = new TextView(((BaseActivity) parent.getContext()));
        tv.setTextColor(ResourceUtils.getColor(R.color.primary));
        // This id lets TextHolder find the label, since findViewById on a view also matches the
        // view itself.
        tv.setId(R.id.title);

        ViewGroup.MarginLayoutParams params
                = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int horizPadding = ResourceUtils.getDimensionSize(R.dimen.pages_item_horizontal_padding);
        // The margins are the item padding on both sides, the card padding on top and 0 at the
        // bottom.
        params.setMargins(horizPadding, ResourceUtils.getDimensionSize(R.dimen.card_padding_top_bottom), horizPadding, 0);
        tv.setLayoutParams(params);

        return tv;
    }

    @Override
    public PageHolder createHolder(View view) {
        return new TextHolder(view);
    }


    /**
     * PageHolder that binds the specific attributes of a TextItem.
     */
    @MainThread
    public static class TextHolder extends PageHolder
    {
        public TextView titleView;

        public TextHolder(View itemView)
        {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
        }

        @Override
        public void bind(PageItem forwarder)
        {
            TextItem textItem = (TextItem) forwarder;
            textItem.holder = this;
            item = textItem;
            // Empty or null text clears the label, so a recycled holder shows no text left over
            // from its previous item.
            if (!Utils.isEmpty(textItem.text))
                titleView.setText(textItem.text);
            else
                titleView.setText("");
        }
    }
}
