/*
 * Backs a list of local users for messaging: each row shows the user's name, or the email when the
 * name is empty, beside a rounded gray avatar. Rows are reused when the list view offers a
 * recycled view. getView reads each model through getItem, which returns an entry from the list
 * held by reference.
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
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.models.LocalUserModel;
import com.ixdebex.main.session.SessionManager;
import com.heinrichreimersoftware.materialdrawer.drawable.RoundedAvatarDrawable;

import java.util.ArrayList;

public class LocalUsersAdapterForMessages extends BaseAdapter {

    /**
     * The caller's list, held by reference; setAlarms replaces it without notifying observers.
     */
    private ArrayList<LocalUserModel> mAlarms;
    private Context mContext;
    private AlarmDBHelper dbHelper;
    private SessionManager sm;
    private Fragment fragment;

    public LocalUsersAdapterForMessages(Context context, ArrayList<LocalUserModel> databaseDrugModel, Fragment fragment) {
        mContext = context;
        this.mAlarms = databaseDrugModel;
        this.sm = new SessionManager(context);
        this.fragment = fragment;
    }

    public void setAlarms(ArrayList<LocalUserModel> alarms) {
        this.mAlarms = alarms;
    }

    @Override
    public int getCount() {
        return (mAlarms != null) ? mAlarms.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (mAlarms != null) ? mAlarms.get(position) : null;
    }

    public void clear() {
        // Clears the caller's list too, as no copy is made.
        mAlarms.clear();
    }

    @Override
    public long getItemId(int position) {
        // The row id comes from the model's id field.
        return (mAlarms != null) ? mAlarms.get(position).id : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        dbHelper = new AlarmDBHelper(mContext);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    R.layout.local_user_message_viwew, parent, false);
        }

        LocalUserModel model = (LocalUserModel) getItem(position);
        TextView txtName = ((TextView) convertView
                .findViewById(R.id.local_user_row_item));
        // Only an exactly empty name falls back to the email, so a name made of spaces still shows
        // as name plus surname.
        if(model.getName().equalsIgnoreCase("")){
            txtName.setText(model.getEmail());
        }else {
        txtName.setText(model.getName() + " " + model.getSurname());
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.local_user_row_image);

        Bitmap b = null;

            // The gray photo is rounded and set straight away; no placeholder is set before it.
            b = model.getUserPhotoDrawableGray(mContext);

            RoundedAvatarDrawable r = new RoundedAvatarDrawable(b);

            image.setImageDrawable(r);


    return convertView;
}
}
