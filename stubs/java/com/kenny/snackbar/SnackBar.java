// Stand-in for com.kenny.snackbar's SnackBar (UI library, not served here): hands the message on to
// the design support library's Snackbar at the bottom of the activity's content.
package com.kenny.snackbar;

import android.app.Activity;
import android.support.design.widget.Snackbar;

public class SnackBar {

    public static void show(Activity activity, String message) {
        Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }

    public static void show(Activity activity, int messageResId) {
        show(activity, activity.getString(messageResId));
    }
}
