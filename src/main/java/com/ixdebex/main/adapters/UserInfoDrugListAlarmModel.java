/*
 * Lists AlarmModel entries as simple rows that show each alarm's name beside a fixed medicine
 * icon. All rows share one layout, so a recycled convertView is reused, and each bind rewrites the
 * name and the icon.
 */
package com.ixdebex.main.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdebex.main.R;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.database.DrugDatabase;
import com.ixdebex.main.models.AlarmModel;
import com.ixdebex.main.session.SessionManager;

import java.util.List;

public class UserInfoDrugListAlarmModel extends BaseAdapter {
    private Context mContext;
    private List<AlarmModel> mAlarms;
    private AlarmDBHelper dbHelper;
    private DrugDatabase db;


    /**
     * Builds an AlarmDBHelper, and a DrugDatabase on the database chosen by
     * SessionManager.databaseSelector.
     */
    public UserInfoDrugListAlarmModel(Context c, List<AlarmModel> databaseDrugModel) {
        mContext = c;
        mAlarms = databaseDrugModel;

        dbHelper = new AlarmDBHelper(mContext);
        SessionManager sm = new SessionManager(c);

        db = new DrugDatabase(mContext, sm.databaseSelector());

    }

    public void setAlarms(List<AlarmModel> alarms) {
        mAlarms = alarms;
    }

    public int getCount() {
        return mAlarms != null ? mAlarms.size() : 0;
    }

    public Object getItem(int position) {
        return mAlarms != null ? mAlarms.get(position) : null;
    }

    /**
     * mAlarms is the list that was passed in, so clear empties the caller's list too; it must not
     * be null.
     */
    public void clear() {
        mAlarms.clear();
    }

    /**
     * The row id is the alarm's id field, or 0 when no list is set.
     */
    public long getItemId(int position) {
        return mAlarms != null ? mAlarms.get(position).id : 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            final LayoutInflater mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(
                    R.layout.database_alarmmodel_drugs_row, parent, false);

        }

        // position must lie inside the list, or List.get throws IndexOutOfBoundsException.
        AlarmModel model = (AlarmModel) getItem(position);

        TextView txtName = (TextView) convertView.findViewById(R.id.database_drugs_row_item);

        txtName.setText(model.getName());

        TextView txtSub = (TextView) convertView.findViewById(R.id.database_drugs_row_sub);

        ImageView view = (ImageView) convertView.findViewById(R.id.database_drugs_row_image);

        view.setImageResource(R.drawable.med_other_white_24dp);


        // Setting a click listener makes the row clickable, so the row takes the tap itself
        // instead of leaving it to the list's item-click handling.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }

        });

        return convertView;
    }

}
