/*
 * A support-library fragment that lists the session user's appointments from the local database
 * and lets the user add, edit or answer one. onCreateView builds the view, wires the add button
 * and row taps, and then starts LoadAppointmentsAsync, which reads the appointments off the main
 * thread and fills in each one's DocName. Its onPostExecute then hides the progress view and hands
 * the list to the adapter. dbHelper, sm, pb, no_appoitments and mfadapter are set in onCreateView
 * before the task starts, because the task reads all of them.
 */
package com.ixdebex.main.itemviews;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdebex.main.R;
import com.ixdebex.main.adapters.AppointmentsAdapter;
import com.ixdebex.main.communication.Analytics;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.drawer.DrawerActivity;
import com.ixdebex.main.models.AppointmentModel;
import com.ixdebex.main.models.LocalUserModel;
import com.ixdebex.main.session.SessionManager;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;

public class AppointmentsView extends Fragment {
    AlarmDBHelper dbHelper;
    SessionManager sm;
    AppointmentsAdapter mfadapter;
    TextView no_appoitments;
    /**
     * Read from the "EDIT_APPOINTMENT" argument. 0, the default, shows the add button, and any
     * other value hides it.
     */
    Integer type = 0;
    FloatingActionButton fab;
    /**
     * Starts empty and is handed to the adapter. onPostExecute later points this field at the
     * loaded list and passes that list to the adapter separately.
     */
    ArrayList<AppointmentModel> appointments = new ArrayList<AppointmentModel>();
    private Tracker mTracker;
    ProgressView pb;

    /**
     * Stores type under "EDIT_APPOINTMENT", which onCreateView reads back with a default of 0. For
     * example, newInstance(1) gives a list with no add button.
     */
    public static AppointmentsView newInstance(int type) {
        AppointmentsView mv = new AppointmentsView();
        Bundle bundle = new Bundle();
        bundle.putInt("EDIT_APPOINTMENT", type);
        mv.setArguments(bundle);
        return mv;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.appointments_layout_listview, container, false);


        dbHelper = new AlarmDBHelper(getActivity().getApplicationContext());
        sm = new SessionManager(getActivity().getApplicationContext());

        ListView mListView = (ListView) rootView.findViewById(R.id.material_listview);


        fab = (FloatingActionButton) rootView.findViewById(R.id.action_add_message);
        fab.setOnClickListener(new View.OnClickListener() {
            // Adding is refused while the session user has no local contacts. In that case the
            // host activity is cast to DrawerActivity to show a snackbar, so this fragment must
            // live inside a DrawerActivity.
            @Override
            public void onClick(View v) {

                // launch AppointmentPanel to add a new appointment
                if (dbHelper.getAllLocalUserListWithUppers(sm.getUserId()).size() == 0) {
                    ((DrawerActivity) getActivity()).showSnacAddNewUser(getActivity().getString(R.string.poket_text_no_contacts));
                } else {
                    Intent intent = new Intent(getActivity().getApplicationContext(), AppointmentPanel.class);
                    startActivityForResult(intent, 21);
                }
            }
        });
        // Tracker
        Analytics application = (Analytics) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        // The screen name is set before the hit is sent so that this screen view carries it.
        mTracker.setScreenName("AppointmentsView");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        fab.setColorNormal(getResources().getColor(R.color.poket_accent));


        // show a progress view (hidden when the
        // appointments have finished loading)

        pb = (ProgressView) rootView.findViewById(R.id.pbHeaderProgress);

        // Raised so the spinner draws above the list until onPostExecute hides it.
        pb.bringToFront();
        no_appoitments = (TextView) rootView.findViewById(R.id.txt_no_appointments);
        mfadapter = new AppointmentsAdapter(getActivity(), appointments);
        mListView.setAdapter(mfadapter);
        mListView.setSelector(R.color.poket_background_secondary);
        // A tap toggles the row's inline panel. Any state other than GONE, including INVISIBLE,
        // becomes GONE. The edit and answer listeners are reattached on every tap, replacing the
        // earlier ones.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {

                RelativeLayout rel = (RelativeLayout) view.findViewById(R.id.panel);
                RelativeLayout edit = (RelativeLayout) view.findViewById(R.id.rell);
                RelativeLayout answer = (RelativeLayout) view.findViewById(R.id.rea);
                edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTracker.send(new HitBuilders.EventBuilder().setCategory("AppointmentsView").setAction("Edit").build());
                        // The adapter's row id is narrowed to int and used as the appointment id.
                        openForEdit((int) id);
                    }
                });
                answer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTracker.send(new HitBuilders.EventBuilder().setCategory("AppointmentsView").setAction("Answer").build());
                        openForAns((int) id);
                    }
                });

                if (rel.getVisibility() == View.GONE) {
                    rel.setVisibility(View.VISIBLE);
                } else {
                    rel.setVisibility(View.GONE);
                }
            }
        });

        // Arguments are null when the fragment is built with the bare constructor, which leaves
        // type at 0.
        if (getArguments() != null) {
            type = getArguments().getInt("EDIT_APPOINTMENT", 0);
        }

        if (type == 0) {
            fab.bringToFront();
        } else {
            fab.setVisibility(View.GONE);
        }


        // Started last, after every view field the task touches has been assigned.
        try {
            new AppointmentsView.LoadAppointmentsAsync().execute();
        } catch (Exception e) {

        }

        return rootView;
    }

    /**
     * The int parameter is an appointment id. It goes to AppointmentPanel under
     * "EDIT_APPOINTMENT", the same key name the fragment argument uses, but here it carries a
     * different value.
     */
    private void openForEdit(int type) {
        Intent intent = new Intent(getActivity().getApplicationContext(), AppointmentPanel.class);
        intent.putExtra("EDIT_APPOINTMENT", type);
        startActivityForResult(intent, 21);
    }
    /**
     * Looks up the appointment by id and passes its UserCallendar and Title, which MessagePanel
     * reads to preselect one recipient and prefill the title. If the appointment is not found, no
     * extras are sent and MessagePanel falls back to the full contact list.
     */
    private void openForAns(int type) {
        Intent intent = new Intent(getActivity().getApplicationContext(), MessagePanel.class);
        AppointmentModel temp = dbHelper.getAppointmentsForUserById(type);
        if (temp != null) {
            intent.putExtra("ADD_USER_TYPE", temp.UserCallendar);
            intent.putExtra("SUBJECT", temp.Title);
        }

        startActivityForResult(intent, 21);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // -1 is the value of Activity.RESULT_OK.
        Integer RESULT_OK = -1;
        if (resultCode == RESULT_OK && requestCode == 21) {
        }
    }


    @Override
    public void onPause() {
        super.onPause();

    }


    /**
     * True only when there is an active network and it is connected or connecting. A null network
     * gives false.
     */
    public boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Loads appointments on a worker thread and updates the views on the main thread.
     */
    private class LoadAppointmentsAsync extends AsyncTask<Void, Void, ArrayList<AppointmentModel>> {

        @Override
        protected ArrayList<AppointmentModel> doInBackground(Void... voids) {
            ArrayList<AppointmentModel> push_temp = new ArrayList<>();
            try {
                ArrayList<AppointmentModel> model = new ArrayList<>();
                // The session user id is parsed as an Integer before the lookup.
                model = dbHelper.getAppointmentsForUser(Integer.valueOf(sm.getUserId()));
                if (model.size() != 0) {
                    LocalUserModel lum = new LocalUserModel();
                    for (int i = 0; i < model.size(); i++) {

                        // Each appointment's UserCallendar is used as the user id to look up the
                        // person it belongs to.
                        lum = (dbHelper.getSingleUserDetails(String.valueOf(model.get(i).UserCallendar)));

                        if (lum != null) {
                            // A non-empty Name gives "Name Surname - ". For example, Name X and
                            // Surname Y give "X Y - ". An empty or null Name falls back to Email,
                            // and an unknown user gives "".
                            if (lum.Name != null && !lum.Name.equalsIgnoreCase("")) {
                                model.get(i).DocName = lum.Name + " " + lum.Surname + " - ";
                            } else {
                                model.get(i).DocName = lum.Email;
                            }
                        } else {
                            model.get(i).DocName = "";
                        }

                        push_temp.add(model.get(i));
                    }
                }
            } catch (NullPointerException e) {

            }

            return push_temp;
        }


        @Override
        protected void onPostExecute(ArrayList<AppointmentModel> pushesList) {

            // The progress view is hidden on every outcome, including an empty result.
            pb.setVisibility(View.GONE);
            super.onPostExecute(pushesList);

            if (pushesList != null) {
                if (pushesList.size() != 0) {

                    no_appoitments.setVisibility(View.GONE);

                    // setAlarms gives the adapter the new list, and notifyDataSetInvalidated makes
                    // the list view rebuild its rows.
                    mfadapter.setAlarms(pushesList);
                    mfadapter.notifyDataSetInvalidated();

                    appointments = pushesList;

                } else {
                    // An empty result shows the empty-state text instead of the list.
                    no_appoitments.setVisibility(View.VISIBLE);
                }
            } else {
                no_appoitments.setVisibility(View.VISIBLE);
            }

        }

    }

}
