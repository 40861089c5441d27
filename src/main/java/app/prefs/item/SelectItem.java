/*
 * An int pref chosen from a fixed list of options. addOptions fills parallel lists of values and
 * labels. The row body shows the label of the stored value, or of the default when nothing is
 * stored. Tapping the row or dispatching the action opens a radio dialog preselected on the
 * current value. Picking an option saves it, and notifyChanged then refreshes the row's label.
 */
package app.prefs.item;

import android.view.View;

import app.base.BaseActivity;
import app.pages.item.LinkItem;
import app.pages.item.PageItem;
import app.storage.ResourceUtils;
import app.ui.dialog.choice.RadioChoiceDialog;
import app.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class SelectItem extends PrefItem.IntPref implements PrefAction {

    /**
     * A value and its label share the same index in optionValues and optionLabels.
     */
    public List<Integer> optionValues = new ArrayList<>();
    public List<String> optionLabels = new ArrayList<>();

    /**
     * The row from the last createRow call, kept so notifyChanged can update it.
     */
    public LinkItem row;
    public boolean changed = false;
    public boolean notifyOnChange = false;

    public SelectItem(int itemId, int def) {
        super(itemId, def);
    }

    @Override
    public void onAction(BaseActivity activity) {
        showDialog(activity);
    }

    @Override
    public boolean isChanged() {
        return changed;
    }

    @Override
    public PageItem createRow() {
        LinkItem linkItem = new LinkItem() {
            @Override
            public void handleClick(View v) {
                super.handleClick(v);
                // The view's context is used as the activity that hosts the dialog.
                SelectItem.this.showDialog((BaseActivity) v.getContext());
            }
        };
        row = linkItem;
        linkItem.title = title;
        linkItem.iconRes = -2;
        int current = getIntOrDefault(value);
        int index = indexOfValue(current);
        // The stored label is looked up again by name through ResourceUtils.
        linkItem.body = ResourceUtils.getStringByName(optionLabels.get(index));
        return row;
    }

    @Override
    public void notifyChanged(Integer value) {
        super.notifyChanged(value);
        LinkItem linkItem = row;
        if (linkItem != null) {
            // Reads the stored value rather than the argument, falling back to the default when
            // nothing is stored.
            int current = getIntOrDefault(this.value);
            int index = indexOfValue(current);
            linkItem.body = ResourceUtils.getStringByName(optionLabels.get(index));
            linkItem.rebind();
        }
    }

    @Override
    public boolean shouldWrite(Integer value) {
        // Values missing from optionValues are never written, so save returns false and no
        // listener fires.
        for (Integer option : optionValues) {
            if (option.equals(value)) return true;
        }
        return false;
    }

    public SelectItem addOptions(Pair<Integer>... options) {
        // Each pair's value is either a label string or a string resource id.
        for (Pair option : options) {
            // Pair.object holds the option's value.
            optionValues.add((Integer) option.object);
            if (option.value instanceof String) optionLabels.add((String) option.value);
            else if (option.value instanceof Integer)
                optionLabels.add(ResourceUtils.getString((int) option.value));
        }
        return this;
    }

    /**
     * Linear search for the first matching position: values [10, 20, 30] with 20 give 1, and a
     * value not in the list gives -1.
     */
    public final int indexOfValue(int value) {
        int index = 0;
        for (int option : optionValues) {
            if (value == option) return index;
            index++;
        }
        return -1;
    }

    public SelectItem withTitle(int title) {
        setTitleAndSummary(title, 0);
        return this;
    }

    public final void showDialog(BaseActivity activity) {
        RadioChoiceDialog dialog = new RadioChoiceDialog(activity, title,
                optionLabels, indexOfValue(getIntOrDefault(value))) {
            @Override
            public void onOptionSelected(int which) {
                // which is a position in optionLabels, mapped to the value at the same index.
                save(optionValues.get(which));
            }
        };
        dialog.show();
    }
}
