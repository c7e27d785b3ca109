/*
 * Lists an alarm's dosages as rows, each showing a time, a dosage text and an edit icon tinted a
 * secondary text colour. The time shown is zero-padded 24-hour by default. When LocationHelper
 * reports a US-type location, it is replaced by TimeFormatterHelper's conversion. The list is read
 * as set and is never filtered.
 */
package com.ixdebex.main.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdebex.main.R;
import com.ixdebex.main.helpers.LocationHelper;
import com.ixdebex.main.helpers.TimeFormatterHelper;
import com.ixdebex.main.models.AlarmModel;

import java.util.ArrayList;

public class DosagesAdapterForAlarmCreate extends BaseAdapter {


    private Context mContext;
    private ArrayList<AlarmModel> mAlarms;

    public DosagesAdapterForAlarmCreate(Context context, ArrayList<AlarmModel> alarms) {
        mContext = context;
        mAlarms = alarms;
    }

    /**
     * Swaps the list without notifying, so the caller must call notifyDataSetChanged.
     */
    public void setAlarms(ArrayList<AlarmModel> alarms) {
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
        if(convertView == null){

            LayoutInflater inflater= (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.dosages_row_list , parent, false);

        }

        AlarmModel item = (AlarmModel) getItem(position);

        TextView tvTimeDosage = (TextView) convertView.findViewById(R.id.tv_timeDosage);

        // Each part is padded to two digits. For example, hour 7 and minute 5 give "07:05".
        String localized_time = String.format("%02d", (item.getTimeHour())) + ":" + String.format("%02d", item.getTimeMinute());
        // The US branch is built from the corrected hour and minute, which are different getters
        // from the two used for the default text above.
        if(new LocationHelper().LocationUSType()){
            localized_time = new TimeFormatterHelper().From24UsingHourAndMinuteFromString(item.getCorrectedTimeHour(), item.getCorrectedTimeMinute());
        }

        tvTimeDosage.setText(localized_time);

        TextView tvDescriptionDosage = (TextView) convertView.findViewById(R.id.tv_descDosage);

        tvDescriptionDosage.setText(item.getAlarmDosage());

        ImageView imageView = (ImageView)convertView.findViewById(R.id.editDosage) ;
        int color = mContext.getResources().getColor(R.color.poket_text_secondary);
        // SRC_IN keeps the icon's shape from its alpha and paints all of it in the given colour.
        PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        imageView.setColorFilter(porterDuffColorFilter);

        return convertView;
    }
}
