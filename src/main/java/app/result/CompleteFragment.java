/*
 * Shows a final result screen with a headline, body text and an optional button that closes the
 * host activity. Callers set the public text fields before the view is created, because
 * onViewCreated reads them only once.
 */
package app.result;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.base.BaseActivity;

import app.util.Utils;

import com.melnovia.bitcleaner.R;

public class CompleteFragment extends BaseActivity.ContentFragment
{
    {
        layoutResId = R.layout.frag_complete;
    }
	
	public String headline;
	public String body;
	public String buttonText;
    
    public CompleteFragment(){}
    
    // Fills the inflated layout with the headline, body and button text
    @Override
    public void onViewCreated(View view, Bundle b)
    {
		view.setBackgroundResource(R.color.background);
		
		((TextView)view.findViewById(R.id.headline)).setText(headline);
		((TextView)view.findViewById(R.id.body)).setText(body);
		// An empty or missing button text hides the button, but the click listener below is still
		// attached to it.
		if (Utils.isEmpty(buttonText))
			view.findViewById(R.id.btn).setVisibility(View.GONE);
		else
			((TextView)view.findViewById(R.id.btn)).setText(buttonText);
		view.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View p1)
				{
					getActivity().finish();
				}
			});
    }
	
}
