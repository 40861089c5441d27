/*
 * Settings screen built from PrefRegistry items. launch passes the chosen item key as the sk
 * extra, and onCreate turns that key into a page: a CollapsibleGroup opens its own page, and
 * anything else goes through a SettingsFragment. That fragment lists a GroupItem's child rows or
 * the flattened top-level list from buildItems, and keeps its key across recreation through saved
 * state. Leaving a CollapsibleGroup header page writes the displayed row order back into group
 * 40300 before the normal back handling.
 */
package com.melnovia.bitcleaner.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.base.ToolbarActivity;
import app.ui.list.RecyclerFragment;
import app.pages.item.LinkItem;
import app.pages.item.PageItem;
import app.prefs.PrefRegistry;
import app.prefs.item.CollapsibleGroup;
import app.prefs.item.GroupItem;
import app.prefs.item.PrefAction;
import app.prefs.item.PrefItem;
import app.storage.ResourceUtils;

import com.melnovia.bitcleaner.R;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends ToolbarActivity
{
	public static void launch( Activity context, int selectedKey )
	{
		Intent intent = new Intent( context, SettingsActivity.class );
		intent.putExtra( "sk", selectedKey );
		context.startActivity( intent );
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setContentView( R.layout.lay_pages );

		// A missing extra gives -1.
		int selectedKey = getIntent().getIntExtra( "sk", -1 );

		toolbar.setColors( R.color.background, R.color.background );

		PrefItem selected = PrefRegistry.getItem( selectedKey );
		// The auto-selection rules open straight on their own page.
		if( savedInstanceState == null && selected instanceof CollapsibleGroup )
			showFragment( ( ( CollapsibleGroup ) selected ).createPage(), null );
		else if( savedInstanceState == null )
		{
			SettingsFragment fragment = new SettingsFragment();
			fragment.selectedKey = selectedKey;

			showFragment( fragment, null );
		}
	}

	@Override
	public void onBackPressed()
	{
		if( currentFragment instanceof CollapsibleGroup.HeaderFragment )
		{
			CollapsibleGroup group = ( CollapsibleGroup ) PrefRegistry.getItem( 40300 );

			// Apply the order in which the header list now shows the group's children
			List<PrefItem> newOrder = new ArrayList<>();
			CollapsibleGroup.HeaderFragment hf = ( CollapsibleGroup.HeaderFragment ) currentFragment;
			// Rows are matched to children by a title equal to the link title. Rows with no matching
			// child are dropped, so newOrder can be shorter than the child list.
			for( PageItem item : hf.adapter.items )
			{
				// Non-link rows are skipped. With children A, B, C and header rows C, A, the group
				// is reordered to C, A. For duplicate titles the first matching child wins.
				if( item instanceof LinkItem )
				{
					LinkItem li = ( LinkItem ) item;
					for( PrefItem child : group.getChildren() )
					{
						if( child.title.equals( li.title ) )
						{
							newOrder.add( child );
							break;
						}
					}
				}
			}
			group.reorder( newOrder );
		}

		// Runs after the reorder so the new order is applied before the page closes.
		super.onBackPressed();
	}

	/**
	 * Keeps items at depth 0 or 2 only, skips any PrefAction whose isChanged() is true, and adds
	 * each kept item's row. A GroupItem not COLLAPSED adds its child rows right after its own row.
	 * A depth-1 item is left out entirely.
	 */
	public static List<PageItem> buildItems( List<PrefItem> items )
	{
		List<PageItem> normal = new ArrayList<>();

		for( PrefItem item : items )
		{
			boolean maxLevel = item.depth == 0 || item.depth == 2;
			if( !maxLevel ) continue;

			boolean shouldntShow = ( item instanceof PrefAction ) && ( ( PrefAction ) item ).isChanged();
			if( shouldntShow ) continue;

			normal.add( item.createRow() );

			if( item instanceof GroupItem )
			{
				GroupItem gi = ( GroupItem ) item;
				if( gi.state != GroupItem.GroupState.COLLAPSED ) normal.addAll( gi.getChildRows() );
			}
		}

		return normal;
	}

	public static class SettingsFragment extends RecyclerFragment
	{
		public int selectedKey = -1;

		@Override
		public void onSaveInstanceState( Bundle outState )
		{
			// Saved so a recreated fragment reopens the same item. onViewCreated reads it back.
			outState.putInt( "sk", selectedKey );
		}

		@Override
		public void onViewCreated( View view, Bundle savedInstanceState )
		{
			// The field set by the activity is lost when the fragment is recreated, so the saved
			// key replaces it.
			if( savedInstanceState != null )
				selectedKey = savedInstanceState.getInt( "sk", -1 );

			PrefItem item = PrefRegistry.getItem( selectedKey );

			// A group key shows only that group's children under its title. Any non-group result
			// falls back to the full settings list.
			if( item instanceof GroupItem )
			{
				GroupItem group = ( GroupItem ) item;
				setItems( group.getChildRows() );
				title = item.title;
			}
			else
			{
				title = ResourceUtils.getString( R.string.settings );
				setItems( buildItems( PrefRegistry.items ) );
			}

			super.onViewCreated( view, savedInstanceState );
		}
	}
}
