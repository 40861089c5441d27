/*
 * Shows an intro screen with a tinted icon, a headline, a body and an action button, filled from
 * public fields that callers set before the view is created. The icon, headline and body all take
 * the same tint color. When the button is shown, it detaches the session of a hosting ToolActivity
 * and does nothing under any other activity.
 */
package app.result;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import app.base.BaseActivity;
import app.storage.ResourceUtils;

import app.util.Utils;

import com.melnovia.bitcleaner.R;
import com.melnovia.bitcleaner.tool.ToolActivity;

public class IntroFragment extends BaseActivity.ContentFragment
{
    {
        layoutResId = R.layout.frag_intro;
    }
	
	public String headline;
	public String body;
	public String buttonText;
	/**
	 * Resolved when the fragment is constructed; assign a new value before the view is created for
	 * it to take effect.
	 */
	public int tintColor = ResourceUtils.getColor(R.color.on_background);
	public int iconRes;
	
	
    
    public IntroFragment(){}
    
    // Fills the inflated layout with icon, texts and the action button
    @Override
    public void onViewCreated(View view, Bundle b)
    {
		view.setBackgroundResource(R.color.background);
		
		((TextView)view.findViewById(R.id.btn)).setText(buttonText);
		view.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View p1)
				{
					if (getActivity() instanceof ToolActivity)
					{
						ToolActivity a = (ToolActivity) getActivity();
						a.session.detach();
					}
				}
			});
		
		if (Utils.isEmpty(buttonText))
			view.findViewById(R.id.btn).setVisibility(View.GONE);
		else
			((TextView)view.findViewById(R.id.btn)).setText(buttonText);
		
		ImageView icon = view.findViewById(R.id.icon);
		icon.setImageResource(iconRes);
		ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(tintColor));
		
		// An empty headline or body hides its view instead of leaving a blank line, and only text
		// that is shown gets the tint color.
		if (Utils.isEmpty(headline))
			view.findViewById(R.id.title).setVisibility(View.GONE);
		else
		{
			((TextView)view.findViewById(R.id.title)).setTextColor(tintColor);
			((TextView)view.findViewById(R.id.title)).setText(headline);
		}
		if (Utils.isEmpty(body))
			view.findViewById(R.id.body).setVisibility(View.GONE);
		else
		{
			((TextView)view.findViewById(R.id.body)).setTextColor(tintColor);
			((TextView)view.findViewById(R.id.body)).setText(body);
		}

    }
	
}
