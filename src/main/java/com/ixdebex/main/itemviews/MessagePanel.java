/*
 * An activity that composes a message to a local contact or to support. onCreate reads the extras
 * CONTACT_SUPPORT, ADD_USER_TYPE and SUBJECT. It then fills the recipient spinner from one of
 * three sources and keeps the chosen recipient id in UserIdselected. The send menu item checks the
 * input, builds a PushModel, and sends it with SendReport or SendMessage when online. For
 * non-support messages it also stores the message in the local database. The menu listener is
 * attached before dbHelper and sm are assigned, but it runs only on a tap after onCreate has
 * finished, so both are set by then.
 */
package com.ixdebex.main.itemviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.answers.ContentViewEvent;
import com.ixdebex.main.R;
import com.ixdebex.main.adapters.LocalUsersAdapterForMessages;
import com.ixdebex.main.communication.Logger;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.http.SendMessage;
import com.ixdebex.main.http.SendReport;
import com.ixdebex.main.models.LocalUserModel;
import com.ixdebex.main.models.PushModel;
import com.ixdebex.main.session.SessionManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rey.material.widget.Spinner;

import java.util.ArrayList;

public class MessagePanel extends Activity {
    AlarmDBHelper dbHelper;
    SessionManager sm;
    Spinner userSpin;
    ArrayList<LocalUserModel> localUserModels = new ArrayList<LocalUserModel>();
    /**
     * A one-element final array lets the anonymous listeners write the selected recipient id. null
     * means no recipient, and 1 is the id given to both support entries.
     */
    final Integer[] UserIdselected = new Integer[1];
    LocalUsersAdapterForMessages localUsersAdapter;
    private GoogleApiClient client;
    private Boolean contact_us = false;
    /**
     * Set from ADD_USER_TYPE. 0 means no single recipient was requested.
     */
    private int forUser = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_panel);

        // init the toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.poket_text_send_message));
        toolbar.inflateMenu(R.menu.messagesmenu);

        Drawable upArrow = getResources().getDrawable(R.drawable.left_arrow);
        upArrow.setColorFilter(getResources().getColor(R.color.poket_text_white), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(upArrow);

        Bundle extras = getIntent().getExtras();
        MaterialEditText text = (MaterialEditText) findViewById(R.id.message_input_title);
        if (extras != null) {
            if (extras.containsKey("CONTACT_SUPPORT")) {
                // The extras are read before the spinner is filled, because contact_us and forUser
                // decide which list it shows.
                contact_us = getIntent().getExtras().getBoolean("CONTACT_SUPPORT");
            }

            if (extras.containsKey("ADD_USER_TYPE")) {
                forUser = getIntent().getExtras().getInt("ADD_USER_TYPE");
            }
            if (extras.containsKey("SUBJECT")) {
                ((MaterialEditText) findViewById(R.id.message_input_title)).setText(getIntent().getExtras().getString("SUBJECT"));

            }
        }

        //set listener for the send message menu item click
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_send:

                        // send the message (and save it inside DB)
                        String title = ((MaterialEditText) findViewById(R.id.message_input_title)).getText().toString();
                        String msg = ((MaterialEditText) findViewById(R.id.message_input_content)).getText().toString();
                        Boolean can = true;

                        String user_name = null;

                        // Outside support mode, a recipient id of 1 is rejected with a toast, and
                        // a missing recipient blocks sending without any message. In support mode
                        // the recipient is not checked.
                        if (!contact_us) {
                            if (UserIdselected[0] != null) {
                                if (UserIdselected[0] == 1) {
                                    Toast.makeText(getApplicationContext(), R.string.poket_select_user, Toast.LENGTH_SHORT).show();
                                    userSpin.requestFocus();
                                    can = false;
                                }
                            } else {
                                can = false;
                            }
                        }


                        if (title != null) {
                            // The check rejects fewer than 2 characters, so "a" fails and "ab"
                            // passes. The length == 0 test is already covered by it. The content
                            // field follows the same rule.
                            if (title.length() == 0 || title.length() < 2) {
                                ((MaterialEditText) findViewById(R.id.message_input_title)).setError(getString(R.string.poket_message_input_tite));
                                can = false;
                            }
                        } else {
                            can = false;
                        }
                        if (msg != null) {
                            if (msg.length() == 0 || msg.length() < 2) {
                                ((MaterialEditText) findViewById(R.id.message_input_content)).setError(getString(R.string.poket_message_input_content));
                                can = false;
                            }
                        } else {
                            can = false;
                        }
                        if (can) {
                            // create a push object and save in the DB
                            LocalUserModel lum = new LocalUserModel();
                            // The selected id is looked up to name the message. A non-empty name
                            // gives "Name Surname", an empty name gives the email, and a null name
                            // leaves user_name null.
                            lum = dbHelper.getSingleUserDetails(String.valueOf(UserIdselected[0]));
                            if (lum.getName() != null) {
                                if (!lum.getName().equalsIgnoreCase(""))
                                    user_name = lum.getName() + " " + lum.getSurname();
                                else
                                    user_name = lum.getEmail();
                            }
                            PushModel pm = new PushModel();
                            pm.setTITLE(user_name);
                            // The stored text is the localized prefix followed by title, ". " and
                            // msg. For example, title "Hi" and msg "there" give the prefix then
                            // "Hi. there".
                            pm.setMESSAGE(getString(R.string.poket_message_panel_title) + title + ". " + msg);
                            // This sender value is replaced by the recipient id at the step before
                            // saving, so the stored row holds the recipient's id.
                            pm.setSENDER_USER_ID(sm.getUserId());
                            pm.setREAD(true);
                            pm.setTYPE(108);

                            // Online support goes through SendReport. An online user message goes
                            // through SendMessage and is marked synced. Offline support only shows
                            // a toast and leaves the screen open. An offline user message is still
                            // stored, unsynced, with the offline dialog.
                            if (isOnline()) {
                                if (contact_us) {
                                    //send to support
                                    new SendReport(sm.getUserId(), title, msg).execute();
                                } else {
                                   //send to user
                                    new SendMessage(getApplicationContext(), UserIdselected[0],
                                            msg, title).execute();
                                    pm.setIS_SYNC(true);
                                }
                                // showSnac finishes the activity with RESULT_OK once the user
                                // confirms.
                                showSnac(getString(R.string.poket_message_was_sended));
                            } else if (contact_us) {
                                Toast.makeText(getApplicationContext(), R.string.poket_text_no_internet, Toast.LENGTH_LONG).show();
                            } else {
                                showSnac(getString(R.string.poket_message_was_sended_offline));
                            }

                            // Support reports are never stored in the local database. Only
                            // messages to contacts are.
                            if (!contact_us) {
                                pm.setSENDER_USER_ID(String.valueOf(UserIdselected[0]));
                                dbHelper.createPushMessage(pm);
                            }

                        }

                        break;

                }
                // Returns true for any menu item, including ones other than send.
                return true;
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish the current activity
                setResult(RESULT_OK);
                finish();
            }
        });

        // get the sender spinner
        userSpin = (Spinner) findViewById(R.id.rd_spn_mode);

        // instantiate the DB object
        dbHelper = new AlarmDBHelper(getApplicationContext());

        sm = new SessionManager(getApplicationContext());
        new Logger(new ContentViewEvent(), sm.getUserId(), "messages");

        //check if this comes from help model
        if (contact_us) {
            LocalUserModel lum = new LocalUserModel();
            lum.Name = getString(R.string.poket_help_1);
            lum.UserId = "1";
            localUserModels.add(lum);
            LocalUserModel lum2 = new LocalUserModel();
            lum2.Name = getString(R.string.poket_help_2);
            lum2.UserId = "1";
            localUserModels.add(lum2);
            UserIdselected[0] = 1;

        } else if (forUser != 0) {
            // A single requested recipient is loaded from the database and preselected by its
            // parsed user id.
            LocalUserModel temp = dbHelper.getSingleUserDetails(String.valueOf(forUser));
            localUserModels.add(temp);
            UserIdselected[0] = Integer.valueOf(temp.getUserId());
        } else {
            // Get list from DB
            localUserModels = dbHelper.getAllLocalUserListWithUppers(sm.getUserId());
            // The first contact is preselected. An empty list leaves the selection null, which
            // blocks sending.
            if (localUserModels.size() != 0)
                UserIdselected[0] = Integer.valueOf((localUserModels.get(0).getUserId()));
        }

        localUsersAdapter = new LocalUsersAdapterForMessages(getApplicationContext(), localUserModels, null);
        userSpin.setAdapter(localUsersAdapter);
        if (localUserModels.size() != 0) {
            // The listener is attached only when there are entries to choose from.
            userSpin.setOnItemClickListener(new Spinner.OnItemClickListener() {
                @Override
                public boolean onItemClick(Spinner spinner, View view, int i, long l) {

                    // The id is stored before the check, so choosing an id-1 row outside support
                    // mode leaves 1 selected. Sending then shows the select-user toast. For id 1
                    // the Spinner gets contact_us back. For any other id, the row is selected and
                    // true is returned.
                    UserIdselected[0] = Integer.valueOf(localUserModels.get(i).getUserId());

                    if (UserIdselected[0] == 1)
                        return contact_us;
                    else {
                        userSpin.setSelection(i);
                        return true;

                    }
                }

            });
        }


    }
    /**
     * Shows a success dialog with the given title and an empty body. Confirming it sets RESULT_OK
     * and finishes the activity.
     */
    public void showSnac(String string){
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE);
        pDialog.setTitleText(string)
                .setContentText("");

        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                setResult(RESULT_OK);
                finish();
                pDialog.dismiss();
            }
        });
        pDialog.show();

    }
    /**
     * True only when an active network exists and is connected or connecting.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
