/*
 * Shows one user's medication history as a list of prescriptions and lets the user record doses,
 * either against a stored alarm or prescription or as a new on-demand drug. onCreateView resolves
 * the user, builds a floating menu with one entry per prescription, wires swipe-to-refresh and
 * starts LoadAsyncUserTakens, which reads history headers from the local alarm database off the
 * main thread and hands the rows to the adapter. The three dialog methods write the dose locally
 * and start HTTP tasks, and several of those tasks get the fragment itself as their callback. The
 * callbacks and the offline paths reload the list, and the online callbacks close the progress
 * dialog that dialogShow opened. US layouts use a TimePicker, the others plus and minus labels,
 * and both drive a Calendar shared by each dialog's listeners.
 */
package com.ixdebex.main.GeneralViews;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.ixdebex.main.R;
import com.ixdebex.main.adapters.AlarmTakensCategoryAdapter;
import com.ixdebex.main.adapters.InputAlarmsTakensAdapter;
import com.ixdebex.main.communication.Analytics;
import com.ixdebex.main.communication.Logger;
import com.ixdebex.main.createdrugwizard.model.InteractionCheck;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.database.DrugDatabase;
import com.ixdebex.main.helpers.LocationHelper;
import com.ixdebex.main.http.AddOnDemandToUser;
import com.ixdebex.main.http.CheckQuickInteraction;
import com.ixdebex.main.http.CheckUserAlarmTakens;
import com.ixdebex.main.http.DrugActionOnDemand;
import com.ixdebex.main.http.DrugActionOnTime;
import com.ixdebex.main.interfaces.DemandResult;
import com.ixdebex.main.interfaces.OnApiResult;
import com.ixdebex.main.models.AlarmModel;
import com.ixdebex.main.models.DatabaseDrugModel;
import com.ixdebex.main.models.UserDrugListTakensModel;
import com.ixdebex.main.session.SessionManager;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.kenny.snackbar.SnackBar;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rey.material.widget.Button;
import com.rey.material.widget.Spinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fragment that is also the callback object for the interaction check and for the HTTP tasks it
 * starts; those callbacks reload the history list and close the progress dialog.
 */
public class AlarmTakensCategoryPerUserView extends Fragment implements InteractionCheck, OnApiResult, DemandResult {

    ListView incoming_drugs_listview;
    /**
     * Backs incoming_drugs_listview; built in onCreateView over distinctRxs and later given fresh
     * lists by LoadAsyncUserTakens and by the refresh handler.
     */
    AlarmTakensCategoryAdapter Adapter;
    AlarmDBHelper dbHelper;
    DrugDatabase db;
    TextView no_users;
    /**
     * Progress dialog set by dialogShow; onApiResult and onDemandResult dismiss it, so they rely
     * on dialogShow having run first, since the field starts null.
     */
    SweetAlertDialog pDialog;
    FloatingActionMenu fam;
    FloatingActionButton btn_add_dosage;
    SessionManager sm;
    private boolean mSearchCheck;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * User whose history is shown; it comes from the USER_ID argument, or from the session only
     * when the fragment has no arguments at all.
     */
    String userId;
    /**
     * The alarm the Rx dialog saves; startNewTakenFromRx preselects it and the spinner replaces
     * it. It is the same object as the list entry, so OK edits that entry in place.
     */
    AlarmModel newAlarmTaken = new AlarmModel();
    /**
     * Argument key read in onCreateView; newInstance always stores it.
     */
    public static String USER_ID = "UserId";
    private String alarmtakensForUser;
    private Tracker mTracker;

    /**
     * Builds the fragment with the user id in its arguments; a null id is stored as given and
     * leaves userId null in onCreateView, because the key is present.
     */
    public static AlarmTakensCategoryPerUserView newInstance(String userid) {
        AlarmTakensCategoryPerUserView atpuv = new AlarmTakensCategoryPerUserView();
        Bundle bundle = new Bundle();
        bundle.putString(USER_ID, userid);
        atpuv.setArguments(bundle);
        return atpuv;
    }

    private Boolean sort_az = false;
    private Boolean sort_time = false;

    /**
     * List given to the adapter at construction. The code here only clears it before reloads;
     * onPostExecute checks its size together with the loaded rows to choose between the list and
     * the empty-state text.
     */
    ArrayList<UserDrugListTakensModel> distinctRxs = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The session decides the layout, the drug database and the fallback user, so it is
        // created before any of them.
        sm = new SessionManager(getActivity().getApplicationContext());
        final View rootView;
        // Users who are neither caregivers nor doctors get the layout with the caregiver suffix;
        // caregivers and doctors get the plain one. Both layouts must hold every view id looked up
        // below.
        if (!sm.isCareGiver() && !sm.isDoctor())
            rootView = inflater.inflate(R.layout.alarm_takens_main_view_caregiver, container, false);
        else
            rootView = inflater.inflate(R.layout.alarm_takens_main_view, container, false);

        no_users = (TextView) rootView.findViewById(R.id.txt_no_users);
        dbHelper = new AlarmDBHelper(getActivity().getApplicationContext());
        // databaseSelector picks which drug database this session reads; startNewTaken uses it for
        // drug names and ids.
        db = new DrugDatabase(getActivity(), sm.databaseSelector());
        incoming_drugs_listview = (ListView) rootView.findViewById(R.id.alarm_takens_listview);
        final Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());


        btn_add_dosage = (FloatingActionButton) rootView.findViewById(R.id.action_add_dosage);
        mSwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);

        Logger logger = new Logger(new ContentViewEvent(), sm.getUserId(), "history");

        Bundle extras = this.getArguments();
        // Arguments that are present but lack USER_ID leave userId null; only a fragment with no
        // arguments falls back to the signed-in user.
        if (extras != null) {
            if (extras.containsKey(USER_ID))
                userId = this.getArguments().getString(USER_ID, null);

        } else
            userId = sm.getUserId();

        // ***** Google Analytics
        Analytics application = (Analytics) getActivity().getApplication();
        // A screen view is sent on each onCreateView, so coming back to this fragment is counted
        // again.
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("AlarmTakensCategoryPerUserView");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        //***** Fab
        fam = (FloatingActionMenu) rootView.findViewById(R.id.fam_takens);
        fam.setMenuButtonColorNormal(getActivity().getResources().getColor(R.color.poket_primary));
        // Drawn above the list so the menu stays reachable over the rows.
        fam.bringToFront();

        // One mini button per prescription header of the user, added to the menu in the order the
        // database returns the headers.
        final List<AlarmModel> alarms = dbHelper.getDistinctRxHeaderForUserId(userId);
        for (AlarmModel am : alarms) {
            FloatingActionButton fab = new FloatingActionButton(getActivity());
            fab.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_pill_white_24dp));
            fab.setLabelText(getActivity().getString(R.string.poket_takens_category_prefix_taken) + am.getName());
            fab.setButtonSize(1);
            fab.setColorNormal(getActivity().getResources().getColor(R.color.poket_primary_light));

            // The Rx id is copied into a final local in each loop pass, so each button opens its
            // own prescription.
            final long ix = am.getRx_id();

            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Logger(new CustomEvent("AlarmTakensAdd"), sm.getUserId(), "startNewTakenFromRx");
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("AlarmTakensCategoryPerUserView")
                            .setAction("Add")
                            .build());
                    // Opens the dose dialog for that prescription, then closes the menu.
                    startNewTakenFromRx(ix);
                    fam.close(true);

                }
            });
            fam.addMenuButton(fab);
        }


        // The main add button records an on-demand dose of any drug in the drug database for
        // userId.
        btn_add_dosage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("AlarmTakensCategoryPerUserView")
                        .setAction("Add Dosage ")
                        .build());

                startNewTaken(userId);
                fam.close(true);
            }
        });


        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The work runs 700 ms after the swipe, on the main thread through the Handler,
                // and the spinner is switched off at the end whether or not alarms were found.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A null result means there is nothing to sync: the list stays as it is
                        // and a snackbar says there are no drugs.
                        List<AlarmModel> alarmModels = dbHelper.getAlarmsForUserIdForSync(userId);
                        if (alarmModels != null) {
                            // One executor runs the remote checks one at a time and then the
                            // reload below, so the reload starts after the checks without the
                            // main thread waiting.
                            ExecutorService refreshExecutor = Executors.newSingleThreadExecutor();
                            // One CheckUserAlarmTakens task per alarm returned for sync, keyed by
                            // that alarm's remoteRxId.
                            for (int i = 0; i < alarmModels.size(); i++) {
                                // The returned list is discarded; only the reload below
                                // repopulates the screen.
                                new CheckUserAlarmTakens(getActivity().getApplicationContext(), alarmModels.get(i).remoteRxId, userId).executeOnExecutor(refreshExecutor);
                            }
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("AlarmTakensCategoryPerUserView")
                                    .setAction("Refresh")
                                    .build());
					/*
					 * Reload all Database Data
					 *
					 */

                            ArrayList<UserDrugListTakensModel> ax = new ArrayList<>();
                            // The adapter is emptied first, so the old rows disappear while the
                            // reload waits behind the checks.
                            Adapter.setAlarms(ax);
                            Adapter.notifyDataSetChanged();
                            if (distinctRxs.size() != 0) {
                                distinctRxs.clear();
                            }
                            new LoadAsyncUserTakens().executeOnExecutor(refreshExecutor);

                        } else {
                            SnackBar.show(getActivity(), getActivity().getResources().getString(R.string.poket_text_no_drugs));
                        }
                        mSwipeLayout.setRefreshing(false);
                    }
                }, 700);

            }
        });
        // Configure the refreshing colors
        mSwipeLayout.setColorSchemeResources(R.color.poket_accent, R.color.poket_accent_light,
                R.color.poket_primary_light, R.color.poket_primary);

        //***** Load History listview
        Adapter = new AlarmTakensCategoryAdapter(getActivity().getApplicationContext(), distinctRxs, this);
        incoming_drugs_listview.setAdapter(Adapter);

        // The first load runs on its own single-thread executor; its rows arrive later in
        // onPostExecute, so the notify below only redraws the still empty list.
        new LoadAsyncUserTakens().executeOnExecutor(Executors.newSingleThreadExecutor());

        Adapter.notifyDataSetChanged();
        return rootView;
    }

    @Override
    public void onResponse(String string) {
        // A null or empty response means nothing is shown; any other text is appended to the
        // interaction warning message.
        if (string != null) {
            if (!string.equalsIgnoreCase("")) {
                Logger logger = new Logger(new CustomEvent("AlarmTakensAdd"), sm.getUserId(), "Interaction");
                // A local dialog, separate from the pDialog field, so a progress dialog opened by
                // dialogShow is still the one the later callbacks dismiss. Neither button changes
                // the dose; both only close the warning.
                final SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
                pDialog.setTitleText(getActivity().getResources().getString(R.string.poket_text_warning));
                pDialog.setContentText(getActivity().getResources().getString(R.string.poket_interaction_drug_with) + string);
                pDialog.setCancelable(false);
                pDialog.show();
                pDialog.setCancelText(getActivity().getResources().getString(R.string.poket_text_close));
                pDialog.setConfirmText(getActivity().getResources().getString(R.string.poket_text_continue));
                pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {

                        pDialog.dismiss();

                    }
                });

                pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        pDialog.dismiss();
                    }
                });
                pDialog.show();
            }
        }
    }

    @Override
    public void onApiResult(AlarmModel onDemandModel) {
        // A null model does nothing and leaves the progress dialog open.
        if (onDemandModel != null) {
            // With false as the last argument, unlike true in startNewTakenFromList. The action runs
            // on the serial executor, and the reload is queued behind it there.
            new DrugActionOnTime(getActivity(), onDemandModel, onDemandModel.alarmAction, false).execute();
            new LoadAsyncUserTakens().execute();
            Adapter.notifyDataSetChanged();
            // Closes the progress dialog opened through dialogShow.
            pDialog.dismiss();
        }

    }

    @Override
    public void onDemandResult() {
        // Reloads on a new single-thread executor, then closes the progress dialog. The notify
        // runs before the reload finishes, so the new rows appear only when onPostExecute hands
        // them over.
        new LoadAsyncUserTakens().executeOnExecutor(Executors.newSingleThreadExecutor());
        Adapter.notifyDataSetChanged();
        pDialog.dismiss();
    }

    /**
     * Offline counterpart of onDemandResult, called directly by the dialogs; it does not touch
     * pDialog.
     */
    public void onDemandResultOffline() {
        new LoadAsyncUserTakens().executeOnExecutor(Executors.newSingleThreadExecutor());
        Adapter.notifyDataSetChanged();
    }

    @Override
    public void dialogShow() {
        // Not cancelable, so it stays until onApiResult or onDemandResult dismisses it; each call
        // replaces the field with a new dialog.
        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getActivity().getString(R.string.poket_text_loader_wait));
        pDialog.setCancelable(false);
        pDialog.show();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    // check interaction
    public void checkQuickInteraction(Context context, Integer drug_packageid) {
        // Any RuntimeException while starting the check is swallowed, so a failed check does not
        // stop the dose dialog; the fragment is passed as the callback for the result.
        try {
            new CheckQuickInteraction(context, sm.getUserId(), drug_packageid, this).execute();
        } catch (RuntimeException r) {

        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled.
        return true;
    }


    /**
     * Dialog for a dose of one stored alarm found by its remote id; the alarm must exist, because
     * its name and dosage are read at once. The preset time is the alarm's scheduled hour and
     * minute on today's date, rounded up to five minutes. OK writes the labels, dosage and date
     * into the alarm, sets alarmAction to 1, runs DrugActionOnTime and reloads the list.
     */
    public void startNewTakenFromList(final Integer rxid) {
        Logger logger = new Logger(new CustomEvent("AlarmTakensAdd"), sm.getUserId(), "startNewTakenFromList");
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_input_alarm_taken);
        Spinner spinnser = (Spinner) dialog.findViewById(R.id.rd_spn_mode);
        final List<AlarmModel> alarms = new ArrayList<>();
        // A one-element list, so the spinner adapter and the code below share index 0.
        alarms.add(dbHelper.getAlarmByRemoteId(rxid));

        InputAlarmsTakensAdapter Adapter_drugs = new InputAlarmsTakensAdapter(getActivity().getApplicationContext(),
                alarms);
        spinnser.setAdapter(Adapter_drugs);

        final TextView drugName = (TextView) dialog.findViewById(R.id.input_alarm_taken_drug_name);
        // Name and dosage come from the stored alarm; the dosage text must have the "<amount>x
        // <form>" or "<amount> <form>" shape that the plus and minus buttons parse.
        drugName.setText(alarms.get(0).getName());
        Button btn_yes = (Button) dialog.findViewById(R.id.input_alarm_taken_btn_ok);
        Button btn_no = (Button) dialog.findViewById(R.id.input_alarm_taken_btn_no);
        final Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
        cal.setTimeInMillis(System.currentTimeMillis());

        final TextView dosage = (TextView) dialog.findViewById(R.id.input_alarm_taken_dosage);
        final TextView hour = (TextView) dialog.findViewById(R.id.hour);
        final TextView minute = (TextView) dialog.findViewById(R.id.minute);
        dosage.setText(alarms.get(0).getAlarmDosage());
        // Today's date with the alarm's scheduled time; seconds and milliseconds stay at the
        // moment the dialog opened.
        cal.set(Calendar.HOUR_OF_DAY, alarms.get(0).getTimeHour());
        cal.set(Calendar.MINUTE, alarms.get(0).getTimeMinute());
        // %02d pads to two digits, so 7:05 shows as 07 and 05.
        hour.setText(String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)));
        minute.setText(String.format("%02d", cal.get(Calendar.MINUTE)));
        dialog.show();

        Button now = (Button) dialog.findViewById(R.id.btn_now);
        now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets cal to the current time without rounding, so after Now a minute such as
                // 07 can show, and the five-minute steps then move from 07.
                cal.setTimeInMillis(System.currentTimeMillis());
                hour.setText(String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)));
                minute.setText(String.format("%02d", cal.get(Calendar.MINUTE)));
            }
        });


        TextView h_plus = (TextView) dialog.findViewById(R.id.hour_plus);
        TextView h_minus = (TextView) dialog.findViewById(R.id.hour_minus);
        TextView m_plus = (TextView) dialog.findViewById(R.id.minute_plus);
        TextView m_minus = (TextView) dialog.findViewById(R.id.minute_minus);
        TextView d_plus = (TextView) dialog.findViewById(R.id.dosage_plus);
        TextView d_minus = (TextView) dialog.findViewById(R.id.dosage_minus);

        d_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dosage text is "<amount>x <form>", and the amount moves in quarter steps. For
                // example "1.5x Tablet" becomes "1.75x Tablet". Text without "x " is split on
                // spaces instead.
                String x[] = dosage.getText().toString().split("x ");
                if (x.length == 1)
                    x = dosage.getText().toString().split(" ");
                Float i = Float.valueOf(x[0]);
                dosage.setText(String.valueOf((i + 0.25)) + "x " + x[1]);
            }
        });

        d_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String x[] = dosage.getText().toString().split("x ");
                if (x.length == 1)
                    x = dosage.getText().toString().split(" ");
                Float i = Float.valueOf(x[0]);
                // An amount of exactly 0.25 is written back as 0.25 instead of stepping to 0; for
                // example 0.5x goes to 0.25x and then stays there.
                if (i.floatValue() != 0.25)
                    dosage.setText(String.valueOf((i - 0.25)) + "x " + x[1]);
                else
                    dosage.setText("0.25" + "x " + x[1]);
            }
        });

        h_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // add wraps hour 23 to hour 0 of the next day and moves the date, and the date is
                // saved too; for example 23:15 becomes 00:15 tomorrow.
                cal.add(Calendar.HOUR_OF_DAY, 1);
                hour.setText(String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)));
            }
        });
        m_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Five-minute step; add carries into the hour, which is why the hour label is
                // refreshed as well, for example 09:55 becomes 10:00.
                cal.add(Calendar.MINUTE, 5);
                hour.setText(String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)));
                minute.setText(String.format("%02d", cal.get(Calendar.MINUTE)));
            }
        });
        h_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar is lenient by default, so hour -1 rolls back to 23 of the previous day;
                // for example 00:30 becomes 23:30 yesterday.
                cal.set(Calendar.HOUR_OF_DAY, (cal.get(Calendar.HOUR_OF_DAY) - 1));
                hour.setText(String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)));
            }
        });
        m_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A negative minute rolls back into the previous hour, for example 10:02 becomes
                // 09:57, so both labels are refreshed.
                cal.set(Calendar.MINUTE, (cal.get(Calendar.MINUTE) - 5));
                hour.setText(String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)));
                minute.setText(String.format("%02d", cal.get(Calendar.MINUTE)));
            }
        });
        // cal is rounded and the labels are refilled from it. OK reads hour and minute from the
        // labels, and it takes the date from cal.
        cal.set(Calendar.MINUTE, roundUp(cal.get(Calendar.MINUTE)));
        hour.setText(String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)));
        minute.setText(String.format("%02d", cal.get(Calendar.MINUTE)));
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Integer.valueOf parses the zero-padded labels, for example "07" gives 7.
                alarms.get(0).timeHour = Integer.valueOf(hour.getText().toString());
                alarms.get(0).timeMinute = Integer.valueOf(minute.getText().toString());
                alarms.get(0).alarmDosage = dosage.getText().toString();
                Calendar cal1 = Calendar.getInstance();
                alarms.get(0).alarmDosageDate = cal.getTimeInMillis();

                // alarmAction is set to 1 before the task starts, and the task receives the same
                // value as an argument.
                alarms.get(0).alarmAction = 1;
                try {
                    // With true as the last argument. The action runs on the serial executor, and
                    // the reload in finally is queued behind it there, so it runs afterwards.
                    new DrugActionOnTime(getActivity().getApplicationContext(), alarms.get(0), alarms.get(0).alarmAction, true).execute();
                } finally {

                    // Cleared before the reload, so the empty check in onPostExecute sees only the
                    // newly loaded rows.
                    if (distinctRxs != null) {
                        if (distinctRxs.size() != 0) {
                            distinctRxs.clear();
                        }
                    }

                    new LoadAsyncUserTakens().execute();
                }
                dialog.dismiss();
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Dialog for a dose of any drug in the drug database for the given user, at the current time
     * or at a picked time. The drug must be picked from the autocomplete list: a pick resolves the
     * name to a drug id, fills the dosage as "1 x <form>" and locks the name field. OK stores a
     * new on-demand Rx locally. Online it sends the Rx to the server. Offline it stores the dose
     * occurrence locally and reloads.
     */
    public void startNewTaken(final String userId) {
        Logger logger = new Logger(new CustomEvent("AlarmTakensAdd"), sm.getUserId(), "startNewTaken");
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
        cal.setTimeInMillis(System.currentTimeMillis());
        // US locations get a 12-hour TimePicker that writes each change into cal; elsewhere plus
        // and minus labels step cal by one hour or five minutes.
        if (new LocationHelper().LocationUSType()) {

            dialog.setContentView(R.layout.dialog_input_alarm_taken_on_demand_us);
            TimePicker tpck = (TimePicker) dialog.findViewById(R.id.timePicker2);
            tpck.setIs24HourView(false);
            tpck.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
            tpck.setCurrentMinute(cal.get(Calendar.MINUTE));
            tpck.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker timePicker, int hours, int minutes) {
                    // Only hour and minute change; the date and seconds in cal stay from when the
                    // dialog opened.
                    cal.set(Calendar.HOUR_OF_DAY, hours);
                    cal.set(Calendar.MINUTE, minutes);
                }
            });


        } else {
            dialog.setContentView(R.layout.dialog_input_alarm_taken_on_demand);
            final TextView hour = (TextView) dialog.findViewById(R.id.hour);
            final TextView minute = (TextView) dialog.findViewById(R.id.minute);
            TextView h_plus = (TextView) dialog.findViewById(R.id.hour_plus);
            TextView h_minus = (TextView) dialog.findViewById(R.id.hour_minus);
            TextView m_plus = (TextView) dialog.findViewById(R.id.minute_plus);
            TextView m_minus = (TextView) dialog.findViewById(R.id.minute_minus);

            h_plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cal.add(Calendar.HOUR_OF_DAY, 1);
                    hour.setText(String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)));
                }
            });
            m_plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cal.add(Calendar.MINUTE, 5);
                    hour.setText(String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)));
                    minute.setText(String.format("%02d", cal.get(Calendar.MINUTE)));
                }
            });
            h_minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cal.set(Calendar.HOUR_OF_DAY, (cal.get(Calendar.HOUR_OF_DAY) - 1));
                    hour.setText(String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)));
                }
            });
            m_minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cal.set(Calendar.MINUTE, (cal.get(Calendar.MINUTE) - 5));
                    hour.setText(String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)));
                    minute.setText(String.format("%02d", cal.get(Calendar.MINUTE)));
                }
            });

            // Shows the unrounded current time; the rounding further down overwrites these labels
            // before the dialog opens.
            hour.setText(String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)));
            minute.setText(String.format("%02d", cal.get(Calendar.MINUTE)));
        }

        TextView d_plus = (TextView) dialog.findViewById(R.id.dosage_plus);
        TextView d_minus = (TextView) dialog.findViewById(R.id.dosage_minus);
        final TextView dosage = (TextView) dialog.findViewById(R.id.input_alarm_taken_dosage);

        d_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no fallback split on spaces here, so the text must contain "x ", as the
                // "1 x <form>" text set on a drug pick does. For "1 x Tablet" the parts are "1 "
                // and "Tablet", and Float.valueOf ignores the trailing space, giving "1.25x
                // Tablet".
                String x[] = dosage.getText().toString().split("x ");
                Float i = Float.valueOf(x[0]);
                dosage.setText(String.valueOf((i + 0.25)) + "x " + x[1]);
            }
        });

        d_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String x[] = dosage.getText().toString().split("x ");
                Float i = Float.valueOf(x[0]);
                // Same 0.25 floor as the minus buttons in the other dialogs.
                if (i.floatValue() != 0.25)
                    dosage.setText(String.valueOf((i - 0.25)) + "x " + x[1]);
                else
                    dosage.setText("0.25" + "x " + x[1]);
            }
        });


        final MaterialAutoCompleteTextView mv = (MaterialAutoCompleteTextView) dialog.findViewById(R.id.rd_spn_mode);
        // One-element array, so the item listener can set the id that the OK listener reads later;
        // it stays null until a drug is resolved, and OK refuses to save without it.
        final Integer[] finalDrugId = new Integer[1];
        Button btn_yes = (Button) dialog.findViewById(R.id.input_alarm_taken_btn_ok);
        Button btn_no = (Button) dialog.findViewById(R.id.input_alarm_taken_btn_no);
        // Every drug name in the session's database feeds the autocomplete, and the dropdown opens
        // right away.
        final ArrayList<String> lista = db.getListDrugsNames();

        ArrayAdapter<String> drugname_adapter = new ArrayAdapter<String>(getActivity(), R.layout.black_spinner_dropdown_item, lista);
        mv.setAdapter(drugname_adapter);
        mv.setIconLeft(R.drawable.ic_pill_black_36dp);
        mv.showDropDown();
        mv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drug id is looked up by the picked name; a name that is not in the database
                // gives null, and no drug is found by id.
                Integer real_id = db.getDrugIdFromName(mv.getText().toString());
                ArrayList<DatabaseDrugModel> process_arrayDrugList;
                Logger logger = new Logger(new CustomEvent("AlarmTakensAdd"), sm.getUserId(), "setOnItemClickListener " + real_id);
                // In the US the lookup goes by name; elsewhere it goes by the drug id, and falls
                // back to a name lookup below when that returns null.
                if (new LocationHelper().LocationUSType()) {
                    process_arrayDrugList = db.getDrugArrayByName(mv.getText().toString());
                } else
                    process_arrayDrugList = db.getDrugArrayById(real_id);

                // The first match is used: its pharmaceutical form fills the dosage as "1 x
                // <form>", its id becomes the chosen drug, and the name field is disabled so the
                // text keeps matching that id. An empty list changes nothing, and OK still refuses
                // to save.
                if (process_arrayDrugList != null) {
                    if (process_arrayDrugList.size() >= 1) {
                        dosage.setText("1 x " + process_arrayDrugList.get(0).getTxtPharmaceuticalForm());
                        finalDrugId[0] = process_arrayDrugList.get(0).getId();
                        mv.setEnabled(false);

                    }
                }

                if (process_arrayDrugList == null) {
                    ArrayList<DatabaseDrugModel> drug_names = db.getDrugArrayByName(mv.getText().toString());
                    if (drug_names != null) {
                        if (drug_names.size() >= 1) {
                            dosage.setText("1 x " + drug_names.get(0).getTxtPharmaceuticalForm());
                            finalDrugId[0] = drug_names.get(0).getId();
                            mv.setEnabled(false);
                        }
                    }
                }
                // The interaction check gets the package id of the drug that was found.
                if (isOnline() && finalDrugId[0] != null)
                    checkQuickInteraction(getActivity().getApplicationContext(), finalDrugId[0]);
                // Focus moves to the dosage field, the keyboard is hidden, and the dialog window
                // is set to keep it hidden.
                mv.clearFocus();
                dosage.requestFocus();
                hideKeyboard();
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        });

        // Rounding is applied and the shown time is refilled from cal, so the first plus or minus
        // step starts from the rounded minute that is shown.
        cal.set(Calendar.MINUTE, roundUp(cal.get(Calendar.MINUTE)));
        if (new LocationHelper().LocationUSType())
            updateTicker(dialog, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
        else
            updateTIme(dialog, String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)), String.format("%02d", cal.get(Calendar.MINUTE)));
        dialog.show();


        // Without a resolved drug id, a toast asks for a proper drug and the dialog stays open.
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalDrugId[0] != null) {
                    AlarmModel onDemandModel = new AlarmModel();
                    // The trimmed text of the locked name field, which is the name that resolved
                    // finalDrugId.
                    onDemandModel.rName = mv.getText().toString().trim();
                    onDemandModel.alarmDosage = dosage.getText().toString().trim();
                    onDemandModel.alarmDosageDate = cal.getTimeInMillis();
                    onDemandModel.id = finalDrugId[0];
                    onDemandModel.alarmForUserId = userId;
                    onDemandModel.alarmAction = 1;
                    onDemandModel.alarmActionDate = onDemandModel.alarmDosageDate;
                    onDemandModel.isDaily = false;
                    onDemandModel.repeatWeekly = false;
                    onDemandModel.repeatMonthly = false;
                    onDemandModel.onDate = true;
                    onDemandModel.isShift = true;
                    onDemandModel.shift = -1;
                    onDemandModel.shift_type = -1;
                    // getLastRxId is read before createRemoteRx stores this model: rx_id takes its
                    // value and remoteRxId one more. For example, a returned 41 gives rx_id 41 and
                    // remoteRxId 42.
                    onDemandModel.rx_id = dbHelper.getLastRxId().intValue();
                    onDemandModel.remoteRxId = dbHelper.getLastRxId().intValue() + 1;
                    onDemandModel.rUserDrugId = String.valueOf(finalDrugId[0]);
                    onDemandModel.isSync = 0;
                    // The actual time of the dose is held in alarmDosageDate and alarmActionDate.
                    // timeHour and timeMinute are left at 0 and shift at -1; startNewTakenFromRx
                    // sees shift -1 and presets the current time instead.
                    onDemandModel.timeHour = 0;
                    onDemandModel.timeMinute = 0;
                    onDemandModel.rDescription = getActivity().getString(R.string.poket_text_drug_on_demand);
                    onDemandModel.OccurrenceNumber = 0;
                    onDemandModel.isEnabled = true;
                    // The Rx row is written locally before connectivity is checked, so it exists
                    // on both paths.
                    dbHelper.createRemoteRx(onDemandModel);
                    try {
                        // Online, AddOnDemandToUser gets the fragment as its callback; offline,
                        // the occurrence is stored locally and the list reloads at once.
                        if (isOnline())
                            new AddOnDemandToUser(getActivity(), onDemandModel, AlarmTakensCategoryPerUserView.this).execute();
                        else {
                            dbHelper.insertAlarmOccurrence(onDemandModel);
                            onDemandResultOffline();
                        }
                    } finally {

                        // Cleared in the click handler, before any reload reaches onPostExecute,
                        // so the empty check there sees only the new rows.
                        if (distinctRxs != null) {
                            if (distinctRxs.size() != 0) {
                                distinctRxs.clear();
                            }
                        }

                    }
                    dialog.dismiss();
                } else
                    Toast.makeText(getActivity(), getActivity().getString(R.string.select_proper_drug), Toast.LENGTH_SHORT).show();
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


    }

    /**
     * Hides the keyboard for the activity's focused view; when no view has focus, nothing is done.
     */
    private void hideKeyboard() {
        // Check if no view has focus:
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Dialog for a dose against one prescription, listing every alarm of that Rx in a spinner. The
     * first alarm is preselected with its scheduled time rounded up to five minutes, or with the
     * current time rounded up when its shift is -1. OK stores the occurrence locally and, when
     * online, also passes it to DrugActionOnDemand with the fragment as callback. Unlike
     * startNewTakenFromList, OK takes hour and minute from cal rather than from the labels.
     */
    public void startNewTakenFromRx(final Long rxId) {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
        cal.setTimeInMillis(System.currentTimeMillis());
        // Both stay null with the US layout; the code below reads them only on the non-US path.
        TextView hour = null, minute = null;
        if (new LocationHelper().LocationUSType()) {
            dialog.setContentView(R.layout.dialog_input_alarm_taken_us);
            cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
            cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
            TimePicker tpck = (TimePicker) dialog.findViewById(R.id.timePicker2);
            tpck.setIs24HourView(false);
            tpck.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
            tpck.setCurrentMinute(cal.get(Calendar.MINUTE));
            tpck.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker timePicker, int hours, int minutes) {
                    cal.set(Calendar.HOUR_OF_DAY, hours);
                    cal.set(Calendar.MINUTE, minutes);
                    Log.i("sel", cal.get(Calendar.HOUR_OF_DAY) + " : " + cal.get(Calendar.MINUTE)
                    );

                }
            });


        } else {
            dialog.setContentView(R.layout.dialog_input_alarm_taken);
            hour = (TextView) dialog.findViewById(R.id.hour);
            minute = (TextView) dialog.findViewById(R.id.minute);
            hour.setText(String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)));
            minute.setText(String.format("%02d", cal.get(Calendar.MINUTE)));
            Button now = (Button) dialog.findViewById(R.id.btn_now);
            // Final copies so the listeners below can reach the labels.
            final TextView finalHour = hour;
            final TextView finalMinute = minute;
            now.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cal.setTimeInMillis(System.currentTimeMillis());
                    finalHour.setText(String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)));
                    finalMinute.setText(String.format("%02d", cal.get(Calendar.MINUTE)));
                }
            });
            TextView h_plus = (TextView) dialog.findViewById(R.id.hour_plus);
            TextView h_minus = (TextView) dialog.findViewById(R.id.hour_minus);
            TextView m_plus = (TextView) dialog.findViewById(R.id.minute_plus);
            TextView m_minus = (TextView) dialog.findViewById(R.id.minute_minus);

            h_plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cal.add(Calendar.HOUR_OF_DAY, 1);
                    finalHour.setText(String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)));
                }
            });
            m_plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cal.add(Calendar.MINUTE, 5);
                    finalHour.setText(String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)));
                    finalMinute.setText(String.format("%02d", cal.get(Calendar.MINUTE)));
                }
            });
            h_minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cal.set(Calendar.HOUR_OF_DAY, (cal.get(Calendar.HOUR_OF_DAY) - 1));
                    finalHour.setText(String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)));
                }
            });
            m_minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cal.set(Calendar.MINUTE, (cal.get(Calendar.MINUTE) - 5));
                    finalHour.setText(String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)));
                    finalMinute.setText(String.format("%02d", cal.get(Calendar.MINUTE)));
                }
            });

        }


        TextView d_plus = (TextView) dialog.findViewById(R.id.dosage_plus);
        TextView d_minus = (TextView) dialog.findViewById(R.id.dosage_minus);
        final TextView dosage = (TextView) dialog.findViewById(R.id.input_alarm_taken_dosage);
        final TextView drugName = (TextView) dialog.findViewById(R.id.input_alarm_taken_drug_name);

        d_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String x[] = dosage.getText().toString().split("x ");
                if (x.length == 1)
                    x = dosage.getText().toString().split(" ");
                Float i = Float.valueOf(x[0]);
                dosage.setText(String.valueOf((i + 0.25)) + "x " + x[1]);
            }
        });

        d_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String x[] = dosage.getText().toString().split("x ");
                if (x.length == 1)
                    x = dosage.getText().toString().split(" ");
                Float i = Float.valueOf(x[0]);
                if (i.floatValue() != 0.25)
                    dosage.setText(String.valueOf((i - 0.25)) + "x " + x[1]);
                else
                    dosage.setText("0.25" + "x " + x[1]);
            }
        });

        final Spinner spinnser = (Spinner) dialog.findViewById(R.id.rd_spn_mode);
        List<AlarmModel> alarms = new ArrayList<>();
        // Every alarm stored for this Rx; the spinner lists them in this order, and the index i
        // below points into the same list.
        alarms = dbHelper.getAlarmsRx(rxId);
        InputAlarmsTakensAdapter Adapter_drugs = new InputAlarmsTakensAdapter(getActivity().getApplicationContext(), alarms);
        spinnser.setAdapter(Adapter_drugs);

        Button btn_yes = (Button) dialog.findViewById(R.id.input_alarm_taken_btn_ok);
        Button btn_no = (Button) dialog.findViewById(R.id.input_alarm_taken_btn_no);
        dialog.show();
        final List<AlarmModel> finalAlarms = alarms;
        final TextView finalHour1 = hour;
        final TextView finalMinute1 = minute;

        // The first alarm of the Rx is preselected, so OK works without touching the spinner. With
        // no alarms, newAlarmTaken is cleared, and OK only shows a toast.
        if (finalAlarms.size() != 0) {
            newAlarmTaken = finalAlarms.get(0);

            cal.set(Calendar.HOUR_OF_DAY, finalAlarms.get(0).getTimeHour());
            cal.set(Calendar.MINUTE, finalAlarms.get(0).getTimeMinute());
            dosage.setText(finalAlarms.get(0).getAlarmDosage());
            drugName.setText(finalAlarms.get(0).getName());
            // cal is rounded before the time is shown, so the time shown is the one OK saves from
            // cal.
            cal.set(Calendar.MINUTE, roundUp(cal.get(Calendar.MINUTE)));
            if (new LocationHelper().LocationUSType()) {
                updateTicker(dialog, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
            } else {
                updateTIme(dialog, String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)), String.format("%02d", cal.get(Calendar.MINUTE)));
            }
            // A shift of -1, as set on the on-demand entries that startNewTaken creates with a
            // scheduled time of 00:00, replaces the preset with the current time rounded up to
            // five minutes.
            if (newAlarmTaken.shift != null) {
                if (newAlarmTaken.shift == -1) {
                    cal.setTimeInMillis(System.currentTimeMillis());
                    if (!new LocationHelper().LocationUSType()) {
                        cal.set(Calendar.MINUTE, roundUp(cal.get(Calendar.MINUTE)));
                        updateTIme(dialog, String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)), String.format("%02d", cal.get(Calendar.MINUTE)));
                    } else {
                        cal.set(Calendar.MINUTE, roundUp(cal.get(Calendar.MINUTE)));
                        updateTicker(dialog, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
                    }
                }
            }

        } else {
            // With no alarms, the time shown is the current time without rounding.
            newAlarmTaken = null;

            if (!new LocationHelper().LocationUSType()) {
                updateTIme(dialog, String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)), String.format("%02d", cal.get(Calendar.MINUTE)));
            } else
                updateTicker(dialog, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));

        }
        spinnser.setOnItemClickListener(new Spinner.OnItemClickListener() {
            @Override
            public boolean onItemClick(Spinner spinner, View view, int i, long l) {
                // A row with id -1 cannot be chosen and only shows a toast; a valid row replaces
                // newAlarmTaken and loads its dosage, name and scheduled time, without rounding.
                if (finalAlarms.get(i).id != -1) {
                    Logger logger = new Logger(new CustomEvent("AlarmTakensAdd"), sm.getUserId(), "spinnser change date from list");
                    newAlarmTaken = finalAlarms.get(i);
                    dosage.setText(finalAlarms.get(i).getAlarmDosage());
                    drugName.setText(finalAlarms.get(i).getName());
                    cal.set(Calendar.HOUR_OF_DAY, finalAlarms.get(i).getTimeHour());
                    cal.set(Calendar.MINUTE, finalAlarms.get(i).getTimeMinute());
                    if (!new LocationHelper().LocationUSType()) {
                        // finalHour1 and finalMinute1 are non-null here, because this branch is
                        // the non-US layout.
                        finalHour1.setText(String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)));
                        finalMinute1.setText(String.format("%02d", cal.get(Calendar.MINUTE)));
                    } else {
                        updateTicker(dialog, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
                    }
                } else
                    Toast.makeText(getActivity(), R.string.poket_takens_category_choosing_drug, Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newAlarmTaken != null) {
                    // Hour, minute and date all come from cal, which each time control in this
                    // dialog keeps up to date.
                    newAlarmTaken.timeHour = cal.get(Calendar.HOUR_OF_DAY);
                    newAlarmTaken.timeMinute = cal.get(Calendar.MINUTE);
                    newAlarmTaken.alarmDosage = dosage.getText().toString();
                    newAlarmTaken.alarmDosageDate = cal.getTimeInMillis();
                    newAlarmTaken.alarmActionDate = newAlarmTaken.alarmDosageDate;
                    newAlarmTaken.alarmAction = 1;

                    // The occurrence is written locally on both paths before the network check;
                    // online, DrugActionOnDemand then reports back through the fragment's
                    // callbacks.
                    dbHelper.insertAlarmOccurrence(newAlarmTaken);
                    if (isOnline()) {
                        try {
                            new DrugActionOnDemand(getActivity().getApplicationContext(), newAlarmTaken, AlarmTakensCategoryPerUserView.this).execute();
                        } finally {
                            // Cleared only on the online path; offline, the reload runs with
                            // distinctRxs as it was.
                            if (distinctRxs != null) {
                                if (distinctRxs.size() != 0) {
                                    distinctRxs.clear();
                                }
                            }
                        }
                    } else {
                        onDemandResultOffline();
                    }
                    dialog.dismiss();
                } else
                    Toast.makeText(getActivity(), R.string.poket_takens_category_no_drug_choosen, Toast.LENGTH_SHORT).show();

            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Moves the picker of a US layout to the given time. API 23 added setHour and setMinute, and
     * older devices use the older setters. The dialog must contain timePicker2, so only the US
     * layouts can be passed.
     */
    public void updateTicker(Dialog dialog, int hour, int minute) {
        TimePicker tpck = (TimePicker) dialog.findViewById(R.id.timePicker2);
        if (Build.VERSION.SDK_INT >= 23) {
            tpck.setHour(hour);
            tpck.setMinute(minute);
        } else {
            tpck.setCurrentHour(hour);
            tpck.setCurrentMinute(minute);
        }

    }

    /**
     * Writes already formatted text into the hour and minute labels of a non-US layout; callers
     * pad with %02d, so 7 becomes "07".
     */
    public void updateTIme(Dialog dialog, String hour, String minute) {
        TextView hourtxt;
        TextView minutetxt;
        hourtxt = (TextView) dialog.findViewById(R.id.hour);
        minutetxt = (TextView) dialog.findViewById(R.id.minute);
        hourtxt.setText(hour);
        minutetxt.setText(minute);
    }

    /**
     * Rounds a minute up to the next multiple of five by integer division: 0 stays 0, 1 gives 5
     * and 56 gives 60. A result of 60 given to Calendar.set rolls over to minute 0 of the next
     * hour, so 09:58 becomes 10:00.
     */
    int roundUp(int n) {
        return (n + 4) / 5 * 5;
    }

    /**
     * Reads the history headers for userId off the main thread and publishes one row per run of
     * equal prescription ids to the adapter.
     */
    private class LoadAsyncUserTakens extends AsyncTask<Void, Void, ArrayList<UserDrugListTakensModel>> {
        @Override
        protected ArrayList<UserDrugListTakensModel> doInBackground(Void... voids) {

            // A new list, filled here off the main thread and handed to the adapter on it; the
            // list the adapter shows is never changed from this thread.
            ArrayList<UserDrugListTakensModel> rows = new ArrayList<>();


            // Rows must come grouped by rx_id, because only the first row of each run of equal ids
            // becomes a list row. For example, rx ids 3, 3, 5, 3 give rows for indexes 0, 2 and 3,
            // so a second run of 3 shows twice.
            ArrayList<AlarmModel> model = dbHelper.getRxHeaderForUserIdForHistory(userId);
            if (model.size() != 0) {
                for (int i = 0; i < model.size(); i++) {
                    if (i != 0) {
                        if (model.get(i).rx_id != model.get(i - 1).rx_id) {
                            // A row whose construction throws NullPointerException is left out,
                            // and the loop goes on with the next header.
                            try {
                                rows.add(new UserDrugListTakensModel().UserDrugListTakensModel(getActivity().getApplicationContext(), model.get(i)));
                            } catch (NullPointerException n) {

                            }
                        }
                    } else {
                        try {
                            rows.add(new UserDrugListTakensModel().UserDrugListTakensModel(getActivity().getApplicationContext(), model.get(i)));
                        } catch (NullPointerException n) {
                        }
                    }
                }
            }
            return rows;
        }


        @Override
        protected void onPostExecute(final ArrayList<UserDrugListTakensModel> userDrugListModels) {
            super.onPostExecute(userDrugListModels);
            // The empty-state text shows only when both distinctRxs and the loaded rows are empty;
            // otherwise the new list replaces the adapter's data, even when it is empty.
            if (distinctRxs.size() == 0 && (userDrugListModels.size() == 0)) {
                incoming_drugs_listview.setVisibility(View.GONE);
                no_users.setVisibility(View.VISIBLE);
            } else {
                incoming_drugs_listview.setVisibility(View.VISIBLE);
                no_users.setVisibility(View.GONE);
                Adapter.setAlarms(userDrugListModels);
                // Both notifications are sent, so the ListView redraws from the new list.
                Adapter.notifyDataSetInvalidated();
                Adapter.notifyDataSetChanged();
            }
        }


    }

    /**
     * A network that is still connecting counts as online. The fragment must be attached, because
     * the service comes from the activity.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }


}
