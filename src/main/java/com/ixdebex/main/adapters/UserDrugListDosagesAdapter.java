/*
 * Fills one grid cell per AlarmModel with its dose time, its dosage and a time-of-day label. The
 * time is the corrected hour and minute joined by a colon or, when LocationHelper reports US type,
 * the same hour and minute strings reformatted by TimeFormatterHelper.
 */
package com.ixdebex.main.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdebex.main.R;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.helpers.LocationHelper;
import com.ixdebex.main.helpers.TimeFormatterHelper;
import com.ixdebex.main.models.AlarmModel;

import java.util.ArrayList;

public class UserDrugListDosagesAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<AlarmModel> mAlarms;
    private AlarmDBHelper dbHelper;

	public UserDrugListDosagesAdapter(Context c, ArrayList<AlarmModel> alarms) {
		mContext = c;
		mAlarms = alarms;
	}

	public void setAlarms(ArrayList<AlarmModel> alarms) {
		mAlarms = alarms;
	}

	public int getCount() {
		return mAlarms != null ? mAlarms.size() : 0;
	}

	public Object getItem(int position) {
		return mAlarms != null ? mAlarms.get(position) : null;
	}

	/**
	 * The row id is the alarm's id field, or 0 when no list is set.
	 */
	public long getItemId(int position) {
		return mAlarms != null ? mAlarms.get(position).id : 0;
	}

	/**
	 * All cells share one layout, so a recycled convertView is reused as it is, and both text
	 * views are rewritten on each call.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
        dbHelper = new AlarmDBHelper(mContext);
		if (convertView == null) {
			final LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(
					R.layout.user_drug_list_dosages_item, parent, false);
		}
		
		// position must lie inside the list, or List.get throws IndexOutOfBoundsException.
		AlarmModel model = (AlarmModel) getItem(position);
		

        TextView dbName = (TextView) convertView .findViewById(R.id.user_drug_list_dosages_text);
        // String.format adds no padding here, so the hour and minute appear exactly as returned;
        // for example, "7" and "05" give "7:05".
        String localized_time = String.format("%s:%s", model.getCorrectedTimeHour(), model.getCorrectedTimeMinute());
        LocationHelper lh = new LocationHelper();
        if(lh.LocationUSType()){
            TimeFormatterHelper tfh = new TimeFormatterHelper();
            localized_time = tfh.From24UsingHourAndMinuteFromString(model.getCorrectedTimeHour(), model.getCorrectedTimeMinute());
        }

    	// The cell shows the formatted time, a space, then the value of getAlarmDosage.
    	dbName.setText(localized_time + " " + model.getAlarmDosage());

        TextView todName = (TextView) convertView .findViewById(R.id.user_drug_list_type_of_day);

        // The flags are checked in order and a later true flag overwrites an earlier one, so
        // evening wins over morning. If none is set, the label is left empty.
        todName.setText("");
        if(model.TIME_OF_DAY_0){
            todName.setText(mContext.getResources().getString(R.string.poket_dosages_timeday_morning));
        }

        if(model.TIME_OF_DAY_1){
            todName.setText(mContext.getResources().getString(R.string.poket_dosages_timeday_midday));
        }

        if(model.TIME_OF_DAY_2){
            todName.setText(mContext.getResources().getString(R.string.poket_dosages_timeday_after_midday));
        }

        if(model.TIME_OF_DAY_3){
            todName.setText(mContext.getResources().getString(R.string.poket_dosages_timeday_evening));
        }

		return convertView;
	}

}
