/*
 * Shows a calendar of medication alarms for the current year and lets the user change one alarm's
 * time and dosage. onCreateView sets up the calendar widget and starts LoaderDatabase, which turns
 * each enabled stored alarm into dated Holder entries off the UI thread and passes them to the
 * fragment's dates and modelForDates lists in onPostExecute. onDateChanged picks the holders for
 * the tapped day, sorts them by time and hands them to the list adapter. editDosage writes a
 * changed alarm to the database, patches the matching holders, redraws that day through
 * onDateChanged and reschedules alarms. Until the loader finishes, the holder list is empty and no
 * day lists anything.
 */
package com.ixdebex.main.GeneralViews;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.crashlytics.android.answers.ContentViewEvent;
import com.ixdebex.main.R;
import com.ixdebex.main.adapters.UserAlarmsAdapter;
import com.ixdebex.main.adapters.expandables.NestedListView;
import com.ixdebex.main.alarmmanager.AlarmManagerHelper;
import com.ixdebex.main.communication.Analytics;
import com.ixdebex.main.communication.Logger;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.debug.decorators.CalendarDay;
import com.ixdebex.main.debug.decorators.EventDecorator;
import com.ixdebex.main.debug.decorators.HighlightWeekendsDecorator;
import com.ixdebex.main.debug.decorators.MaterialCalendarView;
import com.ixdebex.main.debug.decorators.OnDateChangedListener;
import com.ixdebex.main.debug.decorators.OneDayDecorator;
import com.ixdebex.main.drawer.DrawerActivity;
import com.ixdebex.main.helpers.LocationHelper;
import com.ixdebex.main.http.ChangeAlarmTimePush;
import com.ixdebex.main.models.AlarmModel;
import com.ixdebex.main.session.SessionManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.kenny.snackbar.SnackBar;
import com.rey.material.widget.Button;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executors;

/**
 * Registered with the calendar widget as its date listener, so each tap on a day runs
 * onDateChanged; the fragment is also passed to the list adapter.
 */
public class MaterialCalendarFragment extends Fragment implements OnDateChangedListener {

    private Tracker mTracker;
    UserAlarmsAdapter adapter;

    MaterialCalendarView widget;

    /**
     * One CalendarDay per generated occurrence, so a day can appear several times; its contents
     * are replaced wholesale from the loader's own list in onPostExecute.
     */
    ArrayList<CalendarDay> dates = new ArrayList<>();
    /**
     * One entry per occurrence, pairing an alarm with a year, month and day. The loader reuses a
     * single AlarmModel object for all occurrences of that alarm, so editing alarmModel fields
     * through one holder changes every holder of that alarm.
     */
    ArrayList<Holder> modelForDates = new ArrayList<>();

    private OneDayDecorator oneDayDecorator = new OneDayDecorator();

    AlarmDBHelper dbHelper;
    SessionManager sm;


    /**
     * Date-only format in the default locale, used for the header text above the list.
     */
    private final static DateFormat FORMATTER = SimpleDateFormat.getDateInstance();

    /**
     * Loop count for alarms without an occurrence limit: days for daily alarms, steps for shift
     * alarms and weeks for weekly alarms. It is assigned before the loader starts and is unboxed
     * inside its loops.
     */
    Integer displayDays;
    private TextView textView;

    NestedListView nestedListView;

    /**
     * Set to true by the loader when the database returns no alarm list at all.
     */
    Boolean empty = false;

    /**
     * Builds the view, connects the calendar widget, the list and the adapter, and limits the
     * widget to the current year. The alarm data arrives later from LoaderDatabase, so this method
     * returns with an empty list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.material_calendar, container, false);
        textView = (TextView) rootView.findViewById(R.id.textView);
        dbHelper = new AlarmDBHelper(getActivity().getApplicationContext());
        sm = new SessionManager(getActivity().getApplicationContext());

        widget = (MaterialCalendarView) rootView.findViewById(R.id.calendarView);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());

        widget.setOnDateChangedListener(this);


        // The week starts on Sunday when LocationHelper reports a US-type location, and on Monday
        // otherwise.
        LocationHelper locationHelper = new LocationHelper();
        if(locationHelper.LocationUSType()){
            widget.setFirstDayOfWeek(Calendar.SUNDAY);
        }else{
            widget.setFirstDayOfWeek(Calendar.MONDAY);
        }



        nestedListView = (NestedListView) rootView.findViewById(R.id.dosages_dates_models);

        Analytics application = (Analytics) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("MaterialCalendarFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        new Logger(new ContentViewEvent(), getClass().getName(), sm.getUserId(), "load view");

        // The adapter starts with no alarms; onDateChanged gives it the list for the selected day.
        adapter = new UserAlarmsAdapter(getActivity().getApplicationContext(), null, this);
        nestedListView.setAdapter(adapter);

        // Only year, month and day are set, so the time of day stays the current one; the minimum
        // becomes January 1 of the current year.
        calendar.set(calendar.get(Calendar.YEAR), Calendar.JANUARY, 1);
        widget.setMinimumDate(calendar.getTime());
        widget.setTileSizeDp(46);

        // December 31 of this year is the latest day shown.
        calendar.set(Calendar.MONTH, Calendar.DECEMBER);
        calendar.set(Calendar.DAY_OF_MONTH, 31);
        displayDays = 363;
        widget.setMaximumDate(calendar.getTime());

        widget.addDecorators(
                new HighlightWeekendsDecorator(),
                oneDayDecorator
        );

        // The loader runs on a newly created single-thread executor, so database reads stay off
        // the UI thread and only onPostExecute touches the widget.
        new LoaderDatabase().executeOnExecutor(Executors.newSingleThreadExecutor());

        return rootView;
    }


    /**
     * Finds the TimePicker field named mSelectionDivider by reflection and sets it to a
     * ColorDrawable in the accent color. It stops after the first field with that name. If no
     * field has that name, the picker is left unchanged, and any reflection or resource error is
     * only printed.
     */
    @SuppressLint("ResourceType")
    @SuppressWarnings({"TryWithIdenticalCatches", "JavaReflectionMemberAccess"})
    private void setDividerColor(TimePicker picker) {

        Field[] pickerFields = TimePicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {

            if (pf.getName().equals("mSelectionDivider")) {

                pf.setAccessible(true);

                try {

                    ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.poket_accent));
                    pf.set(picker, colorDrawable);

                } catch (IllegalArgumentException e) {

                    e.printStackTrace();

                } catch (Resources.NotFoundException e) {

                    e.printStackTrace();

                } catch (IllegalAccessException e) {

                    e.printStackTrace();

                }

                break;

            }

        }

    }

    /**
     * Opens a dialog to edit the alarm with this remoteId. Plus and minus buttons step the dosage
     * text in steps of 0.25 and step a shared Calendar by one hour or five minutes. OK saves both
     * the time and the dosage locally, and also remotely when online. The Calendar starts at the
     * current time and is then moved to the stored alarm's hour and minute.
     */
    public void editDosage(final Integer remoteId) {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_date_picker);


        final Button btn_yes = (Button)dialog.findViewById(R.id.input_alarm_taken_btn_ok);
        final Button btn_no = (Button)dialog.findViewById(R.id.input_alarm_taken_btn_no);

        final TextView plus = (TextView) dialog.findViewById(R.id.dosage_plus);
        final TextView minus = (TextView) dialog.findViewById(R.id.dosage_minus);
        final TextView hour_txt = (TextView) dialog.findViewById(R.id.hour);
        final TextView minute_txt = (TextView) dialog.findViewById(R.id.minute);

        final Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
        cal.setTimeInMillis(System.currentTimeMillis());

        final TextView h_plus = (TextView) dialog.findViewById(R.id.hour_plus);
        final TextView h_minus = (TextView) dialog.findViewById(R.id.hour_minus);
        final TextView m_plus = (TextView) dialog.findViewById(R.id.minute_plus);
        final TextView m_minus = (TextView) dialog.findViewById(R.id.minute_minus);

        final TextView dosage = (TextView) dialog.findViewById(R.id.input_alarm_taken_dosage);

        // The dosage field stays editable only for a caregiver who is not a doctor; every other
        // user sees it disabled.
        if(!sm.isCareGiver() || sm.isDoctor()){
            dosage.setEnabled(false);
        }



        // Expects text in the form number, "x ", then the rest. For example, "1.0x tablet" splits
        // into "1.0" and "tablet" and becomes "1.25x tablet".
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String[] x = dosage.getText().toString().split("x ");
                Float i = Float.valueOf(x[0]);
                dosage.setText((i + 0.25) + "x " + x[1]);
            }
        });

        // Steps down by 0.25. A value of exactly 0.25 is rewritten as 0.25, so that value is the
        // floor for this button; for example, "0.5x tablet" becomes "0.25x tablet" and then stays
        // there.
        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String[] x = dosage.getText().toString().split("x ");
                Float i = Float.valueOf(x[0]);
                if(i != 0.25)
                dosage.setText((i - 0.25) + "x " + x[1]);
                    else {
                    dosage.setText("0.25x " + x[1]);
                }
            }
        });

        // add rolls over midnight, so 23 becomes 00 and the date moves to the next day.
        h_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cal.add(Calendar.HOUR_OF_DAY,1);

                hour_txt.setText(String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)));
            }
        });

        // Five minutes are added through the Calendar, so the hour carries over. For example,
        // 12:58 becomes 13:03, which is why the hour label is refreshed as well.
        m_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cal.add(Calendar.MINUTE,5);

                hour_txt.setText(String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)));
                minute_txt.setText(String.format("%02d", cal.get(Calendar.MINUTE)));

            }
        });

        // The Calendar is lenient, so setting hour -1 at hour 00 normalizes to 23 on the previous
        // day.
        h_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) - 1);

                hour_txt.setText(String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)));

            }
        });

        // Setting minute minus five is normalized the same way: 12:03 becomes 11:58, and the hour
        // label follows.
        m_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE) - 5);

                hour_txt.setText(String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)));
                minute_txt.setText(String.format("%02d", cal.get(Calendar.MINUTE)));
            }
        });


        // The dialog is shown before the alarm is read, so the fields fill in right after it
        // appears.
        dialog.show();

         AlarmModel am = dbHelper.getAlarmByRemoteId(remoteId);
        // If no alarm has this remoteId, OK and cancel get no click handlers, and the dialog stays
        // open until it is dismissed some other way.
        if(am != null) {
            dosage.setText(am.getAlarmDosage());

            Integer hour = am.getTimeHour();
            Integer minute = am.getTimeMinute();


            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, minute);

            hour_txt.setText(String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)));
            minute_txt.setText(String.format("%02d", cal.get(Calendar.MINUTE)));

            final AlarmModel finalAm = am;
            Boolean shift = false;
            // The shift flag decides which database update OK uses: updateOnDateTime for shift
            // alarms, updateTimeRemoteId for all others.
            if (am.isShift) {
                shift = true;
                Toast.makeText(getActivity(), "onShift", Toast.LENGTH_SHORT).show();
            }

            // The minute label and the value OK saves both keep the stored minute; the five-minute
            // buttons step from it.
            cal.set(Calendar.MINUTE, minute);
            final Boolean finalShift = shift;

            btn_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The saved model carries only time, enabled state, dosage, user and remote
                    // id. The database call and the push receive these fields, not the full stored
                    // alarm.
                    AlarmModel alarmModel = new AlarmModel();
                    alarmModel.timeHour = cal.get(Calendar.HOUR_OF_DAY);
                    alarmModel.timeMinute = cal.get(Calendar.MINUTE);
                    alarmModel.isEnabled = true;
                    alarmModel.alarmDosage = dosage.getText().toString();
                    alarmModel.alarmForUserId = finalAm.alarmForUserId;
                    alarmModel.remoteRxId = remoteId;

                    // Alarms are cancelled before the database write and set again only after it
                    // and the push, so rescheduling happens once the new time is stored.
                    AlarmManagerHelper.cancelAlarms(getActivity());

                    if (finalShift) {
                        dbHelper.updateOnDateTime(alarmModel);
                    } else {
                        dbHelper.updateTimeRemoteId(alarmModel);
                    }
                    Holder temphold = null;
                    // Every holder with this remoteRxId gets the new time and dosage. temphold
                    // ends up as the last match in list order, and its date is the one redrawn.
                    for (int i = 0; i < modelForDates.size(); i++) {
                        if (modelForDates.get(i).alarmModel.remoteRxId.equals(remoteId)) {
                            modelForDates.get(i).alarmModel.timeHour = alarmModel.timeHour;
                            modelForDates.get(i).alarmModel.timeMinute = alarmModel.timeMinute;
                            modelForDates.get(i).alarmModel.alarmDosage = alarmModel.alarmDosage;
                            temphold = modelForDates.get(i);
                        }
                    }

                    // Builds a day from the holder's stored year, month and day and runs
                    // onDateChanged on it, which rewrites the header and re-sorts the list with
                    // the new time. The widget's selection is not moved.
                    if (temphold != null) {
                        Calendar startTime = Calendar.getInstance();
                        startTime.set(Calendar.YEAR, temphold.year);
                        startTime.set(Calendar.MONTH, temphold.month);
                        startTime.set(Calendar.DAY_OF_MONTH, temphold.day);
                        CalendarDay calendarDay = new CalendarDay(startTime);
                        onDateChanged(widget, calendarDay);
                    }

                    // The server push and the success message happen only when a network is
                    // active; offline, the change stays local and the user is told so.
                    if(isOnline()) {
                        new ChangeAlarmTimePush(getActivity().getApplicationContext(), alarmModel).execute();
                        SnackBar.show(getActivity(), R.string.poket_text_saved_success);
                    }else{
                        SnackBar.show(getActivity(), R.string.poket_text_no_internet_localy_changed);
                    }

                    AlarmManagerHelper.setAlarms(getActivity());
                    dialog.dismiss();
                }
            });
            btn_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * True only when an active network exists and reports that it is connected or connecting; with
     * no active network, the result is false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Three-way comparison of two ints. For example, comparex(3, 7) is -1, comparex(7, 7) is 0 and
     * comparex(9, 7) is 1.
     */
    public static int comparex(int x, int y) {
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }


    /**
     * One dated occurrence of an alarm. The year, month and day come from CalendarDay getters in
     * the loader, and lookups compare against the same getters.
     */
    public class Holder {

        public AlarmModel alarmModel;
        public int year;
        public int month;
        public int day;

        /**
         * Leaves alarmModel null. The loader fills modelForDates only through the four-argument
         * form, and the searches read alarmModel from every entry.
         */
        public Holder(Integer year, Integer month, Integer day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        public Holder(AlarmModel alarmModel, Integer year, Integer month, Integer day) {
            this.alarmModel = alarmModel;
            this.year = year;
            this.month = month;
            this.day = day;
        }
    }

    /**
     * Collects every holder whose year, month and day equal the picked day, sorts them by hour and
     * minute, and gives them to the adapter. The header shows the formatted date, the long weekday
     * name, and either the count or a no-drugs text. For example, three alarms on a Monday give
     * "<date> (Monday) - 3 x".
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onDateChanged(MaterialCalendarView materialCalendarView, CalendarDay calendarDay) {

        ArrayList<AlarmModel> am = new ArrayList<>();
        // Sets a header with the date only; one of the two branches below replaces it with the
        // full text.
        textView.setText(FORMATTER.format(calendarDay.getDate()));

        new Holder(calendarDay.getYear(),calendarDay.getMonth(),calendarDay.getDay());

        for (int i = 0; i < modelForDates.size(); i++) {
            if (modelForDates.get(i).year == calendarDay.getYear() && modelForDates.get(i).month == calendarDay.getMonth() && modelForDates.get(i).day == calendarDay.getDay()) {
                am.add(modelForDates.get(i).alarmModel);
            }
        }

        // Sorted by hour, then by minute.
        Collections.sort(am, new Comparator<AlarmModel>() {
            @Override
            public int compare(AlarmModel o1, AlarmModel o2) {
                int byHour = comparex(o1.timeHour, o2.timeHour);
                return byHour != 0 ? byHour : comparex(o1.timeMinute, o2.timeMinute);
            }
        });

        // Weekday name in the default locale, taken from the picked day's own Calendar.
        String dayLongName = calendarDay.getCalendar().getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());

        if (am != null && am.size() != 0) {
            adapter.setAlarms(am);
            adapter.notifyDataSetChanged();
            textView.setText(FORMATTER.format(calendarDay.getDate()) + " (" + dayLongName + ") - " + am.size() + " x");
        } else {
            adapter.setAlarms(new ArrayList<AlarmModel>());
            adapter.notifyDataSetChanged();
            textView.setText(FORMATTER.format(calendarDay.getDate()) + " (" + dayLongName + ") " + getString(R.string.poket_text_no_drugs));
        }

    }

    /**
     * Rounds up to the next multiple of five using integer division. For example, 12 gives (16 /
     * 5) * 5 = 15, and 10 gives (14 / 5) * 5 = 10.
     */
    int roundUp(int n)
    {
        return (n + 4) /  5 * 5;
    }

    /**
     * Shows the alarms that fall on the holder's date, sorted by time, without changing the header
     * text.
     */
    public void refreshDosageAfterChange(Holder holder){

        ArrayList<AlarmModel> am = new ArrayList<>();

        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
        cal.set(Calendar.YEAR,holder.year);
        cal.set(Calendar.MONTH,holder.month);
        cal.set(Calendar.DAY_OF_MONTH,holder.day);

        for (int i = 0; i < modelForDates.size(); i++) {
            // All four branches apply the same date test, so the kind of alarm does not change
            // which entries are kept.
            if(modelForDates.get(i).alarmModel.isShift){
                // All entries are compared with holder.month - 1, so callers pass a month one
                // higher than the stored one.
                if (modelForDates.get(i).year == holder.year && modelForDates.get(i).month == holder.month - 1 && modelForDates.get(i).day == holder.day) {
                    am.add(modelForDates.get(i).alarmModel);
                }
            }
            else if(modelForDates.get(i).alarmModel.repeatWeekly) {
                if (modelForDates.get(i).year == holder.year && modelForDates.get(i).month == holder.month - 1 && modelForDates.get(i).day == holder.day) {
                    am.add(modelForDates.get(i).alarmModel);
                }
            }
            else if(modelForDates.get(i).alarmModel.isDaily) {
                if (modelForDates.get(i).year == holder.year && modelForDates.get(i).month == holder.month - 1 && modelForDates.get(i).day == holder.day) {
                    am.add(modelForDates.get(i).alarmModel);
                }
            }
            else {
                if (modelForDates.get(i).year == holder.year && modelForDates.get(i).month == holder.month - 1 && modelForDates.get(i).day == holder.day) {
                    am.add(modelForDates.get(i).alarmModel);
                }
            }
        }

        Collections.sort(am, new Comparator<AlarmModel>() {
            @Override
            public int compare(AlarmModel o1, AlarmModel o2) {
                int byHour = comparex(o1.timeHour, o2.timeHour);
                return byHour != 0 ? byHour : comparex(o1.timeMinute, o2.timeMinute);
            }
        });

        cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());

        if (am != null && am.size() != 0) {
            adapter.setAlarms(am);
            adapter.notifyDataSetChanged();
        } else {
            adapter.setAlarms(new ArrayList<AlarmModel>());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads alarms from the database in doInBackground and expands each enabled alarm into dated
     * occurrences in its own lists. onPostExecute then copies those lists into the fragment on the
     * UI thread. The returned list doubles as the set of days the EventDecorator marks.
     */
    private class LoaderDatabase extends AsyncTask<Void, Void, List<CalendarDay>> {

        /**
         * Holds the database result for this run. A null result means no list, while an empty list
         * means no alarms.
         */
        List<AlarmModel> Alarms = new ArrayList<>();
        // Filled off the UI thread and handed to the fragment in onPostExecute.
        ArrayList<CalendarDay> dates = new ArrayList<>();
        ArrayList<Holder> modelForDates = new ArrayList<>();

        @Override
        protected List<CalendarDay> doInBackground(Void... voids) {

            // Users who are neither caregiver nor doctor get only their own alarms; caregivers and
            // doctors get every stored alarm.
            if (!sm.isCareGiver() && !sm.isDoctor()) {
                Alarms = dbHelper.getAlarmsForUserId(sm.getUserId());
            } else {
                Alarms = dbHelper.getAlarms();
            }

            // With no list, one placeholder day with no alarm is returned for today, so
            // onPostExecute still selects today instead of showing the add-drug message.
            if (Alarms == null) {

                Calendar startTime = Calendar.getInstance();
                CalendarDay day = new CalendarDay(startTime,null);
                dates.add(day);
                empty = true;

            } else {
                if (Alarms.size() != 0) {
                    for (int i = 0; i < Alarms.size(); i++) {
                        // Disabled alarms produce no entries. If every alarm is disabled, the
                        // result is empty and the fragment shows the add-drug message.
                        if (Alarms.get(i).isEnabled) {
                            if (Alarms.get(i).isDaily) {
                                // An occurrence number of -1 means no limit, and the daily alarm
                                // is repeated displayDays times.
                                if (Alarms.get(i).getOccurrenceNumber() == -1) {

                                    for (int y = 0; y < displayDays; y++) {
                                        // Each pass starts from a fresh current time, set to the
                                        // alarm's hour and minute and moved forward y days. For
                                        // example, at 08:00 the passes give today, tomorrow, the
                                        // day after and so on.
                                        Calendar startTime = Calendar.getInstance();
                                        startTime.set(Calendar.HOUR_OF_DAY, Alarms.get(i).timeHour);
                                        startTime.set(Calendar.MINUTE, Alarms.get(i).timeMinute);

                                        if (y != 0) {
                                            startTime.add(Calendar.DAY_OF_YEAR, y);
                                        }

                                        CalendarDay day = new CalendarDay(startTime, Alarms.get(i));
                                        modelForDates.add(new Holder(Alarms.get(i), day.getYear(), day.getMonth(), day.getDay()));
                                        dates.add(day);
                                    }
                                } else {
                                    // A limited daily alarm gets that many consecutive days
                                    // starting today. For example, an occurrence number of 3 gives
                                    // today, tomorrow and the day after.
                                    for (int y = 0; y < Alarms.get(i).getOccurrenceNumber(); y++) {
                                        if (Alarms.get(i).isEnabled) {
                                            Calendar startTime = Calendar.getInstance();
                                            startTime.set(Calendar.HOUR_OF_DAY, Alarms.get(i).timeHour);
                                            startTime.set(Calendar.MINUTE, Alarms.get(i).timeMinute);

                                            if (y != 0) {
                                                startTime.add(Calendar.DAY_OF_YEAR, y);
                                            }
                                            CalendarDay day = new CalendarDay(startTime, Alarms.get(i));
                                            modelForDates.add(new Holder(Alarms.get(i), day.getYear(), day.getMonth(), day.getDay()));
                                            dates.add(day);
                                        }
                                    }
                                }
                            } else {

                                // An onDate alarm starts at its stored alarm time instead of
                                // today.
                                if (Alarms.get(i).onDate) {
                                    if (Alarms.get(i).isEnabled) {

                                        if (Alarms.get(i).isShift) {

                                            // A shift value of -1 produces no entries for this
                                            // alarm.
                                            if (Alarms.get(i).shift != -1) {

                                                // The same Calendar is moved on every pass, so steps
                                                // add up from the stored start time.
                                                Calendar startTime = Calendar.getInstance();

                                                startTime.setTimeInMillis(Alarms.get(i).getAlarmTime());
                                                if (Alarms.get(i).getOccurrenceNumber() == -1) {
                                                    for (int y = 0; y < displayDays; y++) {
                                                        Integer val = Alarms.get(i).shift;

                                                        if (y != 0) {
                                                            // shift_type 0, 1, 2 and 3 step by hours, days,
                                                            // weeks and months. Any other type leaves the time
                                                            // unchanged, so every pass repeats the start date.
                                                            switch (Alarms.get(i).shift_type) {
                                                                case 0:
                                                                    startTime.add(Calendar.HOUR_OF_DAY, val);
                                                                    break;
                                                                case 1:
                                                                    startTime.add(Calendar.DAY_OF_YEAR, val);
                                                                    break;
                                                                case 2:
                                                                    startTime.add(Calendar.WEEK_OF_YEAR, val);
                                                                    break;
                                                                case 3:
                                                                    startTime.add(Calendar.MONTH, val);
                                                                    break;
                                                            }
                                                        }

                                                        CalendarDay day = new CalendarDay(startTime, Alarms.get(i));
                                                        modelForDates.add(new Holder(Alarms.get(i), day.getYear(), day.getMonth(), day.getDay()));
                                                        dates.add(day);
                                                    }
                                                } else {
                                                    // For example, a start of 06:00 with shift 8, type 0
                                                    // and an occurrence number of 3 gives 06:00, 14:00
                                                    // and 22:00. That means three holders on the same
                                                    // day.
                                                    for (int y = 0; y < Alarms.get(i).getOccurrenceNumber(); y++) {
                                                        Integer val = Alarms.get(i).shift;

                                                        if (y != 0) {
                                                            switch (Alarms.get(i).shift_type) {
                                                                case 0:
                                                                    startTime.add(Calendar.HOUR_OF_DAY, val);
                                                                    break;
                                                                case 1:
                                                                    startTime.add(Calendar.DAY_OF_YEAR, val);
                                                                    break;
                                                                case 2:
                                                                    startTime.add(Calendar.WEEK_OF_YEAR, val);
                                                                    break;
                                                                case 3:
                                                                    startTime.add(Calendar.MONTH, val);
                                                                    break;
                                                            }
                                                        }

                                                        CalendarDay day = new CalendarDay(startTime, Alarms.get(i));
                                                        modelForDates.add(new Holder(Alarms.get(i), day.getYear(), day.getMonth(), day.getDay()));
                                                        dates.add(day);
                                                    }
                                                }
                                            }

                                        } else {

                                            Calendar startTime = Calendar.getInstance();
                                            // The single entry falls on the alarm's own date and
                                            // time, as in the shift branch above.
                                            startTime.setTimeInMillis(Alarms.get(i).getAlarmTime());
                                            CalendarDay day = new CalendarDay(startTime, Alarms.get(i));
                                            modelForDates.add(new Holder(Alarms.get(i), day.getYear(), day.getMonth(), day.getDay()));
                                            dates.add(day);
                                        }
                                    }
                                } else {
                                    // Weekly alarms use the days marked by getRepeatingDay,
                                    // starting from the current week.
                                    if (Alarms.get(i).repeatWeekly) {

                                        // startTime is shared by all weeks and all weekdays. Each
                                        // week after the first is one week on from wherever the
                                        // previous pass left it.
                                        Calendar startTime = Calendar.getInstance();
                                        Calendar temp = Calendar.getInstance();
                                        temp.setTimeInMillis(System.currentTimeMillis());

                                        if (Alarms.get(i).getOccurrenceNumber() == -1) {
                                            for (int y = 0; y < displayDays; y++) {
                                                startTime.set(Calendar.HOUR_OF_DAY, Alarms.get(i).timeHour);
                                                startTime.set(Calendar.MINUTE, Alarms.get(i).timeMinute);

                                                if (y != 0) {
                                                    startTime.add(Calendar.WEEK_OF_YEAR, 1);
                                                }
                                                // getRepeatingDay index 0 pairs with Calendar.SUNDAY
                                                // (1), up to index 6 and SATURDAY. Each selected
                                                // weekday gets its own entry in the week.
                                                for (int j = 1; j <= 7; j++) {
                                                    if (Alarms.get(i).getRepeatingDay(j - 1)) {


                                                        // In the first week every selected weekday stays
                                                        // in the current week; days already past are
                                                        // dropped below.
                                                        startTime.set(Calendar.DAY_OF_WEEK, j);
                                                        // Occurrences earlier than the moment the loader
                                                        // started are skipped, so today's past times and
                                                        // earlier weekdays never appear.
                                                        if (startTime.compareTo(temp) >= 0) {
                                                            CalendarDay day = new CalendarDay(startTime, Alarms.get(i));
                                                            modelForDates.add(new Holder(Alarms.get(i), day.getYear(), day.getMonth(), day.getDay()));
                                                            dates.add(new CalendarDay(startTime, Alarms.get(i)));
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            for (int y = 0; y < Alarms.get(i).getOccurrenceNumber(); y++) {
                                                startTime.set(Calendar.HOUR_OF_DAY, Alarms.get(i).timeHour);
                                                startTime.set(Calendar.MINUTE, Alarms.get(i).timeMinute);

                                                // nowDay - 1 gives today's index in the same 0
                                                // (Sunday) to 6 (Saturday) scale that
                                                // getRepeatingDay uses.
                                                int nowDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                                                if (y != 0) {
                                                    startTime.add(Calendar.WEEK_OF_YEAR, 1);
                                                }

                                                for (int j = 1; j <= 7; j++) {
                                                    if (Alarms.get(i).getRepeatingDay(j - 1)) {

                                                        Integer day = nowDay - 1;

                                                        startTime.set(Calendar.DAY_OF_WEEK, j);
                                                        // In the first week, a selected weekday other than
                                                        // Sunday whose index is below today's is moved one
                                                        // week ahead. For example, on a Wednesday (index 3),
                                                        // Monday (index 1) becomes next Monday, while a
                                                        // selected Sunday is not moved.
                                                        if (y == 0) {
                                                            if (j - 1 != 0) {
                                                                if (j - 1 < day) {
                                                                    startTime.add(Calendar.WEEK_OF_YEAR, 1);
                                                                }
                                                            } else if (day == j - 1) ;
                                                        }
                                                        if (startTime.compareTo(temp) >= 0) {
                                                            CalendarDay entry = new CalendarDay(startTime, Alarms.get(i));
                                                            modelForDates.add(new Holder(Alarms.get(i), entry.getYear(), entry.getMonth(), entry.getDay()));
                                                            dates.add(new CalendarDay(startTime, Alarms.get(i)));
                                                        }

                                                    }


                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Returns the same dates list that onPostExecute copies, so both hold identical
            // contents.
            return dates;
        }


        /**
         * Runs on the UI thread and replaces the fragment's lists with this run's results. It then
         * selects the first generated day, which follows the order of alarms rather than date
         * order, and shows its list.
         */
        @Override
        protected void onPostExecute(List<CalendarDay> calendarDays) {
            super.onPostExecute(calendarDays);
            // The lists are cleared and then filled, not reassigned, so the fragment keeps the
            // same list objects.
            MaterialCalendarFragment.this.dates.clear();
            MaterialCalendarFragment.this.dates.addAll(dates);
            MaterialCalendarFragment.this.modelForDates.clear();
            MaterialCalendarFragment.this.modelForDates.addAll(modelForDates);

            // An empty result means no enabled alarm produced any day; the hosting DrawerActivity
            // then shows its add-drug message.
            if (calendarDays.size() != 0) {
                widget.setSelectedDate(calendarDays.get(0));
                onDateChanged(widget, calendarDays.get(0));
                try {
                    // Marks every generated day in the light accent color; an
                    // IllegalStateException from getResources or the widget is ignored, and the
                    // days stay unmarked.
                    widget.addDecorator(new EventDecorator(getResources().getColor(R.color.poket_accent_light), calendarDays));
                }catch(IllegalStateException ilse){

                }
            } else {
                ((DrawerActivity) getActivity()).showSnacAddNewDrug(getString(R.string.poket_text_no_current_drugs_in_callendar));
            }
        }
    }
}
