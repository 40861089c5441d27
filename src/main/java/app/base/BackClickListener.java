/*
 * Forwards each click on the view it is set on to its owner activity's onBackClicked.
 */
package app.base;

import android.view.View;

public class BackClickListener implements View.OnClickListener {
    public final BaseActivity owner;

    public BackClickListener(BaseActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.onBackClicked();
    }
}
