/*
 * Implemented by prefs that run an action with an activity, as PrefRegistry.dispatchAction calls
 * it, and that report whether they changed.
 */
package app.prefs.item;

import app.base.BaseActivity;

public interface PrefAction {

    public void onAction(BaseActivity activity);

    boolean isChanged();
}
