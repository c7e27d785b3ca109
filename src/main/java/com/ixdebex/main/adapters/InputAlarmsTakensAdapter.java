/*
 * Lists alarms as single-line text rows, with the text shaped by the kind of alarm. Weekly repeats
 * show the name, time and days. Shift alarms show only the name, and other alarms show the name
 * and time. An id of -1 overrides all of these with the bare name. There are two constructors, one
 * storing a fragment and one without it.
 */
package com.ixdebex.main.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdebex.main.R;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.expanders.ExpandList;
import com.ixdebex.main.helpers.LocationHelper;
import com.ixdebex.main.helpers.TimeFormatterHelper;
import com.ixdebex.main.models.AlarmModel;

import java.util.List;

public class InputAlarmsTakensAdapter extends BaseAdapter{

    private Context mContext;
    private List<AlarmModel> mAlarms;
    private AlarmDBHelper dbHelper;
    ExpandableListAdapter listAdapter;
    ExpandList expListView;
    Fragment fragment;

    public InputAlarmsTakensAdapter(Context context, List<AlarmModel> alarms , Fragment fragment) {
        mContext = context;
        mAlarms = alarms;
        this.fragment = fragment;
    }

    public InputAlarmsTakensAdapter(Context context, List<AlarmModel> alarms) {
        mContext = context;
        mAlarms = alarms;
    }

    /**
     * Swaps the list without notifying; the caller must call notifyDataSetChanged.
     */
    public void setAlarms(List<AlarmModel> alarms) {
        mAlarms = alarms;
    }

    @Override
    public int getCount() {
        return mAlarms != null ? mAlarms.size() : 0;
    }

    @Override
    public Object getItem(int position) { return  mAlarms != null ? mAlarms.get(position) : null; }

    @Override
    public long getItemId(int position) { return  mAlarms != null ? mAlarms.get(position).id : 0;}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        dbHelper = new AlarmDBHelper(mContext);
        if(convertView == null){

            LayoutInflater inflater= (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.alarm_takens , parent, false);

        }

        AlarmModel item = (AlarmModel) getItem(position);

        TextView at_drug_name = (TextView) convertView.findViewById(R.id.at_drug_name);

        // Corrected hour and minute are joined with a colon. No padding is added here.
        String localized_time = item.getCorrectedTimeHour() + ":" + item.getCorrectedTimeMinute();
        // When LocationHelper reports a US-type location, TimeFormatterHelper's text replaces the
        // plain one.
        if(new LocationHelper().LocationUSType()){
            localized_time = new TimeFormatterHelper().From24UsingHourAndMinuteFromString(item.getCorrectedTimeHour(), item.getCorrectedTimeMinute());
        }

        String time;
        // repeatWeekly is tested first, so an alarm that is both weekly and a shift shows the time
        // and days.
        if (item.repeatWeekly) {
            time = item.getName() + " " + localized_time + " - " + item.getStringDays();
        } else if(item.isShift){
            time = item.getName();
        } else {
            time = item.getName() + " " + localized_time;
        }

        at_drug_name.setText(time);

        // Runs after the text above is set, so an id of -1 always ends up showing only the name.
        if(item.id == -1){
            at_drug_name.setText(item.getName());
        }

        return convertView;
    }
}
