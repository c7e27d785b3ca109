/*
 * Package-private contract for finding the action bar view and home button and showcasing an
 * action item.
 */
package com.ixdebex.main.showcase.showcaseview.targets;

import android.view.View;
import android.view.ViewParent;

interface Reflector {
    enum ActionBarType { STANDARD, APP_COMPAT, ACTIONBAR_SHERLOCK };

    public ViewParent getActionBarView();
    public void showcaseActionItem(int itemId);
    public View getHomeButton();
}
