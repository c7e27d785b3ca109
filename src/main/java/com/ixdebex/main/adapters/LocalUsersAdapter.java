/*
 * Lists local users with full name, email and rounded photo. For a caregiver or doctor session it
 * adds a status icon per user: a green done mark when dbHelper.isEverythingOk passes for that
 * user, a red warning otherwise. A tap opens the user's details through the fragment only when the
 * session is a caregiver and the user's role id is neither "-1" nor "2". Every other tap shows the
 * caregiver warning. The context must be a DrawerActivity and the fragment a LocalUserListView,
 * since clicks cast them to those types.
 */
package com.ixdebex.main.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdebex.main.R;
import com.ixdebex.main.caregiver.LocalUserListView;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.drawer.DrawerActivity;
import com.ixdebex.main.models.LocalUserModel;
import com.ixdebex.main.session.SessionManager;
import com.heinrichreimersoftware.materialdrawer.drawable.RoundedAvatarDrawable;

import java.util.ArrayList;

public class LocalUsersAdapter extends BaseAdapter{

    private Context mContext;
    private ArrayList<LocalUserModel> mAlarms;
    private Fragment fragment;
    /**
     * Created once in the constructor and read on every bind and every tap to check the session
     * role.
     */
    private SessionManager sm;
    private AlarmDBHelper dbHelper;

    public LocalUsersAdapter(Context context, ArrayList<LocalUserModel> databaseDrugModel, Fragment fragment){
        mContext = context;
        mAlarms = databaseDrugModel;
        this.sm = new SessionManager(context);
        this.fragment = fragment;
    }

    public void setAlarms(ArrayList<LocalUserModel> alarms) {
        mAlarms = alarms;
    }

    @Override
    public int getCount() {
        return mAlarms != null ? mAlarms.size() : 0;
    }

    @Override
    public Object getItem(int position) { return  mAlarms != null ? mAlarms.get(position) : null; }

    public void clear(){
        mAlarms.clear();
    }

    @Override
    public long getItemId(int position) { return  mAlarms != null ? mAlarms.get(position).id : 0;}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        dbHelper = new AlarmDBHelper(mContext);
        if(convertView == null){

            LayoutInflater inflater= (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.local_user_view , parent, false);

        }

        // The model is captured as final so the click listener below can read its role and user
        // id.
        final LocalUserModel model = (LocalUserModel) getItem(position);

        TextView txtName = (TextView) convertView.findViewById(R.id.local_user_row_item);
        // Name and surname are joined with one space, e.g. "Anna" and "Nowak" give "Anna Nowak".
        txtName.setText(model.getName() + " " + model.getSurname());

        TextView txtSub = (TextView) convertView.findViewById(R.id.local_user_row_sub_item);
        txtSub.setText(model.getEmail());

        ImageView image2 = (ImageView)convertView.findViewById(R.id.action_image);

        ImageView image = (ImageView)convertView.findViewById(R.id.local_user_row_image);

        // The status icon is shown only for caregiver or doctor sessions. Otherwise it is hidden
        // with GONE, taking no space.
        if(sm.isCareGiver() || sm.isDoctor()){
            if(dbHelper.isEverythingOk(model.getUserId())){
                image2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_done_black_24dp));
                // The tint colours the done icon green. The warning branch below tints with the
                // accent colour instead.
                image2.setColorFilter(mContext.getResources().getColor(R.color.Mobilny_czcionka_zielony_jasny));
            }else{
                image2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_warning_red_24dp));
                image2.setColorFilter(mContext.getResources().getColor(R.color.poket_accent));
            }
        }else{
            image2.setVisibility(View.GONE);
        }

        // The photo bitmap comes from the model and is wrapped so it draws rounded.
        Bitmap b = model.getUserPhotoDrawable(mContext);
        image.setImageDrawable(new RoundedAvatarDrawable(b));

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Role ids are compared as strings, ignoring case. For example, in a caregiver
                // session role "3" opens details, role "2" shows the warning, and in any other
                // session every role shows the warning.
                if(!model.getRoleId().equalsIgnoreCase("-1")) {
                    if (sm.isCareGiver()) {
                        if(model.getRoleId().equalsIgnoreCase("2")){
                            ((DrawerActivity) mContext).showSnac(mContext.getString(R.string.your_caregiver_warning));
                        }else {
                            ((LocalUserListView) fragment).loadUserDetails(model.getUserId());
                        }
                    } else {
                        ((DrawerActivity) mContext).showSnac(mContext.getString(R.string.your_caregiver_warning));
                    }
                } else {
                    ((DrawerActivity) mContext).showSnac(mContext.getString(R.string.your_caregiver_warning));
                }
            }
        });

        return convertView;
    }
}
