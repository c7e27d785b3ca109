/*
 * Feeds a list view with one row per AppointmentModel, showing its title, description, location
 * and a rounded user photo. The count, item and id methods all read the current list and treat a
 * null list as empty. A single LocalUserModel is reused for every row. getView sets that model's
 * UserId to the appointment's UserCallendar before asking it for a photo, so each row's photo
 * lookup runs after the model points at that row's user.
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
import com.ixdebex.main.models.AppointmentModel;
import com.ixdebex.main.models.LocalUserModel;
import com.heinrichreimersoftware.materialdrawer.drawable.RoundedAvatarDrawable;

import java.util.ArrayList;

public class AppointmentsAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<AppointmentModel> mAlarms;

    /**
     * Shared by all rows. Only UserId changes per bind, so between binds it holds the user of the
     * last row drawn.
     */
    private LocalUserModel lum;

    public AppointmentsAdapter(Context context, ArrayList<AppointmentModel> databaseDrugModel){
        mContext = context;
        mAlarms = databaseDrugModel;
        lum = new LocalUserModel();

    }

    /**
     * Swaps the list reference without calling notifyDataSetChanged, so the caller has to notify
     * for the list view to redraw.
     */
    public void setAlarms(ArrayList<AppointmentModel> alarms) {
        mAlarms = alarms;
    }

    @Override
    public int getCount() {
        return mAlarms != null ? mAlarms.size() : 0;
    }

    @Override
    public Object getItem(int position) { return  mAlarms != null ? mAlarms.get(position) : null; }

    /**
     * Empties the list object itself, which is the same object the caller passed in, since the
     * constructor keeps the reference rather than a copy.
     */
    public void clear(){
        mAlarms.clear();
    }

    @Override
    public long getItemId(int position) { return  mAlarms != null ? mAlarms.get(position).Id : 0;}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list view offers no recycled one. A recycled row keeps
        // its old contents until each field below is overwritten.
        if(convertView == null){

            LayoutInflater inflater= (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.local_appointment , parent, false);

        }

        AppointmentModel item = (AppointmentModel) getItem(position);

        // The tag carries the appointment Id on the row view, so code holding only the view can
        // tell which appointment it shows.
        convertView.setTag(item.Id);

        TextView textViewTitle = (TextView) convertView.findViewById(R.id.titleTextView);
        TextView textViewHour = (TextView) convertView.findViewById(R.id.appointment_hour);
        TextView textViewDesc = (TextView) convertView.findViewById(R.id.descriptionTextView);
        TextView textViewLoc = (TextView) convertView.findViewById(R.id.appointment_location);

        ImageView user_image = (ImageView)convertView.findViewById(R.id.imageView) ;

        // DocName and Title are joined with no separator, e.g. "Smith" and "Checkup" show as
        // "SmithCheckup".
        textViewTitle.setText(item.DocName + item.Title);
        // The hour field is cleared on every bind so a recycled row shows no earlier value.
        textViewHour.setText("");
        textViewDesc.setText(item.Description);
        textViewLoc.setText(item.Location);

        // Must run before the photo call below, because that call is made on this same shared
        // model.
        lum.UserId = String.valueOf(item.UserCallendar);

        user_image.setImageDrawable(new RoundedAvatarDrawable(lum.getUserPhotoDrawable(mContext)));

        return convertView;
    }
}
