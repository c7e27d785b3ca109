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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ixdebex.main.R;
import com.ixdebex.main.adapters.RxListAdapter;
import com.ixdebex.main.alarmmanager.AlarmManagerHelper;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.http.ChangeRxAlarmState;
import com.ixdebex.main.itemviews.AlarmEditScreen;
import com.ixdebex.main.models.AlarmModel;
import com.ixdebex.main.session.SessionManager;

import java.util.ArrayList;
import java.util.List;

public class UserDrugsListFragment  extends Fragment
{
    ListView rx_list;
    ProgressBar pb;
    AlarmDBHelper dbHelper;
    SessionManager sm;
    public static String USER_ID = "UserId";
    /**
     * Puts the user id in the fragment arguments, which Android keeps when it re-creates the
     * fragment, rather than in a field.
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
        dbHelper = new AlarmDBHelper(getActivity().getApplicationContext());
        sm = new SessionManager(getActivity().getApplicationContext());
        rx_list = (ListView) rootView.findViewById(R.id.rx_list);
        pb = (ProgressBar)rootView.findViewById(R.id.pbHeaderProgress);

        List<AlarmModel> model = new ArrayList<>();
        Bundle extras = getArguments();
        // No arguments loads every header. Arguments holding USER_ID load only that user's
        // headers. Arguments without that key leave the list empty.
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
        Adapter = new RxListAdapter(getActivity().getApplicationContext(), model,this);

        rx_list.setAdapter(Adapter);
        return rootView;
    }
    public void startEditRx(long id)
    {
        Intent i = new Intent(getActivity(), AlarmEditScreen.class);
        i.putExtra("RX_ID", id);
        startActivityForResult(i, 131);
    }
    public void setVibraState(long id,boolean state)
    {
        dbHelper.setVibraState(id,state);
    }

    private RxListAdapter Adapter;



    /**
     * Opens a dialog with no title and fills its dosage field from the alarm found by its remote
     * id.
     */
    public void startEditAlarm(long id)
    {
        final long Id = id;
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_date_picker);
        final EditText dosage = (EditText) dialog.findViewById(R.id.cdp_dosage);
        dialog.show();
        AlarmModel model = new AlarmModel();
        final AlarmModel am = dbHelper.getAlarmByRemoteId(Id);

        dosage.setText(am.getAlarmDosage());

        final Integer hour = am.getTimeHour();
        final Integer minute = am.getTimeMinute();


    }
    /**
     * Every scheduled alarm is cancelled before the state changes and rescheduled only after the
     * local row is updated. The remote update runs asynchronously through execute().
     * Integer.valueOf throws NumberFormatException if the session user id is not numeric.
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
        // On RESULT_OK the list reloads from getRxHeader(), the header query without a user id,
        // and the adapter is told to redraw.
        if(resultCode == Activity.RESULT_OK){

            Adapter.setAlarms(dbHelper.getRxHeader());
            Adapter.notifyDataSetInvalidated();
            Adapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

    }
}
