/*
 * Sends an invitation by login or e-mail and reports whether the server stored it. A tap on the
 * bottom bar checks the text and connectivity, takes e-mail mode from an "@", disables the button
 * and starts InviteUser. InviteUser builds its URL when it is created, shows a blocking progress
 * dialog, posts in the background and hands the parsed reply to apiResult on the main thread.
 * apiResult closes the dialog and enables the button again. It then shows either a success dialog
 * whose confirm finishes with RESULT_OK, or an error on the field. byMail is shared by the click,
 * the URL and the error text, so it is set before the task is made.
 */
package com.ixdebex.main.itemviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.answers.ContentViewEvent;
import com.ixdebex.main.R;
import com.ixdebex.main.communication.Logger;
import com.ixdebex.main.communication.Urls;
import com.ixdebex.main.http.CustomHttpClient;
import com.ixdebex.main.interfaces.ApiListener;
import com.ixdebex.main.session.SessionManager;
import com.ixdebex.main.xml.XMLParser;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Invites an existing user by login, or by e-mail when the text holds an "@". The server sends the
 * invitee an invitation; once accepted, both users are linked. Finishes with RESULT_OK when the
 * invitation was sent.
 */
public class UserInvitePanelView extends Activity implements ApiListener {
    EditText editLogin;
    LinearLayout btnInvite;
    SessionManager sm;
    SweetAlertDialog pDialog;
    /**
     * Set on each accepted tap before InviteUser is built, so the URL and a later error message
     * use the same mode.
     */
    Boolean byMail = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_invite_panel);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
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
        sm = new SessionManager(getApplicationContext());
        new Logger(new ContentViewEvent(), sm.getUserId(), "inviteUser");
        editLogin = (EditText) findViewById(R.id.invite_login);
        btnInvite = (LinearLayout) findViewById(R.id.layoutbottom);
        btnInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String login = editLogin.getText().toString().trim();
                // Length is measured after trimming: "  ab " becomes "ab", length 2, so the field
                // shows an error and nothing is sent. "a@bc" has length 4 and goes on.
                if (login.length() < 4) {
                    editLogin.setError(getString(R.string.poket_text_enter_valid_login));
                } else if (!isOnline()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.poket_adding_user_no_internet), Toast.LENGTH_SHORT).show();
                } else {
                    byMail = login.contains("@");
                    // Stays disabled until apiResult, so a second tap can't start another request
                    // while one is running.
                    btnInvite.setEnabled(false);
                    new InviteUser(login).execute();
                }
            }
        });
    }

    /**
     * True only when an active network exists and is connected or connecting. The server can still
     * be unreachable, and then the task returns "".
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null with no network, which the first test catches before
        // the second call.
        return cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    @Override
    public void dialogShow() {
        // A new dialog is made for each request, and apiResult dismisses the one made last. It is
        // not cancelable, so the user waits for the reply.
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.poket_text_please_wait));
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /** "1" when the invitation was stored; anything else means no such user. */
    @Override
    public void apiResult(String result) {
        // Called from onPostExecute, so it runs on the main thread and may touch the views.
        pDialog.dismiss();
        btnInvite.setEnabled(true);
        if ("1".equals(result)) {
            // Declared final so the confirm listener can dismiss it.
            final SweetAlertDialog done = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE);
            done.setTitleText(getString(R.string.social_invite_sent)).setContentText("");
            done.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    // The result is set before finish, so the calling screen sees RESULT_OK.
                    setResult(RESULT_OK);
                    finish();
                    done.dismiss();
                }
            });
            done.show();
        } else {
            // Any reply but "1" ends here, including the "" a network or parse failure gives.
            // byMail picks the e-mail or the login wording.
            editLogin.setError(getString(byMail ? R.string.poket_caregiver_problem_no_user_in_db : R.string.fragment_login_no_user_in_db));
        }
    }

    /** Posts AddUserByLogin or AddUserByEMail and returns the last <int> of the reply, or "" on failure. */
    private class InviteUser extends AsyncTask<Void, Void, String> {
        String getUrl;

        InviteUser(String login) {
            Urls url = new Urls();
            getUrl = sm.getApi() + (byMail ? url.AddUserByMail + "userId=" + sm.getUserId() + "&email=" + Uri.encode(login)
                    : url.AddUserByLogin + "userId=" + sm.getUserId() + "&login=" + Uri.encode(login)) + "&deviceId=" + sm.getDevId();
        }

        @Override
        protected void onPreExecute() {
            dialogShow();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Starts as "" so a failure, a non-XML reply or a reply without <int> all reach
            // apiResult as "".
            String result = "";
            try {
                XMLParser parser = new XMLParser();
                // getDomElement returns null when the body is not XML, which the test below
                // handles.
                Document doc = parser.getDomElement(CustomHttpClient.executeHttpJsonPost(getUrl, null));
                if (doc != null) {
                    NodeList ints = doc.getElementsByTagName("int");
                    // Each pass overwrites result, so the last <int> wins:
                    // <int>0</int><int>1</int> gives "1".
                    for (int i = 0; i < ints.getLength(); i++) {
                        result = ints.item(i).getTextContent();
                    }
                }
            } catch (Exception e) {
                // The exception is swallowed, and result keeps the value it had when the exception
                // was thrown.
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            apiResult(result);
        }
    }
}
