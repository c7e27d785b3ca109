// Stand-in for blunderer materialdesignlibrary's ActionBarDefaultHandler: the activity keeps its
// theme's own action bar.
package com.blunderer.materialdesignlibrary.handlers;

import android.content.Context;

public class ActionBarDefaultHandler extends ActionBarHandler {
    public ActionBarDefaultHandler(Context context) {
    }
}
