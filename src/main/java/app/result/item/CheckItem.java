/*
 * A checkable list row with a title, an HTML body and an icon, whose check state is kept in step
 * with its CheckBox and with an optional parent group. Every state change runs through
 * applyChecked, which updates the field, asks the parent group to recompute and notifies the
 * listener. Binding a holder starts a background thread that loads the entry's icon and posts it
 * back to the main thread.
 */
package app.result.item;

import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.cleaner.entry.Entry;
import app.pages.item.PageItem;
import app.storage.DocumentFiles;

import app.util.Utils;

import com.melnovia.bitcleaner.R;

public class CheckItem extends PageItem
{

    public String title;
    public String body;
	
    // icon resource; -1 hides the icon keeping its space, -2 removes it
    public int iconRes = -1;
	
	public Entry entry;
	public boolean checked = false;
	/**
	 * One task per item is reused by every bind, and each bind runs it on a new thread.
	 */
	public Runnable iconTask = new IconLoadTask(this);
	public GroupItem parentGroup;
	
	@Override
	public int getViewType()
	{
		return R.layout.item_simple_checkbox;
	}
	
	@Override
	public int getLayoutRes()
	{
		return R.layout.item_simple_checkbox;
	}
	
	@Override
	public PageHolder createHolder(View p1)
	{
		return new CheckHolder(p1);
	}

	public void setChecked(boolean checked)
	{
		if (this.checked != checked)
		{
			if (isBound())
			{
				// the checkbox listener applies the new state
				((CheckHolder) holder).checkBox.setChecked(checked);
			}
			else
			{
				applyChecked(checked);
			}
		}
	}
	
	public void applyChecked(boolean checked)
	{
		// The equality guard makes repeated calls harmless, including the listener call fired when
		// bindItem sets the CheckBox to the stored state.
		if (this.checked != checked)
		{
			this.checked = checked;
			if (parentGroup != null)
				parentGroup.updateFromChildren();
			if (listener != null)
				listener.onChecked(this);
		}
	}
	
	// Loads the icon in the background and shows it on the main thread if the item is still bound
	public static class IconLoadTask implements Runnable
	{
		private final CheckItem owner;
		private DocumentFiles.ThumbnailResult loadedImage;
		
		public IconLoadTask(CheckItem owner)
		{
			this.owner = owner;
		}
		
		@Override
		public void run()
		{
			// With no entry or no icon, nothing is posted, so the row keeps the resource icon set
			// during bind.
			if (owner.entry != null)
				loadedImage = owner.entry.getIcon();
			if (loadedImage != null)
				new Handler(Looper.getMainLooper()).post(new IconShowTask(this));
		}
		
		public static class IconShowTask implements Runnable
		{
			private final IconLoadTask task;
			
			IconShowTask(IconLoadTask task)
			{
				this.task = task;
			}
			
			@Override
			public void run()
			{
				// The row may have been unbound while loading ran; in that case the loaded image
				// is dropped.
				if (!task.owner.isBound())
					return;
				
				DocumentFiles.ThumbnailResult result = task.loadedImage;
				ImageView iconView = ((CheckHolder) task.owner.holder).iconView;
				
				// A drawable icon takes priority over a bitmap thumbnail.
				if (result.icon != null)
					iconView.setImageDrawable(result.icon);
				else if (result.thumbnail != null)
					iconView.setImageBitmap(result.thumbnail);
			}
		}
	}
	
	public static interface CheckListener
	{
		void onChecked(CheckItem item);
		void onLongClick(CheckItem item);
	}
	
	public static class CheckHolder extends PageHolder<CheckItem>
	{
		public TextView titleView;
		public TextView bodyView;
		public ImageView iconView;
		public CheckBox checkBox;
		
		public CheckHolder(View p1)
		{
			super(p1);
			
			titleView = p1.findViewById(R.id.title);
			bodyView = p1.findViewById(R.id.body);
			iconView = p1.findViewById(R.id.icon);
			checkBox = p1.findViewById(R.id.checkbox);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton p1, boolean p2)
					{
						if (item != null)
							item.applyChecked(p2);
					}
				});
			
			p1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View p1)
					{
						onItemClick(p1);
					}
				});
			
			p1.setOnLongClickListener(new View.OnLongClickListener() { 
					@Override
					public boolean onLongClick(View p1)
					{
						if (item != null && item.listener != null)
							item.listener.onLongClick(item);
						// Returning true consumes the long press, so the normal click does not
						// also toggle the item.
						return true;
					}
				});
		}
		
		public void bindItem(CheckItem item)
		{
			this.item = item;
			if (Utils.isEmpty(item.title))
				titleView.setVisibility(View.GONE);
			else
			{
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(item.title);
			}
			if (Utils.isEmpty(item.body))
				bodyView.setVisibility(View.GONE);
			else
			{
				bodyView.setVisibility(View.VISIBLE);
				bodyView.setText(Html.fromHtml(item.body), TextView.BufferType.SPANNABLE);
			}
			// Nonnegative values are drawable resources; negative values other than -1 and -2
			// leave the icon view as it is.
			if (item.iconRes >= 0)
			{
				iconView.setImageResource(item.iconRes);
			}
			else
			{
				if (item.iconRes == -1)
					iconView.setVisibility(View.INVISIBLE);
				else if (item.iconRes == -2)
					iconView.setVisibility(View.GONE);
			}
			// The item field is already set at this point, so the listener this fires calls
			// applyChecked with the stored state and changes nothing.
			checkBox.setChecked(item.checked);
			
			(new Thread(item.iconTask)).start();
		}
		
		@Override
		public void unbind()
		{
			super.unbind();
			// bindItem never makes the icon visible again, so restoring it here stops a row hidden
			// for one item from staying hidden for the next.
			iconView.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void bind(CheckItem checkItem)
		{
			checkItem.holder = this;
			this.item = checkItem;
			bindItem(checkItem);
		}
		
		public void onItemClick(View v)
		{
			item.setChecked(!item.checked);
		}
	}
	
	public CheckListener listener;
}
