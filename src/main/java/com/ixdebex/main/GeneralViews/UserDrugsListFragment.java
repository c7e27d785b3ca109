/*
 * Shows Rx headers from the local alarm database in a ListView through RxListAdapter, either for
 * the user id in the fragment arguments or, with no arguments, all of them. The adapter is handed
 * this fragment, and the public methods act on row ids. startEditRx opens AlarmEditScreen for a
 * result, and onActivityResult reloads the list. startEditAlarm edits one dose in a dialog.
 * setVibraState and setAlarmState write to the database. Dose and on/off changes sit between
 * AlarmManagerHelper.cancelAlarms and setAlarms and also start a task from the http package.
 * onCreateView must run first, since it creates the database helper, session and adapter that the
 * other methods use.
 */
package com.ixdebex.main.GeneralViews;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdebex.main.R;
import com.ixdebex.main.adapters.RxListAdapter;
import com.ixdebex.main.alarmmanager.AlarmManagerHelper;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.http.ChangeAlarmTimePush;
import com.ixdebex.main.http.ChangeRxAlarmState;
import com.ixdebex.main.itemviews.AlarmEditScreen;
import com.ixdebex.main.models.AlarmModel;
import com.ixdebex.main.session.SessionManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class UserDrugsListFragment  extends Fragment
{
    ListView rx_list;
    ProgressBar pb;
    AlarmDBHelper dbHelper;
    SessionManager sm;
    public static String USER_ID = "UserId";
    /**
     * Always sets arguments, so instances made here take the per-user branch in onCreateView; only
     * a fragment built without arguments lists every header.
     */
    public static UserDrugsListFragment newInstance(String user_id)
    {
        UserDrugsListFragment udlf = new UserDrugsListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(USER_ID,user_id);
        udlf.setArguments(bundle);
        return udlf;
    }
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState)
    {

        View rootView = inflater.inflate(R.layout.rx_activity_list, container, false);
        // Built from the application context rather than the activity, and kept in fields for
        // every later call.
        dbHelper = new AlarmDBHelper(getActivity().getApplicationContext());
        sm = new SessionManager(getActivity().getApplicationContext());
        rx_list = (ListView) rootView.findViewById(R.id.rx_list);
        pb = (ProgressBar)rootView.findViewById(R.id.pbHeaderProgress);

        List<AlarmModel> model = new ArrayList<>();
        Bundle extras = getArguments();
        // Three cases: no arguments loads every header with getRxHeader, arguments holding USER_ID
        // load that user's headers, and arguments without the key leave the list empty.
        if (extras != null)
        {
            if (extras.containsKey(USER_ID))
            {
                String userId = getArguments().getString(USER_ID, null);
                model = dbHelper.getRxHeaderForUserId(userId);
            }
        }
        else {
            model = dbHelper.getRxHeader();
        }
        // The adapter gets this fragment as its third argument and is kept in Adapter for
        // startEditAlarm and onActivityResult.
        Adapter = new RxListAdapter(getActivity().getApplicationContext(), model,this);

        rx_list.setAdapter(Adapter);
        return rootView;
    }
    /**
     * Passes the row id as the RX_ID extra with request code 131; the outcome arrives in
     * onActivityResult.
     */
    public void startEditRx(long id)
    {
        Intent i = new Intent(getActivity(), AlarmEditScreen.class);
        i.putExtra("RX_ID", id);
        startActivityForResult(i, 131);
    }
    /**
     * Writes the row's vibrate flag straight to the database; alarms are not cancelled or set
     * again here.
     */
    public void setVibraState(long id,boolean state)
    {
        dbHelper.setVibraState(id,state);
    }

    private RxListAdapter Adapter;



    /**
     * Opens a dialog with no title, filled from the alarm found by its remote id, in which the
     * dose's time and dosage are changed as in AlarmEditScreen's dose dialog.
     */
    public void startEditAlarm(long id)
    {
        final long Id = id;
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_date_picker);
        final TextView dosage = (TextView) dialog.findViewById(R.id.input_alarm_taken_dosage);
        dialog.show();
        AlarmModel model = new AlarmModel();
        // The lookup is by remote id; the model's dosage text, hour and minute fill the dialog and
        // seed the calendar that the step buttons change.
        final AlarmModel am = dbHelper.getAlarmByRemoteId(Id);

        dosage.setText(am.getAlarmDosage());

        final Integer hour = am.getTimeHour();
        final Integer minute = am.getTimeMinute();
        // Only hour and minute are set, so cal keeps today's date and current seconds; just
        // HOUR_OF_DAY and MINUTE are read back.
        final Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        final TextView hour_txt = (TextView) dialog.findViewById(R.id.hour);
        final TextView minute_txt = (TextView) dialog.findViewById(R.id.minute);
        // Hours wrap across midnight and 5-minute steps carry into the hour.
        View.OnClickListener timeStep = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: at 23:55, minute_plus shows 00 and 00; at 00:10, hour_minus shows 23
                // and 10.
                if (v.getId() == R.id.hour_plus || v.getId() == R.id.hour_minus)
                    cal.add(Calendar.HOUR_OF_DAY, v.getId() == R.id.hour_plus ? 1 : -1);
                if (v.getId() == R.id.minute_plus || v.getId() == R.id.minute_minus)
                    cal.add(Calendar.MINUTE, v.getId() == R.id.minute_plus ? 5 : -5);
                hour_txt.setText(String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)));
                minute_txt.setText(String.format("%02d", cal.get(Calendar.MINUTE)));
            }
        };
        hour_txt.setText(String.format("%02d", hour));
        minute_txt.setText(String.format("%02d", minute));
        dialog.findViewById(R.id.hour_plus).setOnClickListener(timeStep);
        dialog.findViewById(R.id.hour_minus).setOnClickListener(timeStep);
        dialog.findViewById(R.id.minute_plus).setOnClickListener(timeStep);
        dialog.findViewById(R.id.minute_minus).setOnClickListener(timeStep);
        // Same dosage formats as AlarmEditScreen ("1.0x tablet" or "2 tablets"), in quarters, not
        // below 0.25.
        View.OnClickListener dosageStep = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: "1.0x tablet" splits on "x " into 1.0 and tablet, so plus shows "1.25x
                // tablet"; "2 tablets" has no "x ", splits on the space, and plus shows "2.25x
                // tablets". Float plus the double 0.25 gives a double, which sets the digits
                // shown.
                String[] x = dosage.getText().toString().split("x ");
                if (x.length == 1)
                    x = dosage.getText().toString().split(" ");
                Float i = Float.valueOf(x[0]);
                if (v.getId() == R.id.dosage_plus)
                    dosage.setText(i + 0.25 + "x " + x[1]);
                else
                    dosage.setText((i != 0.25 ? i - 0.25 : 0.25) + "x " + x[1]);
            }
        };
        dialog.findViewById(R.id.dosage_plus).setOnClickListener(dosageStep);
        dialog.findViewById(R.id.dosage_minus).setOnClickListener(dosageStep);
        dialog.findViewById(R.id.input_alarm_taken_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new hour, minute and dosage go into the loaded model first, so both the
                // database update and the http task see them.
                am.timeHour = cal.get(Calendar.HOUR_OF_DAY);
                am.timeMinute = cal.get(Calendar.MINUTE);
                am.alarmDosage = dosage.getText().toString();
                // Alarms are cancelled before the row changes and set again only after the update
                // and the task start.
                AlarmManagerHelper.cancelAlarms(getActivity());
                // Shift schedules keep their time through updateOnDateTime, as in AlarmEditScreen.
                if (am.isShift)
                    dbHelper.updateOnDateTime(am);
                else
                    dbHelper.updateTime(am);
                new ChangeAlarmTimePush(getActivity().getApplicationContext(), am).execute();
                AlarmManagerHelper.setAlarms(getActivity());
                // Each row reads its dose lines from the database when it is drawn again.
                Adapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.input_alarm_taken_btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without writing anything.
                dialog.dismiss();
            }
        });
    }
    /**
     * Cancels alarms, starts ChangeRxAlarmState with the row id cast to int, 0, the flag and the
     * session user id through Integer.valueOf, stores the state locally, then sets alarms again.
     */
    public void setAlarmState(long rx_id,Boolean isChecked)
    {
        AlarmManagerHelper.cancelAlarms(getActivity());
        ChangeRxAlarmState alarm_state = new ChangeRxAlarmState(getActivity().getApplicationContext(), (int)rx_id, 0, isChecked,Integer.valueOf(sm.getUserId()));
        alarm_state.execute();
        dbHelper.setRxState(rx_id, isChecked);
        AlarmManagerHelper.setAlarms(getActivity());
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK the list reloads the same headers that onCreateView loaded,
        // and the adapter is told to redraw.
        if(resultCode == Activity.RESULT_OK){

            // requestCode is not checked, so any child returning RESULT_OK triggers the reload;
            // other result codes leave the list as it is.
            Bundle extras = getArguments();
            if (extras == null)
                Adapter.setAlarms(dbHelper.getRxHeader());
            else if (extras.containsKey(USER_ID))
                Adapter.setAlarms(dbHelper.getRxHeaderForUserId(extras.getString(USER_ID, null)));
            Adapter.notifyDataSetInvalidated();
            Adapter.notifyDataSetChanged();
        }
    }
    /**
     * Only calls the superclass; all setup happens in onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

    }
}
