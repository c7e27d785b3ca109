/*
 * Backs a list of local users in the create wizard, where each row shows the full name, the email,
 * a rounded avatar and a status icon that depends on the session role. The user list is held by
 * reference and read through getItem inside getView. getView reuses recycled row views and
 * rewrites every field on each bind. The SessionManager is built once in the constructor, while a
 * fresh AlarmDBHelper is made on every getView call for the per-user status check.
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

public class LocalUsersAdapterForCreateWizard extends BaseAdapter {

    /**
     * Same list object the caller passed in; setAlarms only swaps the reference and does not call
     * notifyDataSetChanged, so the caller has to.
     */
    private ArrayList<LocalUserModel> mAlarms;
    private Context mContext;
    private AlarmDBHelper dbHelper;
    private SessionManager sm;
    private Fragment fragment;

    public LocalUsersAdapterForCreateWizard(Context context, ArrayList<LocalUserModel> databaseDrugModel, Fragment fragment) {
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
        // A null list counts as zero rows, so the list view asks for no items.
        return (mAlarms != null) ? mAlarms.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (mAlarms != null) ? mAlarms.get(position) : null;
    }

    public void clear() {
        // Empties the caller's own list, since the constructor keeps the reference rather than a
        // copy.
        mAlarms.clear();
    }

    @Override
    public long getItemId(int position) {
        // The row id is the model's id field, not its position.
        return (mAlarms != null) ? mAlarms.get(position).id : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        dbHelper = new AlarmDBHelper(mContext);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated only when no recycled view is offered; attachToRoot is false because the
            // list view adds the row itself.
            convertView = inflater.inflate(
                    R.layout.local_user_view_for_create, parent, false);
        }

        LocalUserModel model = (LocalUserModel) getItem(position);
        TextView txtName = ((TextView) convertView
                .findViewById(R.id.local_user_row_item));
        // Name and surname are joined by one space, so an empty surname leaves a trailing space.
        txtName.setText(model.getName() + " " + model.getSurname());

        TextView txtSub = ((TextView) convertView
                .findViewById(R.id.local_user_row_sub_item));
        txtSub.setText(model.getEmail());

        ImageView action = (ImageView) convertView.findViewById(R.id.action_image);
        ImageView image = (ImageView) convertView.findViewById(R.id.local_user_row_image);

        // Status icon is only shown to caregivers and doctors
        if (sm.isCareGiver() || sm.isDoctor()){
            // The database answer for this user's id picks either a green check or a red warning
            // icon, each tinted by its own colour filter.
            if (dbHelper.isEverythingOk(model.getUserId())) {
                action.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_done_black_24dp ));
                action.setColorFilter(mContext.getResources().getColor(R.color.Mobilny_czcionka_zielony_jasny));
            } else {
                action.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_warning_red_24dp  ));
                action.setColorFilter(mContext.getResources().getColor(R.color.poket_accent));
            }

        } else {
            action.setVisibility(View.GONE);
        }
        Bitmap b = null;
        // The image view is reset to the layout's placeholder first, so a missing photo or a
        // NullPointerException while loading or rounding it shows the placeholder.
        image.setImageResource(R.drawable.ic_account_circle_grey600_24dp);
        try {
            b = model.getUserPhotoDrawable(mContext);
            RoundedAvatarDrawable r = new RoundedAvatarDrawable(b);
            image.setImageDrawable(r);
        } catch (NullPointerException e) {
        }


    return convertView;
}
}
