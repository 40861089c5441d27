/*
 * Shows a loading screen and exposes its headline, subtitle and progress views so callers can
 * update them while work runs.
 */
package app.result;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.base.BaseActivity;

import com.melnovia.bitcleaner.R;

public class LoadingFragment extends BaseActivity.ContentFragment
{
    {
        layoutResId = R.layout.frag_loading;
    }
    
    public LoadingFragment() {}

    /**
     * These stay null until onViewCreated has run, so callers must wait for the view before
     * touching them.
     */
    public TextView headlineView;
    public TextView subtitleView;
    public ProgressBar progressBar;

    // Start callback; only marks the call as handled
    @Override
    public void onStart()
    {
        super.onStart();
    }
    
    @Override
    public void onViewCreated(View view, Bundle b)
    {
        headlineView = view.findViewById(R.id.headline);
        subtitleView = view.findViewById(R.id.subtitle);
        progressBar = view.findViewById(R.id.progress);
        
        // Starts indeterminate; a caller that switches to determinate mode reports progress on a 0
        // to 100 scale.
        progressBar.setMax(100);
        progressBar.setIndeterminate(true);
    }

}
