/*
 * Lists the drugs of one user, loading them off the main thread and showing a progress bar until
 * the load is done. onCreateView reads the target user and the helper flag from the arguments,
 * builds the list adapter over udm, and starts LoadAsyncUserDrugs. The loader's onPostExecute
 * replaces udm, feeds the adapter and switches between the list and the empty-state text. Row taps
 * expand a row in place, startRXEdit opens the edit screen for a drug id, and a successful edit
 * result reloads the whole list.
 */
package com.ixdebex.main.groupviews;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.ixdebex.main.R;
import com.ixdebex.main.adapters.UserDrugListAdapterAsync;
import com.ixdebex.main.communication.Analytics;
import com.ixdebex.main.communication.Logger;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.drawer.DrawerActivity;
import com.ixdebex.main.itemviews.AlarmEditScreen;
import com.ixdebex.main.models.AlarmModel;
import com.ixdebex.main.models.UserDrugListModel;
import com.ixdebex.main.session.SessionManager;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public class UserDrugListAsync extends Fragment {
    /**
     * Holds the rows for the current user and is replaced wholesale by each finished load. Item
     * clicks index into it by list position.
     */
    public ArrayList<UserDrugListModel> udm = new ArrayList<>();
    /**
     * Names the user whose drugs are loaded. It must be set in onCreateView before the first load
     * starts, because the background task reads it.
     */
    public String forUserId;
    public static String USER_ID = "UserId";
    public static String POPULAR_DRUGS = "PopularDrugs";
    AlarmDBHelper dbHelper;
    SessionManager sm;
    Boolean[] opener;
    ProgressBar pb;
    ListView rx_list;
    FloatingActionButton fab;
    private UserDrugListAdapterAsync Adapter;
    private boolean mSearchCheck;
    private Tracker mTracker;
    Boolean helper = false;
    TextView no_users;

    /**
     * Shows the drug list of the given user id.
     */
    public static UserDrugListAsync newInstance(String userId) {
        UserDrugListAsync udlf = new UserDrugListAsync();
        Bundle bundle = new Bundle();
        bundle.putString(USER_ID, userId);
        udlf.setArguments(bundle);
        return udlf;
    }

    /**
     * Shows a long helper toast when opened. No USER_ID is passed, so forUserId stays null for
     * this instance.
     */
    public static UserDrugListAsync openWithHelper() {
        UserDrugListAsync udwh = new UserDrugListAsync();
        Bundle bundle = new Bundle();
        bundle.putBoolean("HELPER_EDIT_DRUG", true);
        udwh.setArguments(bundle);
        return udwh;
    }

    /**
     * As with openWithHelper, no USER_ID is passed, so forUserId stays null here too.
     */
    public static UserDrugListAsync popularDrugs() {
        UserDrugListAsync udlf = new UserDrugListAsync();
        Bundle bundle = new Bundle();
        bundle.putBoolean(POPULAR_DRUGS, true);
        udlf.setArguments(bundle);
        return udlf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.rx_activity_list, container, false);
        // Obtain the shared Tracker instance.
        Analytics application = (Analytics) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("UserDrugListAsync");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        dbHelper = new AlarmDBHelper(getActivity().getApplicationContext());
        sm = new SessionManager(getActivity().getApplicationContext());
        rx_list = (ListView) rootView.findViewById(R.id.rx_list);
        pb = (ProgressBar) rootView.findViewById(R.id.pbHeaderProgress);
        pb.bringToFront();


        new Logger(new ContentViewEvent(), sm.getUserId(), "userDrugList");
        fab = (FloatingActionButton) rootView.findViewById(R.id.adddrug);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((DrawerActivity) getActivity()).startAlarmWizard();
            }
        });

        // The session user is used only when there are no arguments at all. A bundle without
        // USER_ID, such as the ones from openWithHelper and popularDrugs, leaves forUserId null,
        // and the load runs with that value.
        Bundle extras = getArguments();
        if (extras != null) {
            if (extras.containsKey(USER_ID)) {
                forUserId = getArguments().getString(USER_ID, null);
            }
            if (extras.containsKey("HELPER_EDIT_DRUG")) {
                helper = true;
                Toast.makeText(getActivity(), getActivity().getString(R.string.poket_text_helper_edit_dosage), Toast.LENGTH_LONG).show();
            }
        } else {
            forUserId = sm.getUserId();
        }
        no_users = (TextView) rootView.findViewById(R.id.txt_no_users);
        Adapter = new UserDrugListAdapterAsync(getActivity().getApplicationContext(), udm, this);

        rx_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Animation in = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
                mTracker.send(new HitBuilders.EventBuilder().setCategory("UserDrugList").setAction("Open").build());
                new Logger(new CustomEvent("UserDrugList"), sm.getUserId(), "rx_arrow");
                Boolean ok = true;

                // A shift drug whose shift value is -1 is not expanded, and a short toast is shown
                // instead. Any other row reveals its hidden panel with a fade-in, hides both
                // arrows and the lower divider, and shows the shadows.
                if (udm.get(position).isShift && udm.get(position).shift_value.equals(-1)) {
                    ok = false;
                }
                if (ok) {
                    view.findViewById(R.id.rx_list).setBackgroundColor(getActivity().getResources().getColor(R.color.poket_background_primary));
                    view.findViewById(R.id.rel_hidden).startAnimation(in);
                    view.findViewById(R.id.rel_hidden).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.rx_divider_shadow).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.img_arrow).setVisibility(View.GONE);
                    view.findViewById(R.id.img_arrow2).setVisibility(View.GONE);
                    view.findViewById(R.id.rx_divider4).setVisibility(View.GONE);
                    view.findViewById(R.id.rx_divider_shadow_upper).setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.poket_user_alarm_on_demand), Toast.LENGTH_SHORT).show();
                }
            }
        });
        rx_list.setAdapter(Adapter);
        View footer = new View(getActivity());
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 250);
        footer.setLayoutParams(params);
        // This adds a blank 250-pixel footer after the last row. Passing isSelectable as false
        // keeps taps on it from reaching the click listener, where udm.get(position) would run
        // past the end of the list.
        rx_list.addFooterView(footer, null, false);
        // Crashlytics records any exception thrown while starting the task, such as
        // RejectedExecutionException from the pool. The view is still returned, with the progress
        // bar left showing.
        try {
            // Each load runs on the shared AsyncTask thread pool.
            new LoadAsyncUserDrugs().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return rootView;
    }

    /**
     * Opens AlarmEditScreen with the given id as RX_ID and request code 131. onActivityResult
     * checks for that code to decide on a full reload.
     */
    public void startRXEdit(Long userDrugListModel) {
        mTracker.send(new HitBuilders.EventBuilder().setCategory("UserDrugList").setAction("Edit").build());
        new Logger(new CustomEvent("UserDrugList"), sm.getUserId(), "startRXEdit");
        Intent i = new Intent(getActivity(), AlarmEditScreen.class);
        i.putExtra("RX_ID", userDrugListModel);
        startActivityForResult(i, 131);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled. Code 131 from startRXEdit clears udm and reloads from the
        // database, and any other OK result just redraws the adapter with its current data. An
        // exception while starting the reload is ignored, which leaves udm empty.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 131) {

                try {
                    if (!udm.isEmpty()) {
                        udm.clear();
                    }
                    new LoadAsyncUserDrugs().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {

                }
            } else {

                Adapter.notifyDataSetInvalidated();
                Adapter.notifyDataSetChanged();

            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private class LoadAsyncUserDrugs extends AsyncTask<Void, Void, ArrayList<UserDrugListModel>> {

        @Override
        protected ArrayList<UserDrugListModel> doInBackground(Void... voids) {
            // The pro interface loads every drug of the user through getAllDrugsForUserList, and
            // other levels use getDrugsForUserList. The rx id of each alarm then builds one
            // UserDrugListModel. A NullPointerException stops the loop and returns the rows built
            // so far, possibly none, so the result is never null.
            ArrayList<UserDrugListModel> udm_tem = new ArrayList<>();
            try {
                ArrayList<AlarmModel> model = new ArrayList<AlarmModel>();
                if (sm.isProInterface()) {
                    model = dbHelper.getAllDrugsForUserList(forUserId);
                } else {
                    model = dbHelper.getDrugsForUserList(forUserId);
                }

                if (model.size() != 0) {
                    for (int i = 0; i < model.size(); i++) {
                        udm_tem.add(new UserDrugListModel().UserDrugListModel(getActivity().getApplicationContext(), model.get(i).getRx_id()));
                    }
                }
            } catch (NullPointerException e) {

            }
            return udm_tem;
        }

        @Override
        protected void onPostExecute(ArrayList<UserDrugListModel> userDrugs) {
            // Runs on the main thread and hides the spinner first. It then hands the list to the
            // adapter and sizes opener to one slot per row, so 4 drugs give a Boolean[4] of nulls.
            pb.setVisibility(View.GONE);
            super.onPostExecute(userDrugs);
            if (userDrugs != null) {
                Adapter.setAlarms(userDrugs);
                Adapter.notifyDataSetChanged();
                opener = new Boolean[userDrugs.size()];
                udm = userDrugs;
                // An empty result hides the list and shows the empty-state text, and any other
                // result does the reverse. This lets a reload after an edit switch between the two
                // states.
                if (udm.size() == 0) {
                    rx_list.setVisibility(View.GONE);
                    no_users.setVisibility(View.VISIBLE);
                } else {
                    rx_list.setVisibility(View.VISIBLE);
                    no_users.setVisibility(View.GONE);
                }
            }
        }
    }
}
