/*
 * A list header row that shows a title and a subtitle, each hidden when empty, with an optional
 * title color.
 */
package app.result.item;

import android.view.View;
import android.widget.TextView;

import app.pages.item.PageItem;

import app.util.Utils;

import com.melnovia.bitcleaner.R;

public class HeaderItem extends PageItem
{
	
	public String title;
	public String subtitle;
	// 0 keeps the layout's own title color
	public int titleColor = -1;
	
    @Override
    public int getLayoutRes()
    {
        return R.layout.item_result_header;
    }

    @Override
    public int getViewType()
    {
        // The view type equals the layout resource, so all headers share one holder type.
        return R.layout.item_result_header;
    }

    @Override
    public PageHolder createHolder(View itemView)
    {
        return new HeaderHolder(itemView);
    }

    public static class HeaderHolder extends PageHolder
    {
        public TextView titleView;
        public TextView subtitleView;

        public HeaderHolder(View itemView)
        {
            super(itemView);
            titleView = itemView.findViewById(R.id.headline);
            subtitleView = itemView.findViewById(R.id.subtitle);
        }

        @Override
        public void bind(PageItem item)
        {
			HeaderItem i = (HeaderItem) item;
            i.holder = this;
            this.item = i;
			
			// Rows are recycled, so each branch sets visibility explicitly to undo whatever the
			// previous item left.
			if (Utils.isEmpty(i.title))
			{
				titleView.setVisibility(View.GONE);
			}
			else
			{
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(i.title);
			}
			
			if (Utils.isEmpty(i.subtitle))
			{
				subtitleView.setVisibility(View.GONE);
			}
			else
			{
				subtitleView.setVisibility(View.VISIBLE);
				subtitleView.setText(i.subtitle);
			}
			
			// Any nonzero value is applied as an ARGB color, including the default -1, which is
			// opaque white.
			if (i.titleColor != 0)
				titleView.setTextColor(i.titleColor);
        }

        @Override
        public void unbind()
        {
            super.unbind();
        }
		
    }
	
}
