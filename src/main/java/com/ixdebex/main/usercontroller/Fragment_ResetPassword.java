/*
 * Lets a user request a password reset by e-mail from a page of LoginViewPager. A tap on the
 * bottom bar checks connectivity and the address, picks the server base by device language, logs
 * the event and starts a ResetPassword request with this fragment as its ApiListener. dialogShow
 * builds the progress dialog that apiResult later turns into a success or error alert, so
 * apiResult needs dialogShow to have run first. On success the form is cleared and the confirm
 * button returns the pager to the login page.
 */
package com.ixdebex.main.usercontroller;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.answers.CustomEvent;
import com.ixdebex.main.R;
import com.ixdebex.main.communication.Logger;
import com.ixdebex.main.communication.Urls;
import com.ixdebex.main.http.ResetPassword;
import com.ixdebex.main.interfaces.ApiListener;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.Locale;

public class Fragment_ResetPassword extends Fragment implements ApiListener {

    MaterialEditText mail;
    TextView move_signup;
    LinearLayout layoutbottom;
    /**
     * Progress dialog created in dialogShow and reused by apiResult, which changes its type in
     * place instead of opening a new dialog.
     */
    SweetAlertDialog pDialog;
    /**
     * Server base chosen per request: urls.MainPL when the device language is "pl" in any case,
     * otherwise urls.Main.
     */
    String MainUrl;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.final_activity_pass_reset, container,
                false);

        mail = (MaterialEditText) rootView.findViewById(R.id.log_in_mail);
        layoutbottom = (LinearLayout) rootView.findViewById(R.id.layoutbottom);
        layoutbottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline taps only show a toast; no validation or request happens.
                if (isOnline()) {
                    // An address is rejected when shorter than 3 characters or when the trimmed
                    // text does not match Android's EMAIL_ADDRESS pattern; for example "ab" fails
                    // on length and "a b@c" fails on the pattern.
                    if (mail.getText().length() == 0
                            || mail.getText().length() < 3
                            || isValidEmail(mail.getText().toString().trim())
                            == false) {
                        // The error is shown on the field, which then gets focus and a forced
                        // keyboard so the user can correct it at once.
                        mail.setError(getActivity().getString(R.string.poket_text_enter_valid_email));
                        mail.requestFocus();
                        showKeyboard();
                    } else {

                        Urls urls = new Urls();
                        MainUrl = Locale.getDefault().getLanguage();
                        if (Locale.getDefault().getLanguage().equalsIgnoreCase("pl")) {
                            MainUrl = urls.MainPL;

                        } else {
                            MainUrl = urls.Main;
                        }


                        // The event is logged with the untrimmed text, while the request below
                        // receives the trimmed address.
                        new Logger(new CustomEvent("ResetPassword"), mail.getText().toString(), "reset");
                        new ResetPassword(mail.getText().toString().trim(), MainUrl, Fragment_ResetPassword.this).execute();

                    }
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), getActivity().getResources().
                            getString(R.string.poket_text_no_internet), Toast.LENGTH_SHORT).show();
                }


            }
        });

        return rootView;
    }

    /**
     * Forces the soft keyboard open with toggleSoftInput; if no InputMethodManager is returned,
     * nothing happens.
     */
    public void showKeyboard() {

        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * True only when an active network exists and is connected or connecting; with no active
     * network the null check stops before the second call.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Null or empty input fails first, so the pattern matcher only ever sees non-empty text.
     */
    public final static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target)
                && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    public void apiResult(String result) {

        // The spinner is stopped and filled to 100 before the alert type changes, whatever the
        // result.
        pDialog.getProgressHelper().setProgress(100);
        pDialog.getProgressHelper().stopSpinning();
        pDialog.setConfirmText("OK");

        // A reply of "1" means the reset was sent and "0" means no user has this address; any
        // other text, and null, gives the generic error alert.
        if (result != null) {
            if (result.equals("1")) {

                pDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                pDialog.setTitleText(getActivity().getString(R.string.poket_text_pass_resset_success));
                // Clearing the field means a further tap fails validation until an address is
                // typed again.
                mail.setText("");
                // Confirming casts the host activity to LoginViewPager to switch back to the login
                // page, so this fragment must be hosted by that activity.
                pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        ((LoginViewPager)getActivity()).backToLogin();
                        pDialog.dismiss();
                    }
                });
            }
            else if(result.equals("0")){
                pDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                pDialog.setContentText(getActivity().getString(R.string.poket_caregiver_problem_no_user_in_db));
                pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        pDialog.dismiss();
                    }
                });
            }
            else {
                pDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                pDialog.setContentText(getActivity().getString(R.string.poket_text_error));
                pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        pDialog.dismiss();
                    }
                });
            }


        }
        else {

            pDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
            pDialog.setContentText(getActivity().getString(R.string.poket_text_error));
            pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    pDialog.dismiss();
                }
            });


        }

    }

    @Override
    public void dialogShow() {

        // The dialog cannot be cancelled by the user; only the confirm listeners that apiResult
        // sets dismiss it.
        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getActivity().getString(R.string.poket_text_password_reset_dialog));

        pDialog.setCancelable(false);
        pDialog.setConfirmText(getActivity().getString(R.string.poket_text_please_wait));
        pDialog.show();

    }
}
