/*
 * Drives one screen for creating a new appointment or editing or deleting an existing one. The
 * screen stores appointments through AlarmDBHelper and hands them to AppointmentManager. onCreate
 * reads the EDIT_APPOINTMENT extra: zero opens create mode with the save menu, and any other id
 * loads that appointment and fills the fields. The shared cal is written by the date and time
 * pickers and read by validation, createApp and updateModel. UserIdselected holds the spinner's
 * chosen user. The toolbar menu listener validates the inputs and then saves, updates or deletes;
 * each outcome goes through showSnac, which closes the activity once confirmed.
 */
package com.ixdebex.main.itemviews;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.ixdebex.main.R;
import com.ixdebex.main.adapters.LocalUsersAdapterForMessages;
import com.ixdebex.main.communication.Logger;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.http.Appointment.AppointmentManager;
import com.ixdebex.main.models.AppointmentModel;
import com.ixdebex.main.models.LocalUserModel;
import com.ixdebex.main.session.SessionManager;
import com.kenny.snackbar.SnackBar;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rey.material.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class AppointmentPanel extends Activity {
    /**
     * Single calendar holding the chosen date and time; pickers write into it, save and update
     * read its millis, and validation compares it with the current moment.
     */
    Calendar cal;
    AlarmDBHelper dbHelper;
    LocalUsersAdapterForMessages localUsersAdapter;
    SessionManager sm;
    ArrayList<LocalUserModel> localUserModels = new ArrayList<>();
    /**
     * One-element array so the anonymous listeners can change the selected user through a final
     * reference; it stays null until a loaded appointment or the first listed user sets it.
     */
    final Integer[] UserIdselected = new Integer[1];
    /**
     * Zero means create mode; any other value taken from the extra is looked up as an existing
     * appointment id.
     */
    int appid = 0;
    /**
     * Stays null in create mode or when the lookup finds nothing; the edit and delete branches
     * check it before use.
     */
    AppointmentModel model = null;
    Spinner userSpin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_panel);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        dbHelper = new AlarmDBHelper(getApplicationContext());
        sm = new SessionManager(getApplicationContext());
        // The Logger instance is not kept; it is built with the session user id and the
        // "appointments" label when the screen opens.
        new Logger(new ContentViewEvent(), sm.getUserId(), "appointments");
        Intent in = getIntent();
        Bundle extras = in.getExtras();
        // When there are no extras or the key is absent, appid stays 0 and the screen opens in
        // create mode.
        if (extras != null) {
            if (extras.containsKey("EDIT_APPOINTMENT")) {
                appid = getIntent().getExtras().getInt("EDIT_APPOINTMENT");
            }
        }
        // Uses the default time zone, so the picker fields and the formatted labels are all in
        // local time.
        cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
        final TextView date = (TextView) findViewById(R.id.app_input_date);
        final TextView hour = (TextView) findViewById(R.id.app_input_hour);
        RelativeLayout datepicker = (RelativeLayout) findViewById(R.id.app_date_picker);
        RelativeLayout hourpicker = (RelativeLayout) findViewById(R.id.app_hour_picker);
        if (appid == 0) {
            toolbar.setTitle(getString(R.string.save_app));
            toolbar.inflateMenu(R.menu.appointmentsmenu);
            // Create mode starts from the current moment, so the labels show today's date and
            // time.
            cal.setTimeInMillis(System.currentTimeMillis());
        } else {
            toolbar.setTitle(getString(R.string.edit_app));
            toolbar.inflateMenu(R.menu.appointmenteditmenu);
            // If the lookup returns null, the fields stay empty and cal keeps its getInstance
            // time; edit and delete then show the error dialog because model is null.
            model = dbHelper.getAppointmentsForUserById(appid);
            if (model != null) {
                cal.setTimeInMillis(model.Date);
                MaterialEditText title = (MaterialEditText) findViewById(R.id.app_input_app_title);
                title.setText(model.Title);
                MaterialEditText place = (MaterialEditText) findViewById(R.id.app_input_localization);
                place.setText(model.Location);
                MaterialEditText desc = (MaterialEditText) findViewById(R.id.app_input_app_desc);
                desc.setText(model.Description);
                // Preselects the appointment's stored calendar user; further down, this narrows
                // the spinner to that one user.
                UserIdselected[0] = model.UserCallendar;
            }
        }
        // The labels only display cal, for example "Monday, 05 March" and "14:30"; validation
        // later checks just that this text is non-empty.
        date.setText(new SimpleDateFormat("EEEE, dd MMMM").format(cal.getTime()));
        hour.setText((new SimpleDateFormat("HH:mm")).format(cal.getTime()));
        //ON CLICK ON DATE LABEL
        datepicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets only year, month and day on cal and leaves hour and minute as they were;
                // monthOfYear is zero-based like Calendar.MONTH, so it is passed straight through.
                DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        cal.set(Calendar.YEAR, year);
                        cal.set(Calendar.MONTH, monthOfYear);
                        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        date.setText(new SimpleDateFormat("EEEE, dd MMMM").format(cal.getTime()));

                    }

                };
                // The dialog opens at whatever date cal currently holds, so reopening it shows the
                // last choice.
                DatePickerDialog dialog = new DatePickerDialog(AppointmentPanel.this, dateSetListener, cal
                        .get(Calendar.YEAR), cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });
        hourpicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seeds the dialog from cal; the final true asks for a 24-hour view, matching the
                // HH:mm label.
                int hourx = cal.get(Calendar.HOUR_OF_DAY);
                int minute = cal.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker = new TimePickerDialog(AppointmentPanel.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // %02d pads each part, so hour 9 and minute 5 show as "09:05"; seconds and
                        // milliseconds in cal are left as they were.
                        hour.setText(String.format("%02d:%02d", selectedHour, selectedMinute));
                        cal.set(Calendar.HOUR_OF_DAY, selectedHour);
                        cal.set(Calendar.MINUTE, selectedMinute);
                    }
                }, hourx, minute, true);
                mTimePicker.show();

            }
        });
        // Tints the back arrow with the white text color using SRC_ATOP, so only the icon's drawn
        // pixels change.
        Drawable upArrow = getResources().getDrawable(R.drawable.left_arrow);
        upArrow.setColorFilter(getResources().getColor(R.color.poket_text_white),
                PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(upArrow);
        //ON MENU ITEM CLICK (SEND, EDIT, DELETE)
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                // All field values are read again on every menu click, so validation always sees
                // the current text.
                MaterialEditText eTitle = (MaterialEditText) findViewById(R.id.app_input_app_title);
                String sTitle = eTitle.getText().toString();
                MaterialEditText eLocalization = (MaterialEditText) findViewById(R.id.app_input_localization);
                String sLocalization = eLocalization.getText().toString();
                MaterialEditText eDesc = (MaterialEditText) findViewById(R.id.app_input_app_desc);
                String sDesc = eDesc.getText().toString();
                TextView tvDate =  (TextView) findViewById(R.id.app_input_date);
                String sDate = tvDate.getText().toString();
                TextView tvHour = (TextView) findViewById(R.id.app_input_hour);
                String shour = tvHour.getText().toString();
                // Starts true and is cleared by any failing check; the checks do not stop early,
                // so every error is flagged in one pass.
                Boolean bSend = true;
                if (sTitle != null) {
                    // The length < 2 test also covers empty, so a one-character title like "A" is
                    // rejected; these title and location checks run for every menu item, but the
                    // delete branch never reads bSend.
                    if (sTitle.length() == 0 || sTitle.length() < 2) {
                        MaterialEditText eName = (MaterialEditText) findViewById(R.id.app_input_app_title);
                        eName.setError(getString(R.string.poket_message_input_tite));
                        bSend = false;
                    }
                } else {
                    bSend = false;
                }
                if (sLocalization != null) {
                    if (sLocalization.length() == 0 || sLocalization.length() < 2) {
                        MaterialEditText eName = (MaterialEditText) findViewById(R.id.app_input_localization);
                        eName.setError(getString(R.string.poket_appointment_enter_localization));
                        bSend = false;
                    }
                } else {
                    bSend = false;
                }
                // The send and edit branches each repeat the same date-label, past-time and
                // hour-label checks before writing anything.
                switch (item.getItemId()) {
                    //NORMAL SEND
                    case R.id.menu_send:
                        if (sDate != null) {
                            if (sDate.length() == 0) {
                                showSnac(getString(R.string.invalid_date));
                                bSend = false;
                            }
                        } else {
                            bSend = false;
                        }
                        if (cal != null) {
                            Calendar now = Calendar.getInstance();
                            now.setTimeZone(TimeZone.getDefault());
                            now.setTimeInMillis(System.currentTimeMillis());
                            // compareTo compares instants, so any cal earlier than this exact
                            // moment, even by seconds, is rejected with a snackbar.
                            if (cal.compareTo(now) < 0) {
                                SnackBar.show(AppointmentPanel.this, getString(R.string.app_invalid_date));
                                bSend = false;
                            }
                        } else {
                            bSend = false;
                        }
                        if (shour != null) {
                            if (shour.length() == 0) {
                                showSnac(getString(R.string.invalid_date));
                                bSend = false;
                            }
                        } else {
                            bSend = false;
                        }
                        // Looks up the selected user's details and forms a display name from name
                        // and surname, or from the email when the name is empty.
                        if (bSend) {
                            final String user;
                            LocalUserModel lum = new LocalUserModel();
                            lum = dbHelper.getSingleUserDetails(String.valueOf(UserIdselected[0]));
                            if (lum.getName() != null) {
                                if (!lum.getName().equalsIgnoreCase("")) {
                                    user = lum.getName() + " " + lum.getSurname();
                                } else {
                                    user = lum.getEmail();
                                }
                            }
                            // Builds the model from the trimmed fields and cal, stores it locally
                            // first, and copies a nonzero row id into Id before handing it to
                            // AppointmentManager.
                            AppointmentModel sendModel = createApp();

                            //SEND APP
                            final long dbcreate = dbHelper.addNewAppointment(sendModel);
                            if (dbcreate != 0) {
                                sendModel.Id = (int) dbcreate;
                                // When offline the appointment exists only in the local database,
                                // with IsSync false as set by createApp.
                                if (isOnline()) {
                                    //SEND TO WS
                                    new AppointmentManager(getApplicationContext(), sendModel).execute();
                                    // Every outcome dialog here comes from showSnac, so confirming
                                    // it closes the screen with RESULT_OK.
                                    showSnac(getString(R.string.poket_appointment_sended));
                                } else {
                                    showSnac(getString(R.string.poket_appoinetment_was_sended_offline));

                                }
                            } else {
                                showSnac(getString(R.string.poket_text_error));
                            }
                        }
                        break;
                    //EDIT APP
                    case R.id.menu_edit:
                        if (sDate != null) {
                            if (sDate.length() == 0) {
                                showSnac(getString(R.string.invalid_date));
                                bSend = false;
                            }
                        } else {
                            bSend = false;
                        }
                        if (cal != null) {
                            Calendar now = Calendar.getInstance();
                            now.setTimeZone(TimeZone.getDefault());
                            now.setTimeInMillis(System.currentTimeMillis());
                            if (cal.compareTo(now) < 0) {
                                SnackBar.show(AppointmentPanel.this, getString(R.string.app_invalid_date));
                                bSend = false;
                            }
                        } else {
                            bSend = false;
                        }
                        if (shour != null) {
                            if (shour.length() == 0) {
                                showSnac(getString(R.string.invalid_date));
                                bSend = false;
                            }
                        } else {
                            bSend = false;
                        }
                        if (bSend) {
                            // Editing needs the appointment loaded in onCreate; without it the
                            // error dialog shows and the branch exits.
                            if (model == null) {
                                showSnac(getString(R.string.poket_text_error));
                                break;
                            }
                            //UPDATE MODEL
                            AppointmentModel sendModel = updateModel(model);
                            //EDIT APP
                            final long dbcreate = dbHelper.updateAppointment(sendModel);
                            // A nonzero return from updateAppointment is taken as success; zero
                            // shows the error dialog.
                            if (dbcreate != 0) {
                                if (isOnline()) {
                                    //SEND TO WS
                                    new AppointmentManager(getApplicationContext(), sendModel, 4).execute();
                                    showSnac(getString(R.string.poket_appointment_edited_success));
                                } else {
                                    showSnac(getString(R.string.poket_appoinetment_was_edited_offline));

                                }
                            } else {
                                showSnac(getString(R.string.poket_text_error));
                            }
                        }
                        break;
                    //DELETE APP
                    case R.id.menu_delete:
                        // Delete logs a custom event before anything else, even when no
                        // appointment is loaded.
                        new Logger(new CustomEvent("Appoitment"), sm.getUserId(), "menu_del click");
                        if (model == null) {
                            showSnac(getString(R.string.poket_text_error));
                            break;
                        }
                        // setCancelable(false) means only the two buttons can close this warning
                        // dialog.
                        final SweetAlertDialog pDialog = new SweetAlertDialog(AppointmentPanel.this, SweetAlertDialog.WARNING_TYPE);
                        pDialog.setTitleText(getString(R.string.poket_text_warning));
                        pDialog.setContentText(getString(R.string.poket_edit_appointment_delete) + " ?");
                        pDialog.setCancelable(false);
                        pDialog.setCancelText(getString(R.string.poket_text_calnce));
                        pDialog.setConfirmText(getString(R.string.poket_text_delete));
                        pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                pDialog.dismiss();
                            }
                        });
                        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // Removes the local row by RemoteId, starts the manager with the
                                // argument 1 without the isOnline check the other branches use,
                                // then closes with RESULT_OK.
                                dbHelper.deleteAppointmentRemoteId(model.RemoteId);
                                new AppointmentManager(getApplicationContext(), model, 1).execute();
                                AppointmentPanel.this.setResult(RESULT_OK);
                                AppointmentPanel.this.finish();
                            }
                        });
                        pDialog.show();
                        break;
                }
                // Returns true for any item, marking every menu click as handled.
                return true;
            }
        });
        //GO BACK
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back also returns RESULT_OK, the same result the caller gets after a save.
                setResult(RESULT_OK);
                AppointmentPanel.this.finish();
            }
        });

        userSpin = (Spinner) findViewById(R.id.rd_spn_mode);
        // In edit mode the list holds only the appointment's user, so the user cannot be changed.
        // In create mode it lists users from getAllLocalUserListWithUppers for the session user
        // and preselects the first one.
        if (UserIdselected[0] != null) {
            localUserModels.add(dbHelper.getSingleUserDetails(String.valueOf(UserIdselected[0])));
        } else {
            localUserModels = dbHelper.getAllLocalUserListWithUppers(sm.getUserId());
            if (localUserModels.size() != 0) {
                // getUserId is parsed with Integer.valueOf; with an empty list no user is
                // preselected and UserIdselected stays null.
                UserIdselected[0] = Integer.valueOf(localUserModels.get(0).getUserId());
            }
        }
        localUsersAdapter = new LocalUsersAdapterForMessages(getApplicationContext(), localUserModels, null);
        userSpin.setAdapter(localUsersAdapter);

        // The click listener is attached only when the list has entries.
        if (localUserModels.size() != 0) {
            userSpin.setOnItemClickListener(new com.rey.material.widget.Spinner.OnItemClickListener() {
                @Override
                public boolean onItemClick(Spinner spinner, View view, int i, long l) {
                    // Index i from the spinner maps directly into localUserModels, whose order
                    // matches the adapter it was built with.
                    if (localUserModels.get(i) != null) {
                        UserIdselected[0] = Integer.valueOf(localUserModels.get(i).getUserId());
                        userSpin.setSelection(i);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Copies the trimmed location, title and description plus cal's millis into the given model
     * and marks it unsynced. It returns that same instance, or null for null input. Validation
     * measured the untrimmed text, so " ab " passes with length 4 and is stored as "ab".
     */
    private AppointmentModel updateModel(AppointmentModel model) {
        if (model != null) {
            MaterialEditText eLocalization = (MaterialEditText) findViewById(R.id.app_input_localization);
            String sLocalization = eLocalization.getText().toString().trim();
            model.Location = sLocalization;
            model.Date = cal.getTimeInMillis();
            MaterialEditText eTitle = (MaterialEditText) findViewById(R.id.app_input_app_title);
            String sTitle = eTitle.getText().toString().trim();
            model.Title = sTitle;
            MaterialEditText eDesc = (MaterialEditText) findViewById(R.id.app_input_app_desc);
            String sDesc = eDesc.getText().toString().trim();
            model.Description = sDesc;
            model.IsSync = false;
        } else {
            model = null;
        }
        return model;
    }

    //SHOW RESULT DIALOG, CLOSES THE PANEL ON CONFIRM
    public void showSnac(String message) {
        // Uses the success-style dialog for every message, errors included; confirming always
        // finishes the activity with RESULT_OK.
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE);
        pDialog.setTitleText(message).setContentText("");
        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                AppointmentPanel.this.setResult(RESULT_OK);
                AppointmentPanel.this.finish();
                // The dialog is dismissed after finish() is requested, so it does not outlive the
                // closing activity.
                pDialog.dismiss();
            }
        });
        pDialog.show();
    }

    //create appointment model
    public AppointmentModel createApp() {
        // Builds a fresh model from the current fields; RemoteId starts at 0 and the session user
        // is recorded as UserInvited.
        AppointmentModel app = new AppointmentModel();
        app.RemoteId = 0;
        app.UserInvited = Integer.valueOf(sm.getUserId());
        // The calendar owner is whichever user the spinner last selected, or the default set in
        // onCreate.
        app.UserCallendar = UserIdselected[0];
        app.IsActive = true;
        MaterialEditText eLocalization = (MaterialEditText) findViewById(R.id.app_input_localization);
        String sLocalization = eLocalization.getText().toString().trim();
        app.Location = sLocalization;
        // Takes the full millis from cal, including any seconds carried over from when it was
        // initialised.
        app.Date = cal.getTimeInMillis();
        MaterialEditText eTitle = (MaterialEditText) findViewById(R.id.app_input_app_title);
        String sTitle = eTitle.getText().toString().trim();
        app.Title = sTitle;
        MaterialEditText eDesc = (MaterialEditText) findViewById(R.id.app_input_app_desc);
        String sDesc = eDesc.getText().toString().trim();
        app.Description = sDesc;
        // New appointments start unsynced, whether or not an upload follows.
        app.IsSync = false;
        return app;
    }

    //CHECK FOR INTERNET
    public boolean isOnline() {
        // getActiveNetworkInfo returns null when there is no active network; a connection still
        // being established already counts as online.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }
}
