/*
 * Binds DosageModel records to dose history rows, one row per record in list order. Each row shows
 * the action time as a clock time, a day label relative to today, and an icon and dosage text
 * picked by the record's action code. getView reads only the record and the device's current date,
 * time zone and locale, so the same record can get a different label on another day. setAlarms
 * swaps the backing list without redrawing, so a notifyDataSetChanged call is needed after it.
 */
package com.ixdebex.main.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdebex.main.R;
import com.ixdebex.main.helpers.LocationHelper;
import com.ixdebex.main.helpers.TimeFormatterHelper;
import com.ixdebex.main.models.DosageModel;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class AlarmTakensAdapterNew extends BaseAdapter{
    private Context mContext;
    private List<DosageModel> mAlarms;
    Fragment fragment;

    @Override
    public View getView(int position, View view, final ViewGroup parent) {
        // The row's views are looked up when it is inflated and kept in the view tag. The model,
        // calendars and date parts are set on every bind, so a reused row shows this position's
        // record.
        Holder holder = new Holder();
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.alarm_takens_new_row, parent, false);
            holder.at_drug_time = (TextView) view.findViewById(R.id.alarm_taken_date);
            holder.at_drug_action = (TextView) view.findViewById(R.id.alarm_taken_dosage);
            holder.imv = (ImageView) view.findViewById(R.id.alarm_taken_imv);
            holder.at_day = (TextView) view.findViewById(R.id.alarm_taken_day);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        holder.model = (DosageModel) getItem(position);

        holder.cal = Calendar.getInstance();
        holder.cal.setTimeZone(TimeZone.getDefault());
        // cal holds the action time and drives every displayed date and time; target_cal is set
        // from the dosage date, and today is the current moment for the relative labels.
        holder.cal.setTimeInMillis(holder.model.getAlarm_action_time());
        holder.target_cal = Calendar.getInstance();
        holder.target_cal.setTimeZone(TimeZone.getDefault());
        holder.target_cal.setTimeInMillis(holder.model.getAlarmDosageDate());
        holder.today = Calendar.getInstance();
        holder.today.setTimeZone(TimeZone.getDefault());

        // This date-time text is replaced below by the clock time alone, from one of the two
        // branches after the locale check.
        holder.at_drug_time.setText(holder.cal.get(Calendar.DATE) + "/" + (holder.cal.get(Calendar.MONTH )+ 1) + "/" + holder.cal.get(Calendar.YEAR) +" - "+holder.cal.get(Calendar.HOUR_OF_DAY)+":"+holder.cal.get(Calendar.MINUTE) );
        holder.year = holder.cal.get(Calendar.YEAR);
        holder.year_today = holder.today.get(Calendar.YEAR);
        holder.day = holder.cal.get(Calendar.DAY_OF_MONTH);
        holder.day_today = holder.today.get(Calendar.DAY_OF_MONTH);
        holder.month = holder.cal.get(Calendar.MONTH);
        holder.month_today = holder.today.get(Calendar.MONTH);

        // Zero-padded: 9:05 gives "09" and "05", which the label for other months reuses.
        String final_hour   = String.format("%02d",holder.cal.get(Calendar.HOUR_OF_DAY));
        String final_minute = String.format("%02d",holder.cal.get(Calendar.MINUTE));
        // First three characters of the month's long name in the default locale, e.g. "March"
        // gives "Mar".
        String month_text = holder.cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()).substring(0,3);
        LocationHelper lh = new LocationHelper();
        // When LocationUSType() is true, the padded hour and minute go through
        // TimeFormatterHelper.From24UsingHourAndMinuteFromString; otherwise the text is HH:mm.
        // Both add a trailing space.
        if (lh.LocationUSType()) {
            TimeFormatterHelper tfh = new TimeFormatterHelper();
            String localized_time = tfh.From24UsingHourAndMinuteFromString(final_hour,final_minute);
            holder.at_drug_time.setText(localized_time+" ");

        } else {
            holder.at_drug_time.setText(final_hour + ":" + final_minute+" ");
        }
        // Relative day labels apply only when the record is in the same month of this year. A year
        // later than the current one leaves at_day unchanged.
        if(holder.year <= holder.year_today){
            // The Integer fields are compared with equals, so values, not boxed identities, decide
            // the branch.
            if(holder.month.equals(holder.month_today) && holder.year.equals(holder.year_today))
            {

                // The label depends on today's day minus the record's day. Example: today the 20th
                // and a record on the 13th gives 7, so "13 Mar - " plus the week text; the 15th
                // gives 5, so "5" plus the days-ago text plus "15 Mar".
                if((holder.day_today - holder.day) == 1)
                {
                    holder.at_day.setText(mContext.getString(R.string.poket_drug_taken_when_yesterday));
                }
                else if ((holder.day_today - holder.day) == 7)
                {
                    holder.at_day.setText(holder.cal.get(Calendar.DAY_OF_MONTH)+" "+month_text+" - "+mContext.getString(R.string.poket_drug_taken_when_week));
                }
                else if ((holder.day_today - holder.day) == 14)
                {
                    // The two-weeks text comes first, then the record's day and short month.
                    holder.at_day.setText(mContext.getString(R.string.poket_drug_taken_when_two_weeks)+holder.cal.get(Calendar.DAY_OF_MONTH)+" "+month_text);
                }
                else {
                    // A difference of 0 is today; a record later this month gives a negative count
                    // in the days-ago text.
                    if(holder.day.equals(holder.day_today))
                    {
                        holder.at_day.setText(mContext.getString(R.string.poket_drug_taken_when_today));
                    }
                    else
                    {
                        holder.at_day.setText((holder.day_today - holder.day)+mContext.getString(R.string.poket_drug_taken_when_days_ago)+holder.cal.get(Calendar.DAY_OF_MONTH)+" "+month_text);
                    }
                }
            }
            else
            {
                // Records from another month or an earlier year show the day, the short month and
                // the time.
                holder.at_day.setText(holder.cal.get(Calendar.DAY_OF_MONTH)+" "+month_text+" - "+final_hour+":"+final_minute);
            }
        }
        // Each icon set below is tinted with the secondary text colour through SRC_IN.
        int color = mContext.getResources().getColor(R.color.poket_text_secondary);
        holder.imv.setColorFilter(new PorterDuffColorFilter(color,PorterDuff.Mode.SRC_IN));
        // Action codes: 0 is missed, with a warning icon and highlighted background, 1 is taken, 2
        // is delayed and -1 is displayed. Any other value sets no icon or dosage text here. A
        // reused row first loses a missed record's highlight.
        view.setBackground(null);
        if(holder.model.getAlarm_action() == 0)
        {
            holder.imv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_warning_black_24dp));
            // The missed, delayed and displayed texts append a string resource right after the
            // dosage text.
            holder.at_drug_action.setText(""+holder.model.getAlarmDosage()+mContext.getResources().getString(R.string.poket_drug_taken_missed));
            view.setBackgroundColor(mContext.getResources().getColor(R.color.poket_accent_light));

        }
        else if(holder.model.getAlarm_action() == 1)
        {
            holder.imv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_done_black_24dp));
            holder.at_drug_action.setText(holder.model.getAlarmDosage());
        }
        else if (holder.model.getAlarm_action() == 2)
        {
            holder.imv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_error_outline_black_24dp));
            holder.at_drug_action.setText(""+holder.model.getAlarmDosage()+mContext.getResources().getString(R.string.poket_drug_taken_delayed));
        }
        else if(holder.model.getAlarm_action() == -1)
        {
            holder.imv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_error_outline_black_24dp));
            holder.at_drug_action.setText(""+holder.model.getAlarmDosage()+mContext.getResources().getString(R.string.poket_drug_taken_displayed));
        }
        return view;
    }


    /**
     * Keeps the given list by reference; changes to it show after the next redraw.
     */
    public AlarmTakensAdapterNew(Context context, List<DosageModel> AlarmTakensModel, Fragment fragment) {
        mContext = context;
        mAlarms = AlarmTakensModel;
        this.fragment = fragment;
    }
    public void setAlarms(List<DosageModel> alarms)
    {
        mAlarms = alarms;
    }
    public int getCount() {
        return mAlarms != null ? mAlarms.size() : 0;
    }

    public Object getItem(int position) {
        return mAlarms != null ? mAlarms.get(position) : null;
    }
    public long getItemId(int position)
    {
        return mAlarms != null ? mAlarms.get(position).id: 0;
    }

    /**
     * Per-row cache kept in the view tag: the looked-up views plus the values of the latest bind,
     * all overwritten on each getView.
     */
    private class Holder
    {
        Calendar cal;
        Calendar target_cal;
        Calendar today;
        DosageModel model;
        TextView at_day;
        TextView at_drug_time;
        TextView at_drug_action;
        Integer year,year_today,day,day_today,month,month_today;
        ImageView imv;

    }

}
