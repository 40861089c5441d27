/*
 * Turns a link row into an on/off row by adding a Switch to the row layout and keeping the item's
 * checked value in step with it. Changes from the switch, from a row click and from setToggled all
 * end in updateChecked. updateChecked stores the new value and saves it through the listener.
 */
package app.pages.item;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.annotation.MainThread;

import app.prefs.item.PrefItem;
import app.prefs.item.SwitchItem;

import com.melnovia.bitcleaner.R;

/**
 * Inherits from {@link LinkItem} to customize with
 * a custom widget instead of the default icon.
 * <br><br>
 * Currently this only holds a custom implementation
 * of the Switch with a click listener.
 *
 */
@SuppressWarnings("WeakerAccess")
public class ToggleItem extends LinkItem
{
    public ToggleListener listener;
    public boolean checked = false;


    public interface ToggleListener {
        // no methods
    }

    public ToggleItem()
    {
        super();
        // -1 makes the end icon invisible while keeping its space.
        endIconRes = -1;
    }

    @Override
    public int getViewType()
    {
        return R.id.item_simple_switch;
    }

    @Override
    public PageHolder createHolder(View view) {
        return new ToggleHolder(view);
    }

    public void setToggled(boolean checked)
    {
        // disallow unnecessary updates
        if (this.checked != checked) {
            // When the item is bound, only the switch is set. Its change listener then calls
            // updateChecked, so the value is stored and saved once on either path.
            if (isBound())
                ((ToggleHolder) holder).toggle.setChecked(checked);
            else
                updateChecked(checked);
        }
    }

    public void updateChecked(boolean toggleChecked)
    {
        // disallow unnecessary updates
        if (this.checked == toggleChecked)
            return;

        checked = toggleChecked;
        if (listener != null) {
            // The listener must be a SwitchItem, since it is cast to one before saving.
            PrefItem prefItem = (SwitchItem) listener;
            prefItem.save(toggleChecked);
        }
    }

    @Override
    public void handleClick(View v)
    {
        // Runs the inherited host action first, then flips the state, so checked false becomes
        // true.
        super.handleClick(v);
        setToggled(!checked);
    }


    /**
     * PageHolder that binds the specific attributes of a ToggleItem.
     */
    @MainThread
    public static class ToggleHolder extends LinkHolder
    {
        public Switch toggle;

        public ToggleHolder(View itemView)
        {
            super(itemView);

            toggle = new Switch(itemView.getContext());
            toggle.setId(R.id.pi_toggleable);

            // prevent any text from being displayed
            toggle.setTextOff("");
            toggle.setTextOn("");

            // specify layout parameters of the switch
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The row root must be a ViewGroup for the addView below, and these rules only take
            // effect inside a RelativeLayout.
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
            ((ViewGroup) itemView).addView(toggle, params);

            toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    if (item != null)
                        ((ToggleItem) item).updateChecked(isChecked);
                }
            });
        }

        @Override
        public void bind(LinkItem customItem)
        {
            super.bind(customItem);
            // super.bind sets item first, so the change event fired here reaches this item, whose
            // updateChecked returns early because the value already matches.
            toggle.setChecked(((ToggleItem) item).checked);
        }
    }
}
