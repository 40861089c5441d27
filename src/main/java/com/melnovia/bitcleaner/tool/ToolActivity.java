/*
 * Hosts a tool session from ToolRegistry on a fragment page. start packs the tool id and scan id.
 * onCreate opens a fresh session, reclaims the one parked in ToolRegistry.currentSession by
 * onSaveInstanceState, or opens a new one restored from the tb bundle, and finishes when none
 * results. The session is attached, builds fragments by tag, is told through applyState of every
 * fragment change, and is released in onDestroy. System back goes through exitDialog once
 * setExitConfirmation(true) has built it. Request code 1 results update the app-cleaner totals and
 * continue the uninstall chain.
 */
package com.melnovia.bitcleaner.tool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.base.BaseActivity;
import app.base.ToolbarActivity;
import app.storage.AppUtils;
import app.storage.ResourceUtils;
import app.tool.ToolScreen;
import app.tool.ToolRegistry;
import app.result.LoadingFragment;
import app.cleaner.state.CountedRecord;
import app.cleaner.state.SaveState;
import app.cleaner.task.apps.AppCleanerTool;
import app.ui.MessageDialog;

import app.util.Utils;

import com.melnovia.bitcleaner.R;

public class ToolActivity extends ToolbarActivity
{
	/**
	 * Other methods use this without null checks, which holds because onCreate finishes the
	 * activity when no session is obtained.
	 */
	public ToolScreen.ToolSession session;
	/**
	 * While null, system back finishes immediately.
	 */
	public MessageDialog exitDialog = null;
	/**
	 * Decides whether scrolling up shows or hides the action button.
	 */
	public boolean actionShown = true;

	/**
	 * taskId picks the tool. With an empty scan, the page tagged rand1 is shown instead of the
	 * scan's page.
	 */
	public static void start( Activity context, int taskId, String scan )
	{
		Intent intent = new Intent( context, ToolActivity.class );
		intent.putExtra( "tid", taskId );
		intent.putExtra( "scan", scan );
		context.startActivity( intent );
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setContentView( R.layout.lay_pages );

		// Fresh start: the tool id comes from the intent, 0 when absent.
		if( savedInstanceState == null ) session = ToolRegistry.INSTANCE.openSession( getIntent().getIntExtra( "tid", 0 ) );
		else
		{
			int tid = savedInstanceState.getInt( "tid" );

			// Take over the session kept in memory when it belongs to the same tool
			ToolScreen.ToolSession saved = ToolRegistry.currentSession;
			// Clearing currentSession hands that session to this activity so no other instance picks
			// it up. A session for a different tool is ignored.
			if( saved != null && saved.tool.taskId == tid ) ToolRegistry.currentSession = null;
			else saved = null;
			session = saved;

			if( session == null )
			{
				Bundle bundle = savedInstanceState.getBundle( "tb" );
				if( bundle != null )
				{
					// Fallback when no parked session matches: a new session for the intent's tool
					// is filled from the saved bundle.
					session = ToolRegistry.INSTANCE.openSession( getIntent().getIntExtra( "tid", 0 ) );
					session.restoreSave( bundle );
				}
			}
		}

		if( session == null )
		{
			finish();
			// Returning here keeps the code below from touching a null session.
			return;
		}

		session.attach( this );

		toolbar.setTitle( session.tool.title );

		if( savedInstanceState == null )
		{
			String scan = getIntent().getStringExtra( "scan" );

			if( Utils.isEmpty( scan ) ) showFragment( session.createFragment( "rand1", null ), "rand1" );
			else showScan( scan );
		}
		else
		{
			// Hands the fragment restored by the fragment manager to the session under its saved
			// tag instead of showing a new one.
			String tag = savedInstanceState.getString( "ft" );
			// Mirrors the putFragment call in onSaveInstanceState, using the same ft tag.
			Fragment fragment = getSupportFragmentManager().getFragment( savedInstanceState, tag );
			session.createFragment( tag, fragment );
		}
	}

	@Override
	public void onBackClicked()
	{
		// The toolbar back button goes to the session's confirm dialog, while system back uses
		// exitDialog.
		session.showConfirmDialog();
	}

	@Override
	public void onBackPressed()
	{
		if( exitDialog == null ) finish();
		else exitDialog.show();
	}

	public void setExitConfirmation( boolean confirmation )
	{
		if( confirmation )
		{
			if( exitDialog == null )
			{
				// Only onNegative is overridden, and its button is labelled yes, so choosing yes
				// exits. The no button has no override here.
				exitDialog = new MessageDialog( this )
				{
					@Override
					public void onNegative()
					{
						finish();
					}
				};

				exitDialog.positiveLabel = ResourceUtils.getString( R.string.no );
				exitDialog.negativeLabel = ResourceUtils.getString( R.string.yes );
				exitDialog.title = ResourceUtils.getString( R.string.confirm_exit );
				exitDialog.message = ResourceUtils.getString( R.string.confirm_exit_desc );
			}
		}
		else exitDialog = null;
	}

	@Override
	public void setCurrentFragment( BaseActivity.ContentFragment fragment )
	{
		super.setCurrentFragment( fragment );

		// Fragment tags are either rand1 or a scan id, so the session learns which page is
		// current.
		session.applyState( fragment.getTag() );
	}

	@Override
	public void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState( outState );

		// Stored so onCreate can check that a parked session belongs to the same tool.
		outState.putInt( "tid", session.tool.taskId );

		Bundle toolBundle = new Bundle();

		if( session.result != null )
		{
			SaveState result = session.result;
			// The result goes to a file rather than the bundle. The live session is parked in
			// ToolRegistry.currentSession for onCreate to reclaim.
			SaveState.saveToFile( result );
		}

		// Parked even when result is null, for onCreate to take back.
		ToolRegistry.currentSession = session;

		outState.putBundle( "tb", toolBundle );
		outState.putString( "ft", currentFragment.getTag() );
		// The fragment is stored under its own tag, the same key onCreate reads from ft.
		getSupportFragmentManager().putFragment( outState, currentFragment.getTag(), currentFragment );
	}

	@Override
	public void onScrolled( BaseActivity.ContentFragment fragment, int dx, int dy )
	{
		toolbar.setSelectedState( true );

		// dy < 0 scrolls up and follows actionShown, dy > 0 always hides, and dy == 0 only marks
		// the toolbar selected.
		if( dy < 0 )
		{
			if( actionShown ) showActionButton();
			else hideActionButton();
		}
		else if( dy > 0 )
		{
			hideActionButton();
		}
	}

	@Override
	public void onDestroy()
	{
		// Released before the superclass tears the activity down.
		session.release();
		super.onDestroy();
	}

	public void showScan( String id )
	{
		showFragment( session.createFragment( id, null ), id );
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );

		if( requestCode == 1 )
		{
			// Only the app cleaner tool handles request 1, and its session is cast to the list
			// controller.
			if( session.tool instanceof AppCleanerTool )
			{
				AppCleanerTool.AppListController controller = ( AppCleanerTool.AppListController ) session;

				if( resultCode == RESULT_OK )
				{
					// On RESULT_OK the pending app is counted: 2 items totalling 10 MB plus a 5 MB
					// app gives 3 items and 15 MB.
					CountedRecord stats = controller.cleanupResult;
					stats.itemCount++;
					stats.size += controller.pendingItem.getSize();
				}

				LoadingFragment resultFragment = ( LoadingFragment ) controller.activity.currentFragment;

				// The headline shows the formatted result total, coloured by
				// AppUtils.colorForSize, and the subtitle shows the pending item's name. Absent
				// views are skipped.
				String sizeText = Utils.formatSize( controller.result.totalSize );
				TextView sizeView = resultFragment.headlineView;
				if( sizeView != null ) sizeView.setText( sizeText );

				int color = ResourceUtils.getColor( AppUtils.colorForSize( controller.result.totalSize ) );
				TextView coloredView = resultFragment.headlineView;
				if( coloredView != null ) coloredView.setTextColor( color );

				String name = controller.pendingItem.name;
				TextView nameView = resultFragment.subtitleView;
				if( nameView != null ) nameView.setText( name );

				// Moves on to the next uninstall whether or not the last one succeeded.
				controller.uninstallNext();
			}
		}
	}
}
