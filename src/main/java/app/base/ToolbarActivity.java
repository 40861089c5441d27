/*
 * Adds a toolbar to BaseActivity. The toolbar shows the current fragment's title, switches to its
 * selected state while a scroll-aware fragment scrolls, and returns when the fragment reaches the
 * top. The status bar is recolored whenever the PrefRegistry listener fires. setContentView must
 * run before onResume, because it finds and sets up the toolbar that onResume and the scroll
 * callbacks use.
 */
package app.base;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import app.util.Utils;

import app.prefs.PrefRegistry;
import app.ui.list.ScrollAware;

import com.google.android.material.navigation.NavigationView;
import com.melnovia.bitcleaner.R;
import com.melnovia.bitcleaner.view.Toolbar;

import java.util.ArrayList;

public class ToolbarActivity extends BaseActivity {
	public Toolbar toolbar;
	
	@Override
	public void setCurrentFragment(ContentFragment _fragment) {
		currentFragment = _fragment;
		if (currentFragment instanceof ScrollAware)
			((ScrollAware) currentFragment).setListener(this);
		// A null or empty title leaves the toolbar showing the previous fragment's title.
		if (_fragment.title != null && !_fragment.title.isEmpty())
			toolbar.setTitle(_fragment.title);
	}
	
	@Override
	public void onScrolled(ContentFragment fragment, int dx, int dy) {
		toolbar.setSelectedState(true);
	}
	
	@Override
	public void onScrolledToTop(ContentFragment fragment) {
		toolbar.setSelectedState(false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getDecorView().setSystemUiVisibility
				(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		getWindow().setStatusBarColor(Color.TRANSPARENT);
		// The listener field is initialised at construction, so it is non-null here. It is removed
		// again in onDestroy so the shared listener list stops referring to this activity.
		PrefRegistry.listeners.add(statusBarListener);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		PrefRegistry.listeners.remove(statusBarListener);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		toolbar.bringToFront();
	}
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		toolbar = findViewById(R.id.toolbar_view);
		LayoutInflater.from(toolbar.getContext()).inflate(R.layout.lay_actionbar, toolbar);
		// Every ImageButton in the inflated action bar reports its clicks to the toolbar itself.
		ArrayList<ImageButton> btns = Utils.findViewsOfType(toolbar.findViewById(R.id.action_bar), ImageButton.class);
		for (ImageButton btn: btns)
			btn.setOnClickListener(toolbar);
		toolbar.setMorePopup(toolbar.morePopup);
		toolbar.setActionButtonMode(2);
		toolbar.setToolbarColor(toolbar.getResources().getColor(R.color.background));

		// Activities that implement NavigationView.OnNavigationItemSelectedListener replace the
		// mode 2 set just above with mode 1.
		if (this instanceof NavigationView.OnNavigationItemSelectedListener) {
			toolbar.setActionButtonMode(1);
		}

		toolbar.bringToFront();
	}
	
	public PrefRegistry.PrefListener statusBarListener = new PrefRegistry.PrefListener() {
		@Override
		public void onChanged(int pref) {
			// The pref number is ignored: the status bar takes selectedColor while the toolbar is
			// selected and normalColor otherwise, the colors DashboardHeaderAdapter assigns.
			toolbar.setStatusBarColor
					(toolbar.selected ? toolbar.selectedColor : toolbar.normalColor);
		}
	};
}
