/*
 * Binds each alarm as a calendar row showing its dose time, its name with the dosage, and an
 * avatar. The time is the corrected hour and minute, reformatted by TimeFormatterHelper when
 * LocationHelper reports a US locale. Caregivers and doctors see the photo of the user the alarm
 * is for and can tap the row to edit its dosage. Other users get a letter tile drawn from the drug
 * name, the edit icon hidden, and taps do nothing. The adapter itself is the click listener for
 * every row, and it reads the prescription back from the row's view id.
 */
package com.ixdebex.main.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdebex.main.GeneralViews.MaterialCalendarFragment;
import com.ixdebex.main.R;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.database.DrugDatabase;
import com.ixdebex.main.helpers.LocationHelper;
import com.ixdebex.main.helpers.TimeFormatterHelper;
import com.ixdebex.main.mdesign.LetterTitle;
import com.ixdebex.main.models.AlarmModel;
import com.ixdebex.main.session.SessionManager;
import com.heinrichreimersoftware.materialdrawer.drawable.RoundedAvatarDrawable;

import java.util.ArrayList;

public class UserAlarmsAdapter extends BaseAdapter implements View.OnClickListener{
    private Context mContext;
    private ArrayList<AlarmModel> mAlarms;
    private AlarmDBHelper dbHelper;
    private DrugDatabase db;
    Fragment fragment;
    SessionManager sm;

    public UserAlarmsAdapter(Context context, ArrayList<AlarmModel> databaseDrugModel, Fragment fragmentIn) {
        mContext = context;
        mAlarms = databaseDrugModel;
        sm = new SessionManager(context);
        // The drug database is chosen through the session's databaseSelector, and the same session
        // object later decides the caregiver and doctor branches.
        db = new DrugDatabase(context, sm.databaseSelector());
        fragment = fragmentIn;
    }

    public void setAlarms(ArrayList<AlarmModel> alarms) {
        mAlarms = alarms;
    }

    @Override
    public int getCount() {
        return mAlarms != null ? mAlarms.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mAlarms != null ? mAlarms.get(position) : null;
    }

    /**
     * Empties the stored list in place, which is the same list object given to the constructor or
     * setAlarms.
     */
    public void clear() {
        mAlarms.clear();
    }


    @Override
    public long getItemId(int position) {
        return mAlarms != null ? mAlarms.get(position).id : 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        dbHelper = new AlarmDBHelper(mContext);
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.calendar_drugs_row, parent, false);
        }
        AlarmModel model = (AlarmModel) getItem(position);

                // The default time is hour and minute joined by a colon, with no padding added
                // here.
                String localized_time = model.getCorrectedTimeHour()+":"+model.getCorrectedTimeMinute();
                if (new LocationHelper().LocationUSType()) {
                    localized_time = new TimeFormatterHelper().From24UsingHourAndMinuteFromString(model.getCorrectedTimeHour(), model.getCorrectedTimeMinute());
                }
        TextView txtName = (TextView) view.findViewById(R.id.calendar_drugs_row_item);
        txtName.setText(localized_time);

        TextView txtSub = (TextView) view.findViewById(R.id.calendar_dosage_row_item);
        // Html.fromHtml removes markup from the name, and joining it with a String keeps only its
        // plain text.
        txtSub.setText(Html.fromHtml(model.getName())+ "  "+model.getAlarmDosage());

        ImageView edit = (ImageView) view.findViewById(R.id.imageView17);

        try {
            if(model.getUserDrugId() != null) {
                db.getVisualFormByUserDrugId(Integer.valueOf(model.getUserDrugId()));
            }
        } catch (Exception e) {

        }
        Bitmap bitmap;
        BitmapDrawable draw;

        // The avatar comes from the details of the user the alarm belongs to. If that user id is
        // null, the photo is replaced by the bundled default image.
        if(sm.isCareGiver() || sm.isDoctor()) {
             bitmap =  dbHelper.getSingleUserDetails(model.alarmForUserId).getUserPhotoDrawable(mContext);
            draw = new BitmapDrawable(mContext.getResources(), bitmap);
            if(model.getAlarmForUserId() == null) {
                Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.user1);
                draw = new BitmapDrawable(mContext.getResources(), icon);
            }
        } else {
            Resources res = mContext.getResources();
            int tileSize = res.getDimensionPixelSize(R.dimen.letter_tile_size);
            LetterTitle tileProvider = new LetterTitle(mContext);
            bitmap = tileProvider.getLetterTile(String.valueOf(model.getName()), "key", tileSize, tileSize,false);
            draw = new BitmapDrawable(mContext.getResources(), bitmap);
            // Without the caregiver or doctor role the edit icon is hidden, which matches onClick
            // doing nothing for those users.
            edit.setVisibility(View.INVISIBLE);
        }





        ImageView image = (ImageView) view.findViewById(R.id.calendar_drugs_row_image);

        // Whichever branch ran, draw holds a bitmap drawable, and its bitmap is wrapped in a
        // rounded avatar.
        RoundedAvatarDrawable avatar = new RoundedAvatarDrawable(draw.getBitmap());

        image.setImageDrawable(avatar);

        view.setTag(model.remoteRxId);

        view.setOnClickListener(this);
        // The view id is set to remoteRxId so that onClick can recover the prescription from the
        // view alone.
        view.setId(model.remoteRxId);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only caregivers and doctors may edit, and the fragment must then be a
        // MaterialCalendarFragment for the cast to hold.
        if(sm.isCareGiver() || sm.isDoctor()) {
            ((MaterialCalendarFragment) fragment).editDosage(v.getId());
        }

    }
}
