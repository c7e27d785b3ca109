/*
 * Registers a new user under the session user from a name, a login and a password. The submit
 * button locks the form, checks minimum lengths and connectivity, and then starts
 * RegisterWardWithDependent, which reports back through dialogShow and apiResult. Known error
 * codes unlock the form and put an error on a field. Any other reply refreshes the active users,
 * sets the session user's role to 2 in the session and the database on a worker thread, and closes
 * the screen. The inputs and the button are locked and unlocked together, so the form stays locked
 * while a request is pending.
 */
package com.ixdebex.main.itemviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.answers.ContentViewEvent;
import com.ixdebex.main.R;
import com.ixdebex.main.communication.Logger;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.http.GetActiveUsersForUser;
import com.ixdebex.main.http.RegisterWardWithDependent;
import com.ixdebex.main.interfaces.ApiListener;
import com.ixdebex.main.session.SessionManager;

import java.util.concurrent.ExecutionException;

public class UserAddingPanelView extends Activity implements  ApiListener {
    EditText editMail,editName,editPassword;
    AlarmDBHelper dbHelper;
    LinearLayout btnSignIn;
    /**
     * The device ANDROID_ID, which is sent with the registration request.
     */
    String uid;
    SessionManager sm;
    /**
     * Shared by dialogShow, the offline warning and apiResult, which dismisses whichever dialog
     * this field refers to last.
     */
    SweetAlertDialog pDialog;
    Toolbar toolbar;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_ward_fragment);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.poket_text_add_caretaker_title));
		Drawable upArrow = getResources().getDrawable(R.drawable.left_arrow);
		upArrow.setColorFilter(getResources().getColor(R.color.poket_text_white), PorterDuff.Mode.SRC_ATOP);
		toolbar.setNavigationIcon(upArrow);
       toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        editName = (EditText) findViewById(R.id.sign_in_name);
        editMail = (EditText) findViewById(R.id.sign_in_mail);
        editPassword = (EditText) findViewById(R.id.sign_in_pass);
        uid =  Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        sm = new SessionManager(getApplicationContext());
        dbHelper = new AlarmDBHelper(getApplicationContext());
        btnSignIn = (LinearLayout) findViewById(R.id.layoutbottom);
        Logger log = new Logger(new ContentViewEvent(),sm.getUserId(),"addUser");

        editMail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Setting the stripped text fires afterTextChanged again, but by then the text equals
            // its stripped form, so the loop stops. The cursor is moved to the end because setText
            // resets it; for example, "a b" becomes "ab" with the cursor at 2.
            @Override
            public void afterTextChanged(Editable s) {
                // Spaces are not allowed in the login
                String result =  s.toString().replaceAll( " ", "" );
                if (!s.toString().equals(result))
                {
                    editMail.setText(result);
                    editMail.setSelection(result.length());
                }
            }
        });

        // When the database allows no more users, the whole form stays locked for the life of the
        // screen.
        if(!dbHelper.canAddUser())
        {
            btnSignIn.setEnabled(false);
            editName.setEnabled(false);
            editMail.setEnabled(false);
            editPassword.setEnabled(false);
            Toast.makeText(getApplicationContext(),getString(R.string.poket_text_max_users_exceeded), Toast.LENGTH_LONG).show();
        }

        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Everything is locked before validation, and each failing branch below unlocks it
                // again, so a rejected field never leaves the form stuck.
                btnSignIn.setEnabled(false);
                editName.setEnabled(false);
                editMail.setEnabled(false);
                editPassword.setEnabled(false);

                // The minimums are 3 characters for the name, 6 for the password and 4 for the
                // login. They are checked in that order and only the first failure is shown: a
                // 2-letter name with a 3-letter password shows only the name error.
                if (editName.getText().length()!=0 &&  editName.getText().length()>=3 )
                {
                    if (editPassword.getText().length()!=0 && editPassword.getText().length()>=6)
                    {
                        if(editMail.getText().length()!=0 && editMail.getText().length()>=4)
                        {
                            if (isOnline())
                            {

                                // The login, password and name are trimmed. The mail address is
                                // built from the untrimmed login with a fixed domain appended, and
                                // this activity receives the reply.
                                new RegisterWardWithDependent(getApplicationContext(),sm.getUserId(),editMail.getText().toString().trim(),editPassword.getText().toString().trim(),editName.getText().toString().trim(),editMail.getText().toString()+"@drpkt.com",uid,UserAddingPanelView.this).execute();


                                btnSignIn.setEnabled(false);
                                editName.setEnabled(false);
                                editPassword.setEnabled(false);
                                editMail.setEnabled(false);
                            }
                            else
                            {
                                try {
                                    // The warning dialog is built on the application context; if
                                    // creating or showing it throws, a toast with the same text
                                    // appears instead.
                                    pDialog = new SweetAlertDialog(getApplication(), SweetAlertDialog.WARNING_TYPE);
                                    pDialog.setTitleText(getApplicationContext().getResources().getString(R.string.poket_adding_user_no_internet));
                                    pDialog.setCancelable(true);
                                    pDialog.show();
                                }
                                catch (Exception e)
                                {
                                    Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.poket_adding_user_no_internet), Toast.LENGTH_SHORT).show();
                                }
                                // Offline there is no request pending, so the form is unlocked at
                                // once.
                                btnSignIn.setEnabled(true);
                                editName.setEnabled(true);
                                editPassword.setEnabled(true);
                                editMail.setEnabled(true);

                            }
                        }
                        else
                        {
                            editMail.setError(getString(R.string.poket_text_proper_login_only));
                            editName.setEnabled(true);
                            editMail.setEnabled(true);
                            editPassword.setEnabled(true);
                            editMail.clearFocus();
                            btnSignIn.setEnabled(true);

                        }
                    }
                    else
                    {
                        editPassword.setError(getString(R.string.poket_text_proper_password));
                       editName.setEnabled(true);
                        editMail.setEnabled(true);
                        editPassword.setEnabled(true);
                        editPassword.clearFocus();
                        btnSignIn.setEnabled(true);

                    }
                }
                else
                {
                    editName.setError(getString(R.string.poket_text_proper_login));
                    editName.setEnabled(true);
                    editName.clearFocus();
                    editMail.setEnabled(true);
                    editPassword.setEnabled(true);
                    btnSignIn.setEnabled(true);

                }

            }
        });
    }



    /**
     * Returns true only when an active network exists and is connected or connecting.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

               /**
                * "0" puts the login-exists error on the name field, "-4" marks the login as too
                * short, "-3" marks the password as too short, and "-1" puts the login-exists error
                * on the login field. Each of these unlocks the form, and any other non-null reply
                * counts as success.
                */
               @Override
    public void apiResult(String response) {

            if(response!=null) {

                if ((response.equalsIgnoreCase("0"))) {
                    editName.setEnabled(true);
                    editPassword.setEnabled(true);
                    editName.setError(getString(R.string.poket_text_login_exist));
                    editName.clearFocus();
                    btnSignIn.setEnabled(true);
                    editMail.setEnabled(true);
                }
                else if ((response.equalsIgnoreCase("-4"))) {
                    editName.setEnabled(true);
                    editPassword.setEnabled(true);
                    editMail.setError(getString(R.string.poket_text_login_too_short));
                    editMail.clearFocus();
                    btnSignIn.setEnabled(true);
                    editMail.setEnabled(true);
                }
                else if ((response.equalsIgnoreCase("-3"))) {
                    editName.setEnabled(true);
                    editPassword.setEnabled(true);
                    editMail.setEnabled(true);
                    editPassword.setError(getString(R.string.poket_text_password_too_short));
                    editPassword.clearFocus();
                    btnSignIn.setEnabled(true);
                }
                else if ((response.equalsIgnoreCase("-1"))) {
                    editName.setEnabled(true);
                    editPassword.setEnabled(true);
                    editMail.setError(getString(R.string.poket_text_login_exist));
                    editMail.clearFocus();
                    editMail.setEnabled(true);
                    btnSignIn.setEnabled(true);
                }
                else
                {
                    // The refresh starts here on the main thread, and the wait for it runs on a
                    // new thread, so get() never blocks the UI.
                    final AsyncTask<?, ?, ?> refresh = new GetActiveUsersForUser(getApplicationContext(),false).execute();
                    new Thread(new Runnable() {
                        public void run() {
                    boolean refreshed = false;
                    try {
                        // get() makes this background thread wait until the user list refresh
                        // finishes, before the role is set to 2.
                        refresh.get();
                        // The role is written to the session first and then to the database row of
                        // the session user.
                        sm.setNewUserRole(2);
                        dbHelper.updateUserRole("2",(sm.getUserId()));
                        refreshed = true;

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                    finally
                    {
                        // Runs even if the wait was interrupted or failed. The screen closes after
                        // 600 ms, with RESULT_OK only when the role was updated.
                        final boolean done = refreshed;
                        // setResult and finish are posted to the main looper so that they run on
                        // the UI thread rather than the worker.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if (done) {
                                    setResult(RESULT_OK);
                                }
                                finish();
                            }
                        }, 600);

                    }
                        }
                    }).start();
                }
            }
            else
            {
                // No reply: the request failed, so the inputs are unlocked for another try.
                editName.setEnabled(true);
                editPassword.setEnabled(true);
                editMail.setEnabled(true);
                btnSignIn.setEnabled(true);
                Toast.makeText(getApplicationContext(), getString(R.string.fragment_login_server_error), Toast.LENGTH_LONG).show();
            }
            // This runs for every reply and expects pDialog to be set already, as dialogShow does,
            // so that the progress dialog closes.
            pDialog.dismiss();
        }

    @Override
    public void onBackPressed() {
        // This local dialog hides the pDialog field, so the dismiss in apiResult never touches the
        // exit prompt.
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
        pDialog.setTitleText(getString(R.string.poket_wizard_exit_title));
        pDialog.setContentText(getString(R.string.poket_wizard_exit_content));
        pDialog.setCancelable(false);
        pDialog.setCancelText(getString(R.string.poket_text_calnce));
        pDialog.setConfirmText(getString(R.string.poket_text_yes));
        pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                pDialog.dismiss();
            }
        });

        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // Confirming the exit reports RESULT_OK even when no user was added.
                setResult(RESULT_OK);
                finish();
            }
        });
        pDialog.show();
    }

    @Override
    public void dialogShow() {
        // Kept in the pDialog field so apiResult can dismiss it. It is not cancelable, so the user
        // cannot close it and it stays up until it is dismissed.
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.poket_text_please_wait));
        pDialog.setCancelable(false);
        pDialog.show();
    }
}
