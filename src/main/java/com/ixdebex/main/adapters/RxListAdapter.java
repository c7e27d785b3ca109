/*
 * Binds one card per prescription, where each list item is an alarm whose rx_id pulls all alarms
 * of that prescription from AlarmDBHelper. getView builds each card from those alarms: a one-group
 * expandable list of dose times, the weekday chips, a days-left or repeat counter and a line of
 * day names. It also wires the edit button, the vibration checkbox and child clicks back to the
 * owning UserDrugsListFragment. The fields expListView and listAdapter are overwritten on every
 * getView call, so they always refer to the row bound last.
 */
package com.ixdebex.main.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdebex.main.GeneralViews.UserDrugsListFragment;
import com.ixdebex.main.R;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.expanders.ExpandList;
import com.ixdebex.main.models.AlarmModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment passed in must be a UserDrugsListFragment, since every click handler casts it to
 * that type.
 */
public class RxListAdapter extends BaseAdapter {
    private Context mContext;
    private List<AlarmModel> mAlarms;
    private AlarmDBHelper dbHelper;
    ExpandList expListView;
    ExpandableListAdapter listAdapter;
    Fragment fragment;


    public RxListAdapter(Context context, List<AlarmModel> alarms, Fragment fragmentIn) {
        mContext = context;
        mAlarms = alarms;
        fragment = fragmentIn;
    }

    /**
     * Only swaps the list reference; the caller must refresh the list view itself.
     */
    public void setAlarms(List<AlarmModel> alarms) {
        mAlarms = alarms;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is not called for any row.
        return mAlarms != null ? mAlarms.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mAlarms != null ? mAlarms.get(position) : null;
    }


    @Override
    public long getItemId(int position) {
        return mAlarms != null ? mAlarms.get(position).id : 0;
    }

    /**
     * Rows alternate between two view types by parity (see getItemViewType), so a recycled view is
     * only reused for a row of the same parity even though both types inflate the same layout.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position % 2;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A new helper is made on every bind and replaces the previous one in the field.
        dbHelper = new AlarmDBHelper(mContext);
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.rx_row_item, parent, false);
        }

        expListView = (ExpandList) view.findViewById(R.id.expandAlarmList);

        // preparing list data
        final List<String> listDataHeader = new ArrayList<String>();
        HashMap<String, List<String>> listDataChild =  new HashMap<String, List<String>>();
        final AlarmModel model = (AlarmModel) getItem(position);
        // Assign the name to the TextView

        TextView txtName = (TextView) view.findViewById(R.id.rx_med_name);
        txtName.setText(model.name);
        TextView days_left = (TextView) view.findViewById(R.id.days_left);
        TextView counter_text = (TextView) view.findViewById(R.id.counter_text);
        List<Integer> occurences = new ArrayList<Integer>();
        List<String> tempHour = new ArrayList<String>();
        List<String> dosages = new ArrayList<String>();

        String days = "";
        // Loads every alarm that shares this item's prescription, so one card sums up several
        // alarm rows.
        final ArrayList<AlarmModel> tempHourList = dbHelper.getAlarmsRx(model.rx_id);
        // The group header is the string resource followed by the alarm count, e.g. three alarms
        // give the resource text with "3" appended.
        listDataHeader.add(mContext.getString(R.string.poket_rx_doses)+tempHourList.size());
        for (int i = 0; i < tempHourList.size(); i++) {
                // Minutes are zero-padded and hours are not, so 8 and 5 give "8:05", followed by
                // the dosage and the remaining repeat count.
                tempHour.add(""+tempHourList.get(i).getTimeHour() + ":" + String.format("%02d", tempHourList.get(i).getTimeMinute())+ " dawka: "+tempHourList.get(i).getAlarmDosage()+" " + "\n" + "# zostalo powtorzen: " + tempHourList.get(i).getOccurrenceNumber());
                occurences.add(tempHourList.get(i).getOccurrenceNumber());

                // For non-daily alarms, every weekday set on any of the prescription's alarms
                // lights its chip and is also set on this item's model. Days are only ever set
                // here, never cleared, so the model ends up with the union of the days of all its
                // alarms.
                if(!tempHourList.get(i).isDaily){
                    for(int j = 0; j < 7; j++) {
                        if (tempHourList.get(i).getRepeatingDay(j)) {
                            switch (j) {
                                case 0:
                                    updateTextColor((TextView) view.findViewById(R.id.item_sunday), true);
                                    model.setRepeatingDay(AlarmModel.SUNDAY, true);
                                    break;
                                case 1:

                                    updateTextColor((TextView) view.findViewById(R.id.item_monday), true);
                                    model.setRepeatingDay(AlarmModel.MONDAY, true);
                                    break;
                                case 2:

                                    updateTextColor((TextView) view.findViewById(R.id.item_tuesday), true);
                                    model.setRepeatingDay(AlarmModel.TUESDAY, true);
                                    break;
                                case 3:

                                    updateTextColor((TextView) view.findViewById(R.id.item_wednesday), true);
                                    model.setRepeatingDay(AlarmModel.WEDNESDAY, true);
                                    break;
                                case 4:

                                    updateTextColor((TextView) view.findViewById(R.id.item_thursday), true);
                                    model.setRepeatingDay(AlarmModel.THURSDAY, true);
                                    break;
                                case 5:

                                    updateTextColor((TextView) view.findViewById(R.id.item_friday), true);
                                    model.setRepeatingDay(AlarmModel.FRIDAY, true);
                                    break;
                                case 6:

                                    updateTextColor((TextView) view.findViewById(R.id.item_saturday), true);
                                    model.setRepeatingDay(AlarmModel.SATURDAY, true);
                                    break;

                            }
                        }
                    }
                }

        }
        Integer biggestOcc;
        // Sorting ascending and taking the last element gives the largest remaining count; with no
        // alarms it falls back to 0. For example, [5, -1, 2] sorts to [-1, 2, 5] and gives 5.
        if(occurences.size() > 0) {
            Collections.sort(occurences);
            biggestOcc = occurences.get(occurences.size() - 1);

        } else {
            biggestOcc = 0;
        }

        // Builds the day-name line from the merged repeating days in Sunday-to-Saturday order
        // (index 0 to 6). Some names carry a leading space and others do not.
        for( int i = 0; i < model.repeatingDays.length; i++)
        {
            if(model.getRepeatingDay(i)) {
                switch (i) {
                    case 0:
                        days = days + " Niedziela ";
                        break;
                    case 1:

                        days = days + " Poniedzialek ";
                        break;
                    case 2:

                        days = days + "Wtorek ";
                        break;
                    case 3:

                        days = days + "Sroda ";
                        break;
                    case 4:

                        days = days + "Czwartek ";
                        break;
                    case 5:

                        days = days + "Piatek ";

                        break;
                    case 6:

                        days = days + "Sobota ";
                        break;

                }
            }

        }


        // A remaining count of -1 marks a permanent drug, which shows a fixed label instead of a
        // count.
        Integer perm_dosage = -1;

        // The permanent label shows only when the largest count is -1, so a single alarm with a
        // positive count overrides it.
        if(biggestOcc==perm_dosage)
        {
            days_left.setText("Lek sta\u0142y");
            counter_text.setText(days);
        } else {
            // For daily alarms, the largest remaining count is shown directly as a number of days.
            if(model.isDaily) {

                days_left.setText(biggestOcc + " dni");

            }  else if(model.repeatWeekly) {

                // For weekly repeats, the largest remaining count is multiplied by the number of
                // this prescription's alarms, e.g. 3 and 4 alarms show "12 powt".
                days_left.setText(String.valueOf(biggestOcc * tempHourList.size())+" powt");

            } else if(model.isShift) {
                // Shifted schedules show the model's shift_type after a fixed prefix instead of a
                // count.
                days_left.setText("przesuniecie o"+ model.shift_type);
            } else {
                days_left.setText("");
            }
            counter_text.setText(days);
        }

        // Header, Child data
        listDataChild.put(listDataHeader.get(0), tempHour);

        listAdapter = new ExpandableListAdapter(mContext, listDataHeader, listDataChild);

        // setting list adapter
        expListView.setAdapter(listAdapter);
        // Each new adapter starts expanded, so the dose times are visible without a tap.
        expListView.setExpanded(true);
        // Grab your dosage and set it as subtext
        TextView dosageText = (TextView) view.findViewById(R.id.dosage_text);
        dosageText.setText(model.getDescription());

        Button edit_button = (Button) view.findViewById(R.id.edit_rx_button);

        // Edits are keyed by rx_id, so they open the whole prescription and not this single alarm.
        edit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UserDrugsListFragment) fragment).startEditRx(model.rx_id);
            }
        });

        final TextView ringhtoneUri = (TextView) view.findViewById(R.id.ringtone_uri);

        ringhtoneUri.setOnClickListener(new View.OnClickListener()

                                                {
                                                    @Override
                                                    public void onClick(View v) {

                                                        Toast.makeText(mContext, "Wybieranie dzwi\u0119ku dzwonka", Toast.LENGTH_SHORT).show();
                                                    }
                                                }

        );


        // This runs after the counter was set above, so for daily items "Codziennie" replaces the
        // day-name line and all seven chips are lit.
        if (model.isDaily)

        {
            counter_text.setText("Codziennie");
            updateTextColor((TextView) view.findViewById(R.id.item_monday), true);
            updateTextColor((TextView) view.findViewById(R.id.item_tuesday), true);
            updateTextColor((TextView) view.findViewById(R.id.item_wednesday), true);
            updateTextColor((TextView) view.findViewById(R.id.item_thursday), true);
            updateTextColor((TextView) view.findViewById(R.id.item_friday), true);
            updateTextColor((TextView) view.findViewById(R.id.item_saturday), true);
            updateTextColor((TextView) view.findViewById(R.id.item_sunday), true);
        } else

        {


            // Non-daily chips are recoloured from the merged days. Unset days get the secondary
            // colour, which also resets chips lit on a recycled view.
            updateTextColor((TextView) view.findViewById(R.id.item_monday), model.getRepeatingDay(AlarmModel.MONDAY));
            updateTextColor((TextView) view.findViewById(R.id.item_tuesday), model.getRepeatingDay(AlarmModel.TUESDAY));
            updateTextColor((TextView) view.findViewById(R.id.item_wednesday), model.getRepeatingDay(AlarmModel.WEDNESDAY));
            updateTextColor((TextView) view.findViewById(R.id.item_thursday), model.getRepeatingDay(AlarmModel.THURSDAY));
            updateTextColor((TextView) view.findViewById(R.id.item_friday), model.getRepeatingDay(AlarmModel.FRIDAY));
            updateTextColor((TextView) view.findViewById(R.id.item_saturday), model.getRepeatingDay(AlarmModel.SATURDAY));
            updateTextColor((TextView) view.findViewById(R.id.item_sunday), model.getRepeatingDay(AlarmModel.SUNDAY));


        }

        final CheckBox vibraBox = (CheckBox) view.findViewById(R.id.checkbox_vibra);
        // A recycled row must not pass its new checked state to the previous row's listener.
        vibraBox.setOnCheckedChangeListener(null);
        // Checking the box here happens before the new listener is attached, so binding a row does
        // not write its own state back.
        vibraBox.setChecked(model.isVibra);
        vibraBox.setTag(model.id);
        vibraBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ((UserDrugsListFragment) fragment).setVibraState(model.rx_id, isChecked);
            }
        });

        // Child positions line up with tempHourList because the child texts were added in the same
        // loop order.
        final ArrayList<AlarmModel> finalTempHourList = tempHourList;
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener () {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {

                ((UserDrugsListFragment) fragment).startEditAlarm(finalTempHourList.get(childPosition).remoteRxId);
                // Returning false leaves the click unconsumed, so the list's default child-click
                // handling still runs.
                return false;
            }
        });




        return view;
    }

    /**
     * Acts only on the list of the row bound most recently; it requires getView to have run at
     * least once, or expListView is still null.
     */
    public void expandList(){
        expListView.setExpanded(true);
    }

    /**
     * Switches a weekday label between the accent colour (on) and the secondary text colour (off).
     */
    private void updateTextColor(TextView view, boolean isOn){
        if(isOn){
            view.setTextColor(mContext.getResources().getColor(R.color.poket_accent));
        } else {
            view.setTextColor(mContext.getResources().getColor(R.color.poket_text_secondary));
        }
    }

}
