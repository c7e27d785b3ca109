/*
 * Registers a new account from the sign-up page of LoginViewPager and then logs the new user in. A
 * tap on the bottom bar locks the form and validates the name, password, e-mail and confirmation,
 * in that order. If all pass, it waits 600 ms on a Timer thread and then runs RegisterUser with
 * the chosen role and the device's ANDROID_ID. registerResult turns server codes into field
 * errors, or on any other non-null reply starts LogInUser, whose answer is handled in apiResult.
 * showDialog creates the progress dialog that both result callbacks dismiss, and the failure paths
 * unlock the form for another try.
 */
package com.ixdebex.main.usercontroller;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.answers.CustomEvent;
import com.ixdebex.main.R;
import com.ixdebex.main.adapters.UserRoleAdapter;
import com.ixdebex.main.communication.Logger;
import com.ixdebex.main.communication.Urls;
import com.ixdebex.main.drawer.DrawerActivity;
import com.ixdebex.main.http.LogInUser;
import com.ixdebex.main.http.RegisterUser;
import com.ixdebex.main.interfaces.ApiListener;
import com.ixdebex.main.interfaces.RegisterListener;
import com.rey.material.widget.Spinner;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

public class Fragment_SignIn extends Fragment implements ApiListener, RegisterListener {

    EditText editName, editMail, editPassword, passConfirm;
    LinearLayout layoutbottom;
    Spinner type_user;
    /**
     * Device ANDROID_ID, read in onCreateView, added to log events and passed to both RegisterUser
     * and LogInUser.
     */
    String uid;
    Boolean first = true;
    /**
     * Role sent to RegisterUser: the spinner position plus one, so 1 for the first entry (patient)
     * and 2 for the second (caregiver); it starts at 1 to match the first entry before any
     * selection.
     */
    Integer role_id = 1;
    String MainUrl;
    /**
     * Progress dialog created only in showDialog; apiResult and registerResult dismiss it, so
     * showDialog must run before either of them.
     */
    SweetAlertDialog pDialog;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.final_activity_signin, container,
                false);

        editName = (EditText) rootView.findViewById(R.id.sign_in_name);
        editMail = (EditText) rootView.findViewById(R.id.sign_in_mail);

        editPassword = (EditText) rootView.findViewById(R.id.sign_in_pass);
        passConfirm = (EditText) rootView.findViewById(R.id.sign_in_pass_second);

        type_user = (Spinner) rootView.findViewById(R.id.type_user_spinner);

        // A NullPointerException while reading the account e-mail is swallowed, and the field is
        // simply left empty.
        try {
            String email = userEmail();
            editMail.setText(email);
        } catch (NullPointerException e) {

        }


        // The list order fixes the role numbers: index 0 is patient and index 1 is caregiver.
        ArrayList<String> lista = new ArrayList<>();
        lista.add(getActivity().getString(R.string.poket_text_role_patient));
        lista.add(getActivity().getString(R.string.poket_text_role_caregiver));

        UserRoleAdapter userRoleAdapter = new UserRoleAdapter(getActivity(),lista);
        type_user.setAdapter(userRoleAdapter);

        type_user.setOnItemClickListener(new Spinner.OnItemClickListener() {
            @Override
            public boolean onItemClick(Spinner spinner, View view, int i, long l) {

                role_id = i + 1;
                new Logger(new CustomEvent("SignIn"), "signup " + uid, "type_user " + role_id);
                return true;
            }
        });

        uid = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

        layoutbottom = (LinearLayout) rootView.findViewById(R.id.layoutbottom);
        layoutbottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All four fields are locked at the start of every tap; each validation failure
                // below unlocks them again and focuses the field in error.
                editName.setEnabled(false);
                editMail.setEnabled(false);
                passConfirm.setEnabled(false);
                editPassword.setEnabled(false);

                // Checks run in the order name, password, e-mail, confirmation, and only the first
                // failure is shown; a 3-letter name such as "abc" fails here before the password
                // is looked at.
                if (editName.getText().length() == 0
                        || editName.getText().length() < 4) {
                    editName.setError(getActivity().getString(R.string.poket_text_enter_valid_login));
                    new Logger(new CustomEvent("SignIn"), "signup " + uid, "editName error");
                    editName.setEnabled(true);
                    editName.requestFocus();
                    passConfirm.setEnabled(true);
                    editMail.setEnabled(true);
                    editPassword.setEnabled(true);
                    showKeyboard();

                } else if (editPassword.getText().length() == 0
                        || editPassword.getText().length() < 6) {
                    editPassword.setError(getActivity().getString(R.string.poket_text_enter_valid_password));
                    new Logger(new CustomEvent("SignIn"), "signup " + uid, "editPassword error");
                    editName.setEnabled(true);
                    editMail.setEnabled(true);
                    passConfirm.setEnabled(true);
                    editPassword.setEnabled(true);
                    editPassword.requestFocus();
                    showKeyboard();

                } else if (editMail.getText().length() == 0
                        || editMail.getText().length() < 3
                        || isValidEmail(editMail.getText().toString().trim())
                        == false) {
                    editMail.setError(getActivity().getResources().getString(
                            R.string.poket_text_enter_valid_email));
                    new Logger(new CustomEvent("SignIn"), "signup " + uid, "editMail error");
                    editName.setEnabled(true);
                    editMail.setEnabled(true);
                    editPassword.setEnabled(true);
                    passConfirm.setEnabled(true);
                    editMail.requestFocus();
                    showKeyboard();

                } else if (passConfirm.getText().length() == 0
                        || passConfirm.getText().length() < 3
                        || passConfirm.getText().toString().equals(
                        editPassword.getText().toString()) == false) {


                    passConfirm.setError(getActivity().getString(R.string.poket_text_diffirent_password));
                    new Logger(new CustomEvent("SignIn"), "signup " + uid, "passConfirm error");
                    editName.setEnabled(true);
                    editMail.setEnabled(true);
                    editPassword.setEnabled(true);
                    passConfirm.setEnabled(true);
                    passConfirm.requestFocus();
                    showKeyboard();


                } else {

                    Toast.makeText(getActivity().getApplicationContext(),
                            getActivity().getString(R.string.poket_text_please_wait),
                            Toast.LENGTH_SHORT).show();

                    // Disabling the bar stops a second tap from scheduling another registration
                    // while this one is pending.
                    layoutbottom.requestFocus();
                    layoutbottom.setEnabled(false);

                    // Each valid tap gets its own Timer, which is cancelled in finally after a
                    // single run.
                    final Timer timer = new Timer();

                    // Registration runs after a short delay on the timer thread
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            // Looper.prepare gives the timer thread a message queue; it may be
                            // called only once per thread, and that holds because the Timer is
                            // never reused.
                            Looper.prepare();

                            try {

                                new Logger(new CustomEvent("SignIn"), "signup " + uid, "RegisterUser valid");

                                Urls urls = new Urls();
                                // Same language rule as in the reset page: "pl" in any case
                                // selects urls.MainPL, anything else selects urls.Main.
                                String type = Locale.getDefault().getLanguage();
                                if (type.equalsIgnoreCase("pl")) {
                                    MainUrl = urls.MainPL;

                                } else {
                                    MainUrl = urls.Main;
                                }


                                // get() makes the timer thread wait for RegisterUser to finish,
                                // and an interruption or failure is only printed. The name and
                                // password are trimmed; the e-mail is sent as typed, but the text
                                // watcher below has already removed all spaces from it.
                                new RegisterUser(getActivity(), role_id,
                                        editName.getText().toString().trim(),
                                        editPassword.getText().toString().trim(),
                                        editMail.getText().toString(), uid,
                                        Fragment_SignIn.this, MainUrl).execute().get();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            } finally {
                                timer.cancel();
                            }
                        }
                    };

                    // The task runs once, 600 ms after scheduling.
                    timer.schedule(timerTask, 600);


                    // The fields stay locked while registration is pending; the result callbacks
                    // unlock them on failure.
                    editName.setEnabled(false);
                    editPassword.setEnabled(false);
                    editMail.setEnabled(false);
                    passConfirm.setEnabled(false);


                }
            }
        });

        editMail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String result = s.toString().replaceAll(" ", "");
                if (!s.toString().equals(result)) {
                    editMail.setText(result);
                    editMail.setSelection(result.length());
                }
            }
        });

        return rootView;
    }


    /**
     * Takes the name of the first account of any type on the device and keeps it only if it
     * contains "@"; otherwise, and when there are no accounts, it returns an empty string.
     */
    public String userEmail() {

        String namereal = "";

        Account[] accounts =
                AccountManager.get(getActivity().getApplicationContext()).getAccountsByType(null);
        if (accounts != null && accounts.length != 0)
            namereal = accounts[0].name;

        if (namereal != null) {
            if (namereal.contains("@")) {

            } else {
                namereal = "";
            }
        }
        return namereal;
    }


    /**
     * Forces the soft keyboard open; does nothing if no InputMethodManager is returned.
     */
    public void showKeyboard() {

        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public final static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target)
                && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * True only when an active network exists and is connected or connecting.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Handles the login reply. "1" opens DrawerActivity and closes this activity, and "2" marks
     * the name field and unlocks the form. Every reply, null included, ends with the progress
     * dialog dismissed.
     */
    @Override
    public void apiResult(String result) {
        if (result != null) {
            if (result.equals("1")) {
                layoutbottom.setEnabled(false);
                Intent k = new Intent(getActivity(), DrawerActivity.class);
                // The flags and the finish() below close the login activity, so Back from the
                // drawer does not return to it.
                k.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                k.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(k);
                getActivity().finish();
            }

            else if(result.equals("2")){
                editName.setError(getActivity().getResources().getString(R.string.poket_text_error));

                editName.setEnabled(true);
                editMail.setEnabled(true);
                editPassword.setEnabled(true);
                passConfirm.setEnabled(true);
                layoutbottom.setEnabled(true);
            }
        }


        pDialog.dismiss();

    }

    /**
     * Left empty because this fragment builds its dialog in showDialog.
     */
    @Override
    public void dialogShow() {

    }

    /**
     * Codes "0" and "-1" show the login-exists message, "-4" shows login too short and "-3" shows
     * password too short; each dismisses the dialog and unlocks the form. Any other non-null reply
     * counts as success and logs in with the same name and password.
     */
    @Override
    public void registerResult(String result) {

        if (result != null) {
            if (result.equalsIgnoreCase("0")) {

                editName.setEnabled(true);
                editPassword.setEnabled(true);
                editName.setError(getActivity().getResources().getString(R.string.poket_text_login_exist));
                editName.clearFocus();
                pDialog.dismiss();
                showKeyboard();
                layoutbottom.setEnabled(true);
                editMail.setEnabled(true);

            } else if (result.equalsIgnoreCase("-4")) {
                editName.setEnabled(true);
                editPassword.setEnabled(true);
                editName.setError(getActivity().getResources().getString(R.string.poket_text_login_too_short));
                editName.clearFocus();
                pDialog.dismiss();
                editMail.setEnabled(true);
                layoutbottom.setEnabled(true);
                showKeyboard();
            } else if (result.equalsIgnoreCase("-3")) {
                editName.setEnabled(true);
                editPassword.setEnabled(true);
                editMail.setEnabled(true);
                passConfirm.setEnabled(true);
                editPassword.setError(getActivity().getResources().getString(R.string.poket_text_password_too_short));
                editPassword.clearFocus();
                pDialog.dismiss();
                layoutbottom.setEnabled(true);
                showKeyboard();

            } else if (result.equalsIgnoreCase("-1")) {
                editName.setEnabled(true);
                editPassword.setEnabled(true);
                editName.setError(getActivity().getResources().getString(R.string.poket_text_login_exist));
                editMail.clearFocus();
                editMail.setEnabled(true);
                layoutbottom.setEnabled(true);
                pDialog.dismiss();
                showKeyboard();
            } else {


                Urls urls = new Urls();
                MainUrl = Locale.getDefault().getLanguage();

                if (Locale.getDefault().getLanguage().equalsIgnoreCase("pl")) {
                    MainUrl = urls.MainPL;

                } else {
                    MainUrl = urls.Main;
                }


                // The trimmed name and password from the form are reused, and the login reply
                // comes back through apiResult.
                new LogInUser(getActivity(), editName.getText().toString().trim(),
                        editPassword.getText().toString().trim(),
                        uid, Fragment_SignIn.this, true, MainUrl).execute();
            }
        } else {

            // A null reply is shown as a connection problem in a separate, cancelable dialog, and
            // the form is unlocked for another try.
            SweetAlertDialog erroDialog
                    = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
            erroDialog.setTitleText(getActivity().getString(R.string.poket_text_api_connection_problem));
            erroDialog.setContentText(getActivity().getString(R.string.poket_text_android_no_internet));
            erroDialog.setCancelable(true);
            erroDialog.show();

            pDialog.dismiss();
            editName.setEnabled(true);
            editPassword.setEnabled(true);
            editMail.setEnabled(true);
            passConfirm.setEnabled(true);
            layoutbottom.setEnabled(true);

        }


    }

    @Override
    public void showDialog() {
        {
            // Built not cancelable, so it stays until one of the result callbacks dismisses it.
            pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setTitleText(getActivity().getString(R.string.poket_view_pager_logging_in));

            pDialog.setCancelable(false);

            pDialog.show();
        }

    }
}
