/*
 * Toolbar frame that animates its action bar's background between a normal and a selected color.
 * On each animation frame it also recolors the status bar area through setStatusBarColor, and it
 * tints the title and image buttons black or white by the target color's lightness.
 * setSelectedState switches the color and animates elevation through setShadow. Clicks on the
 * action button open the start drawer or go back depending on actionMode, and the more button
 * shows the popup given to setMorePopup. Child views are looked up by id, so the layout must
 * contain action_bar, tb_title, tb_btn_action and tb_btn_more.
 */
package com.melnovia.bitcleaner.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowInsets;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.util.Utils;
import app.storage.ResourceUtils;
import app.storage.ScreenMetrics;
import app.ui.ButtonPopup;
import app.prefs.PrefRegistry;

import com.melnovia.bitcleaner.R;

import java.util.ArrayList;

public class Toolbar extends FrameLayout implements View.OnClickListener {

    /**
     * Picks which of the two colors is current; setSelectedState compares against it, so a
     * repeated call with the same value does nothing.
     */
    public boolean selected;

    /**
     * Holds resolved color values, not resource ids; setColors does the conversion.
     */
    public int normalColor;
    public int selectedColor;

    public int actionMode; // 1: opens the drawer, 2: goes back

    /**
     * Null means the more button is hidden, as set by setMorePopup.
     */
    public ButtonPopup morePopup;

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the field is set here; the button icon changes only through setActionButtonMode.
        actionMode = 1;
    }

    public void setColors(int _normalColorId, int _selectedColorId) {
        int _normalColor = ResourceUtils.getColor(_normalColorId);
        int _selectedColor = ResourceUtils.getColor(_selectedColorId);
        normalColor = _normalColor;
        selectedColor = _selectedColor;
        // Reapplies the color for the current state, so changing colors while selected animates
        // straight to the new selected color.
        setToolbarColor(selected ? selectedColor : normalColor);
    }

    public void setSelectedState(boolean _selected) {
        // The early return keeps repeated calls from restarting the color and elevation
        // animations.
        if (_selected == selected) return;
        selected = _selected;
        if (selected) {
            setToolbarColor(selectedColor);
            // Selected raises elevation to toolbar_elevation; unselected animates it back to 0.
            setShadow(ResourceUtils.getDimensionSize(R.dimen.toolbar_elevation));
        } else {
            setToolbarColor(normalColor);
            setShadow(0);
        }
    }

    public ButtonPopup getMorePopup() {
        return morePopup;
    }

    /**
     * Returns the target color, which can differ from the drawn color while an animation is still
     * running.
     */
    public int getToolBarColor() {
        return selected ? selectedColor : normalColor;
    }

    // Prevent toolbar content from overlapping with status bar
    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // Only the top inset is used, and the insets are returned as received so other views still
        // get them.
        setPadding(0, insets.getSystemWindowInsetTop(), 0, 0);
        return insets;
    }

    @Override
    public void onClick(View _v) {
        switch (_v.getId()) {
            case R.id.tb_btn_more:
                if (getMorePopup() != null) {
                    ButtonPopup popup = getMorePopup();

                    // Screen bounds of the clicked button
                    Rect anchor = null;
                    // The anchor is the button's screen rectangle; e.g. a 96x96 button at (900,
                    // 60) gives left 900, top 60, right 996, bottom 156.
                    int[] location = new int[2];
                    try {
                        _v.getLocationOnScreen(location);
                        anchor = new Rect();
                        anchor.left = location[0];
                        anchor.top = location[1];
                        anchor.right = anchor.left + _v.getWidth();
                        anchor.bottom = anchor.top + _v.getHeight();
                    } catch (NullPointerException e) {
                        // Position unknown, bounds stay null
                    }

                    // The minimum width is the smaller of 40% of the screen width and
                    // popup_min_width; e.g. a 1080 px screen gives 432, so a 200 px dimension
                    // wins.
                    int popupWidth = (int) Math.round(ScreenMetrics.displayMetrics.widthPixels * 0.4);
                    int widthLimit = ResourceUtils.getDimensionSize(R.dimen.popup_min_width);
                    popup.popup.getContentView().setMinimumWidth(popupWidth > widthLimit ? widthLimit : popupWidth);
                    // With TOP|RIGHT gravity the x offset counts from the right edge, so 1080 -
                    // 996 = 84 lines the popup's right edge up with the button's right edge.
                    popup.popup.showAtLocation(_v, Gravity.TOP | Gravity.RIGHT,
                            ScreenMetrics.displayMetrics.widthPixels - anchor.right, anchor.top);
                }
                break;

            case R.id.tb_btn_action:
                if (actionMode == 1) {
                    // The context is cast to Activity, and the drawer is searched for in the whole
                    // activity, not only inside this view.
                    DrawerLayout drawer = ((Activity) getContext()).findViewById(R.id.drawer_layout);
                    if (drawer != null) {
                        // Opens the start-gravity drawer; a drawer layout without one throws, not a
                        // silent no-op.
                        drawer.openDrawer(GravityCompat.START);
                    }
                }
                else {
                    ((Activity) getContext()).onBackPressed();
                }
                break;
        }
    }

    public void setActionButtonMode(int _mode) {
        actionMode = _mode;
        // Only modes 1 and 2 change the icon; any other value is still stored, and a click treats
        // it like 2 because only 1 opens the drawer.
        if (actionMode == 2) ((ImageButton) findViewById(R.id.tb_btn_action)).setImageResource(R.drawable.ic_arrow_left);
        else
        if (actionMode == 1) ((ImageButton) findViewById(R.id.tb_btn_action)).setImageResource(R.drawable.ic_menu);
    }

    public void setContentColor(boolean _light) {
        // Dark content goes on light backgrounds and white content on dark ones.
        if (_light) {
            ((TextView) findViewById(R.id.tb_title)).setTextColor(ResourceUtils.getColor(R.color.black));
        }
        else {
            ((TextView) findViewById(R.id.tb_title)).setTextColor(ResourceUtils.getColor(R.color.white));
        }

        // Tint all imagebuttons
        ArrayList<ImageButton> _imageButtons = Utils.findViewsOfType(findViewById(R.id.action_bar), ImageButton.class);
        // Every ImageButton under action_bar gets the same tint, including the more button while
        // it is hidden.
        for (ImageButton _imageButton : _imageButtons) {
            if (_light) {
                ImageViewCompat.setImageTintList(_imageButton, ColorStateList.valueOf(ResourceUtils.getColor(R.color.black)));
            } else {
                ImageViewCompat.setImageTintList(_imageButton, ColorStateList.valueOf(ResourceUtils.getColor(R.color.white)));
            }
        }
    }

    public void setLightStatusBar(boolean _light) {
        Utils.setWhiteStatusBarIcons((Activity) getContext(), _light);
    }

    public void setMorePopup(ButtonPopup _morePopup) {
        if (_morePopup == null) {
            // Hiding the button keeps onClick from ever receiving a click for a missing popup.
            findViewById(R.id.tb_btn_more).setVisibility(GONE);
            morePopup = null;
        }
        else {
            findViewById(R.id.tb_btn_more).setVisibility(VISIBLE);
            morePopup = _morePopup;
        }
    }

    public void setShadow(float _elevation) {
        // Animates from the current elevation, so a call during a running animation starts from
        // wherever that animation has reached.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(getElevation(), _elevation);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator _animation) {
                setElevation((float) _animation.getAnimatedValue());
            }
        });
        valueAnimator.start();
    }

    public void setStatusBarColor(int _color) {
        // Falls back to a black status bar unless tinting is enabled and could be applied
        if (PrefRegistry.readBoolean(10100, false) && Utils.setWhiteStatusBarIcons((Activity) getContext(), !Utils.isLightColor(_color))) {
            setBackgroundColor(_color);
        }
        else {
            Utils.setWhiteStatusBarIcons((Activity) getContext(), true);
            setBackgroundColor(ResourceUtils.getColor(R.color.black));
        }
    }

    public void setTitle(String _title) {
        ((TextView) findViewById(R.id.tb_title)).setText(_title);
    }

    public void setToolbarColor(int _color) {
        final View toolBar = findViewById(R.id.action_bar);
        // Starts from the action bar's current color, so its background must be a ColorDrawable or
        // the cast fails.
        final ValueAnimator backgroundColorAnimator = ValueAnimator.ofArgb(((ColorDrawable) toolBar.getBackground()).getColor(), _color);
        backgroundColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // setStatusBarColor paints this frame's own background, which shows through the
                // top padding set from the window insets, so the status bar area follows the same
                // animated color.
                setStatusBarColor((int) animation.getAnimatedValue());
                toolBar.setBackgroundColor((int) animation.getAnimatedValue());
            }
        });
        backgroundColorAnimator.start();
        // The content tint switches at once to match the target color and is not animated.
        setContentColor(Utils.isLightColor(_color));
    }
}
