/*
 * Dialog that lists string options as a vertical radio group with one option preselected. Choosing
 * any option closes the dialog and passes that option's index to onOptionSelected. The only button
 * is labelled cancel, placed in the positive slot.
 */
package app.ui.dialog.choice;

import android.app.Activity;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.storage.ResourceUtils;
import app.ui.MessageDialog;

import com.melnovia.bitcleaner.R;

import java.util.ArrayList;
import java.util.List;

public abstract class RadioChoiceDialog extends MessageDialog {
    public List<RadioButton> optionButtons = new ArrayList<RadioButton>();
    public List<String> options = new ArrayList<String>();
    /**
     * Index of the option checked at first. An index outside the list leaves nothing checked,
     * because getChildAt returns null for it.
     */
    public int checkedIndex;

    public RadioChoiceDialog(Activity activity, String title, List<String> options, int checkedIndex) {
        super(activity);
        this.title = title;
        positiveLabel = ResourceUtils.getString(R.string.cancel);
        this.options = options;
        this.checkedIndex = checkedIndex;
    }

    @Override
    public void onPrepare() {
        RadioGroup radioGroup = new RadioGroup(activity);
        radioGroup.setOrientation(LinearLayout.VERTICAL);
        for(String option : options) {
            RadioButton radioButton = new RadioButton(new ContextThemeWrapper(activity, R.style.Button_Radio), null, R.style.Button_Radio);
            radioButton.setTextColor(ResourceUtils.getColor(R.color.on_background));
            radioButton.setText(option);
            radioGroup.addView(radioButton);

            optionButtons.add(radioButton);
        }

        // Checked before the listener is attached, so the preselection neither closes the dialog
        // nor reports a choice.
        View radioButton = radioGroup.getChildAt(checkedIndex);
        if(radioButton instanceof RadioButton) {
            ((RadioButton)radioButton).setChecked(true);
        }

        // checkedId is a view id, so the chosen button is looked up in the window and its position
        // is found by identity in optionButtons. For example, picking the third option reports 2.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                dismiss();

                Window root = getWindow();
                View button = root.findViewById(checkedId);
                if(button instanceof RadioButton) {
                    RadioButton selected = (RadioButton)button;

                    int index = -1;
                    int i = 0;
                    for(RadioButton candidate : optionButtons) {
                        if(candidate == selected) {
                            index = i;
                            break;
                        }
                        ++i;
                    }

                    // index stays -1 if the button is not in optionButtons, and then nothing is
                    // reported, though the dialog is already dismissed.
                    if(index != -1) onOptionSelected(index);
                }
            }
        });
        customView = radioGroup;
    }

    public abstract void onOptionSelected(int option);
}
