/*
 * Builds a focusable popup window whose content is a vertical column of buttons. The constructor
 * prepares the empty window, and addButtons fills it, routing each button's click to this object's
 * onClick.
 */
package app.ui;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.storage.ResourceUtils;

import com.melnovia.bitcleaner.R;

public class ButtonPopup implements View.OnClickListener {

    public PopupWindow popup;

    public ButtonPopup(Activity activity) {
        final LinearLayout contentsLayout = new LinearLayout(activity);
        contentsLayout.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        contentsLayout.setClipChildren(true);
        contentsLayout.setOrientation(LinearLayout.VERTICAL);


        // The final true makes the popup focusable, so it takes key input such as the back key.
        popup = new PopupWindow(contentsLayout, WRAP_CONTENT, WRAP_CONTENT, true);
        popup.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.white_rounded_card));
        popup.setClippingEnabled(true);
        popup.setElevation(ResourceUtils.getDimensionSize(R.dimen.card_elevation));
        popup.setAnimationStyle(R.style.FadeAnim);
    }


    public ButtonPopup addButtons(String... labels) {

        int i = 0;
        for (String label : labels) {
            // The content view was created with the constructor's activity, so its context is that
            // Activity and the cast holds.
            final Activity activity = (Activity) popup.getContentView().getContext();
            ContextThemeWrapper wrapper = new ContextThemeWrapper(activity, R.style.Button_PopupWindow);
            Button button = new Button(wrapper, null, R.style.Button_PopupWindow);
            button.setText(label);
            // Ids run 0, 1, 2 in label order within one call, so onClick can tell buttons apart by
            // getId. A second addButtons call starts again at 0.
            button.setId(i++);
            button.setOnClickListener(this);
            ((ViewGroup) popup.getContentView()).addView(button);
        }

        return this;
    }

    @Override
    public void onClick(View view) {

    }
}
