/*
 * Shows a user's details as a list of different row kinds, where each UserInfoListModel's type
 * picks the layout and content. Type 0 fills name, email and phone from localUserModel. Type 1
 * nests the model's alarms through UserInfoDrugListAlarmModel, and type 3 nests up to three alarm
 * takens loaded through AlarmDBHelper. Types 2, 4 and 5 only inflate a layout. Each row's view id
 * is set to its type and the adapter itself handles clicks, opening allergies through the
 * UserDetailsView context for type 5.
 */
package com.ixdebex.main.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdebex.main.R;
import com.ixdebex.main.adapters.expandables.NestedListView;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.database.DrugDatabase;
import com.ixdebex.main.itemviews.UserDetailsView;
import com.ixdebex.main.models.UserInfoListModel;
import com.ixdebex.main.session.SessionManager;

import java.util.List;

public class UserInfoAdapter extends BaseAdapter implements View.OnClickListener {
    Activity activity;
    private Context mContext;
    private List<UserInfoListModel> mAlarms;
    private AlarmDBHelper dbHelper;
    private DrugDatabase db;
    private SessionManager sm;

    /**
     * SessionManager picks the database handed to DrugDatabase. The AlarmDBHelper is created once
     * here and later used to load type 3 rows.
     */
    public UserInfoAdapter(Context c, List<UserInfoListModel> databaseDrugModel, Activity activity) {
        mContext = c;
        mAlarms = databaseDrugModel;
        sm = new SessionManager(c);
        dbHelper = new AlarmDBHelper(mContext);
        db = new DrugDatabase(mContext, sm.databaseSelector());

    }

    public void setAlarms(List<UserInfoListModel> alarms) {
        mAlarms = alarms;
    }

    public int getCount() {
        return mAlarms != null ? mAlarms.size() : 0;
    }

    public Object getItem(int position) {
        return mAlarms != null ? mAlarms.get(position) : null;
    }

    /**
     * mAlarms is the caller's own list, so clear empties that list too; it must not be null.
     */
    public void clear() {
        mAlarms.clear();
    }

    /**
     * The row id is the model's id field, or 0 when no list is set.
     */
    public long getItemId(int position) {
        return mAlarms != null ? mAlarms.get(position).id : 0;
    }

    public View getView(int position, View convertView, final ViewGroup parent) {


        // The model is read before the null check, but rows are only filled when convertView is
        // null. Rows differ in layout and data, so a reused view is dropped and the row built anew.
        UserInfoListModel model = (UserInfoListModel) getItem(position);
        convertView = null;


        if (convertView == null) {


            final LayoutInflater mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // type must be 0 to 5. Any other value leaves convertView null, and the setId call
            // below then throws a NullPointerException.
            switch (model.type) {
                case 0:
                    convertView = mInflater.inflate(
                            R.layout.user_info_row_1, parent, false);
                    TextView txtName = (TextView) convertView.findViewById(R.id.userList_txt_main);
                    // String concatenation writes "null" in place of a missing name or surname.
                    txtName.setText(model.localUserModel.getName() + " " + model.localUserModel.getSurname());
                    TextView txtSub = (TextView) convertView.findViewById(R.id.userList_txt_sub);
                    txtSub.setText(model.localUserModel.getEmail());

                    TextView txtNumer = (TextView) convertView.findViewById(R.id.userList_txt_number);
                    txtNumer.setText(model.localUserModel.getPhone());
                    ImageView view = (ImageView) convertView.findViewById(R.id.imageView8);


                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    break;
                case 1:
                    convertView = mInflater.inflate(
                            R.layout.user_info_row_2, parent, false);
                    NestedListView listView = (NestedListView) convertView.findViewById(R.id.listView2);
                    // A new nested adapter is built whenever this row is created, and since
                    // convertView is discarded above, that is every getView call.
                    listView.setAdapter(new UserInfoDrugListAlarmModel(mContext, model.alarmModels));
                    break;
                case 2:
                    convertView = mInflater.inflate(
                            R.layout.user_info_row_3, parent, false);
                    break;
                case 3:
                    convertView = mInflater.inflate(
                            R.layout.user_info_row_4, parent, false);
                    NestedListView lv = (NestedListView) convertView.findViewById(R.id.listview_dosages);
                    // Asks for the takens of this user's id, capped at 3, and passes null as the
                    // third adapter argument.
                    lv.setAdapter(new AlarmTakensAdapterNew(mContext, dbHelper.getAlarmsTakensForUserIdLimit(model.localUserModel.getUserId(), 3), null));
                    break;
                case 4:
                    convertView = mInflater.inflate(
                            R.layout.user_info_row_5, parent, false);
                    break;
                case 5:
                    convertView = mInflater.inflate(
                            R.layout.user_info_row_allergies, parent, false);

            }
            // onClick reads this id back to tell the row kinds apart.
            convertView.setId(model.type);
            convertView.setOnClickListener(this);
        }
        return convertView;
    }

    /**
     * Only id 5 is handled, and mContext must then be a UserDetailsView or the cast throws
     * ClassCastException.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case 5:
                ((UserDetailsView) mContext)
                        .loadUserAllergies();
                break;

        }


    }



}
