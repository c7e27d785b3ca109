/*
 * Builds warning dialogs that tell the user which allergies were detected, and records the event
 * in analytics. Both methods compose the message from a lead-in string and the joined allergy
 * names, and make the dialog non-cancelable. The first returns the dialog unshown for the caller
 * to show. The second adds a prompt and quit and continue buttons, and shows the dialog itself.
 */
package com.ixdebex.main.helpers;

import android.content.Context;
import android.text.TextUtils;
import android.view.WindowManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.answers.ContentViewEvent;
import com.ixdebex.main.R;
import com.ixdebex.main.communication.Analytics;
import com.ixdebex.main.communication.Logger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class AllergyPopup {
    private Tracker mTracker;
    public SweetAlertDialog AllergyPopup(final Context activity,ArrayList<String> listOfAllergies){
        final SweetAlertDialog pDialog = new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE);
        pDialog.setTitleText(activity.getString(R.string.poket_allergy_detected));
        String full = activity.getString(R.string.poket_allergy_info_1);
        // Names are joined with a comma and a space, so ["A", "B"] appends "A, B". An empty list
        // leaves only the lead-in text.
        full+=TextUtils.join(", ", listOfAllergies);
        pDialog.setContentText(full);
        pDialog.setCancelable(false);
        pDialog.setConfirmText(activity.getString(R.string.dialog_ok));
        // The cast needs the application context to be the Analytics class. Any failure here,
        // including the cast, is swallowed, so the dialog is still returned.
        try{
            Analytics application = (Analytics) activity.getApplicationContext();
            mTracker = application.getDefaultTracker();
            mTracker.setScreenName(activity.getString(R.string.poket_allergy_header));
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(activity.getString(R.string.poket_allergy_header))
                    .setAction(full)
                    .build());
            new Logger(new ContentViewEvent(),"AllergyPopup", full);
        }catch (Exception ex){
        }

        return pDialog;
    }
    public SweetAlertDialog AllergyPopupWithExit(final Context activity,ArrayList<String> listOfAllergies){
        final SweetAlertDialog pDialog = new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE);
        pDialog.setTitleText(activity.getString(R.string.poket_allergy_detected));
        String full = activity.getString(R.string.poket_allergy_info_1);
        full+=TextUtils.join(", ", listOfAllergies);
        // The message becomes the lead-in, then the names, then ". ", then the prompt.
        full = full+". "+activity.getString(R.string.poket_wizard_decide);
        pDialog.setContentText(full);
        pDialog.setCancelable(false);
        pDialog.setConfirmText(activity.getString(R.string.dialog_ok));
        pDialog.setCancelText(activity.getString(R.string.poket_text_quit));
        pDialog.setConfirmText(activity.getString(R.string.poket_text_continue));
        // The click listener is an anonymous class, so it needs this final copy of the message to
        // send as the event action.
        final String finalFull = full;
        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // Continue dismisses the dialog before logging, so a failing analytics call cannot
                // leave it open.
                pDialog.dismiss();
                try{
                    Analytics application = (Analytics) activity.getApplicationContext();
                    mTracker = application.getDefaultTracker();
                    mTracker.setScreenName(activity.getString(R.string.poket_allergy_header));
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(activity.getString(R.string.poket_allergy_header))
                            .setAction(finalFull)
                            .build());
                }catch (Exception ex){
                }
            }
        });
        // Showing can throw BadTokenException, e.g. when the context's window is no longer valid.
        // The exception is ignored and the dialog is returned unshown.
        try {
            pDialog.show();
        } catch (WindowManager.BadTokenException e) {
        }
        return pDialog;
    }
}
