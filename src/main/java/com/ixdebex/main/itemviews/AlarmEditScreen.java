/*
 * Runs a screen for editing one prescription's alarm times, chosen by the RX_ID extra. A
 * background task loads the prescription into udm, and its distinct dose times fill a two-column
 * grid. From there the user can add a time, tap a time to move it, long-press a time to delete it,
 * change the shift interval or the description, suspend the prescription or delete it. Every edit
 * calls AlarmManagerHelper.cancelAlarms, then writes to AlarmDBHelper, then calls setAlarms. Some
 * edits also send the change through the http task classes, several only when isOnline() is true.
 * The changed flag decides whether leaving the screen returns RESULT_OK.
 */
package com.ixdebex.main.itemviews;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.CustomEvent;
import com.ixdebex.main.R;
import com.ixdebex.main.adapters.UserDrugListDosagesAdapter;
import com.ixdebex.main.alarmmanager.AlarmManagerHelper;
import com.ixdebex.main.communication.Logger;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.database.DrugDatabase;
import com.ixdebex.main.expanders.ExpandableGrid;
import com.ixdebex.main.helpers.LocationHelper;
import com.ixdebex.main.http.AddToExisting;
import com.ixdebex.main.http.ChangeAlarmShiftTime;
import com.ixdebex.main.http.ChangeAlarmStatePush;
import com.ixdebex.main.http.ChangeAlarmTimePush;
import com.ixdebex.main.http.ChangeRxAlarmState;
import com.ixdebex.main.mdesign.PillVisualForm;
import com.ixdebex.main.mdesign.visualformdrawer.VisualFormDrawer;
import com.ixdebex.main.models.AlarmModel;
import com.ixdebex.main.models.UserDrugListModel;
import com.ixdebex.main.models.UserModel;
import com.ixdebex.main.models.VisualForm;
import com.ixdebex.main.session.SessionManager;
import com.heinrichreimersoftware.materialdrawer.drawable.RoundedAvatarDrawable;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rey.material.widget.Button;
import com.rey.material.widget.Spinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.Executors;

/**
 * Every listener shares the fields below. udm stays null until LoadAsyncUserDrugsForEdit delivers
 * its result, so any handler that reads it depends on the load having finished. rx_id stays 0
 * unless the launching intent carried a non-zero RX_ID.
 */
public class AlarmEditScreen extends Activity {


    /**
     * Local alarm store; each schedule change is written here between cancelAlarms and setAlarms.
     */
    private AlarmDBHelper db;
    /**
     * Drug catalogue, opened with the session's databaseSelector(); here it is used only to look
     * up the pill's visual form for the header image.
     */
    private DrugDatabase dbrug;
    Button btn_add, btn_del, btn_state;
    ArrayList<AlarmModel> ddm;
    /**
     * Working template for a new time. Opening an add dialog points it at the first grid entry to
     * prefill the fields, and confirming reloads it with getRxAlarmEdit before any field is
     * written.
     */
    AlarmModel temporaryModel = new AlarmModel();
    /**
     * Second template, loaded once after the data arrives. Only the emptyStash add path uses it,
     * since no grid entry is left to start from; that path clones it on each confirm.
     */
    AlarmModel tempFullModel = new AlarmModel();
    UserDrugListDosagesAdapter dosageAdapter;
    TextView drug_name, description_text, days_text, occ_text;
    RelativeLayout screen, day_rel, info_lay;
    SessionManager sm;
    ExpandableGrid gridView;
    ScrollView scroll;
    /**
     * The loaded prescription. The list from getDistinctDosages() backs the grid, and the add,
     * edit and delete handlers change that list in place before refreshing the adapter.
     */
    UserDrugListModel udm;
    ImageView img_form;
    private UserDrugListModel userDrugListModel;
    RelativeLayout occ_lay;
    /**
     * Key of the prescription for every database call and server push on this screen; it stays 0
     * when the intent has no usable RX_ID.
     */
    private long rx_id;
    /**
     * emptyStash turns true when the last grid entry is deleted, and both add dialogs then switch
     * to the tempFullModel path. changed is set by edits and read on exit to return RESULT_OK.
     */
    Boolean emptyStash = false, changed = false;
    /**
     * Assigned the same array reference as udm.selecteddays when loading completes.
     */
    private boolean[] daysnew = new boolean[7];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_edit);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The key is read only when it is present, and a value of 0 counts as absent, so rx_id
        // keeps its default of 0 in both cases.
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("RX_ID")) {
            Long temp_rxid = getIntent().getExtras().getLong("RX_ID");
            if (temp_rxid != 0) {
                rx_id = temp_rxid;
            }
        }
        // The loading layout stays visible and the scrolling content stays hidden until
        // onPostExecute swaps them with a fade.
        screen = findViewById(R.id.screen);
        screen.setVisibility(View.VISIBLE);
        scroll = findViewById(R.id.scrollView2);
        scroll.setVisibility(View.GONE);
        sm = new SessionManager(getApplicationContext());
        // Reports the screen load through Logger, tagged with the session's user id; the click
        // handlers below report their events the same way.
        new Logger(new CustomEvent("AlarmEditScreen"), sm.getUserId(), "load view");
        db = new AlarmDBHelper(getApplicationContext());
        dbrug = new DrugDatabase(getApplicationContext(), sm.databaseSelector());
        toolbar.setTitle(getString(R.string.poket_edit_drug_header));
        toolbar.inflateMenu(R.menu.usereditmenu);
        btn_add = findViewById(R.id.dsg_add);
        btn_del = findViewById(R.id.dsg_del);
        btn_state = findViewById(R.id.dsg_state);
        img_form = findViewById(R.id.edit_image);
        drug_name = findViewById(R.id.edit_drug_name);
        days_text = findViewById(R.id.days_text);
        description_text = findViewById(R.id.alarm_description);
        occ_text = findViewById(R.id.occ_text);
        day_rel = findViewById(R.id.day_rel);
        info_lay = findViewById(R.id.desc_rel);

        // Tints the back arrow with the white text colour; SRC_ATOP keeps the arrow's shape and
        // replaces only its colour.
        Drawable upArrow = getResources().getDrawable(R.drawable.left_arrow);
        upArrow.setColorFilter(getResources().getColor(R.color.poket_text_white), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(upArrow);

        // Toolbar items add a dose time or delete the whole prescription. The handler returns true
        // for every item, so each click counts as consumed.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_add:
                        new Logger(new CustomEvent("AlarmEditScreen"), sm.getUserId(), "menu_add click");
                        // Collects the one-day rows that a weekly confirm creates, so
                        // AddToExisting can send them together; it stays empty for non-weekly
                        // schedules.
                        final ArrayList<AlarmModel> wamOnly = new ArrayList<>();
                        final Dialog dialog = new Dialog(AlarmEditScreen.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.custom_date_picker);
                        dialog.setCanceledOnTouchOutside(false);
                        final TextView plus = dialog.findViewById(R.id.dosage_plus);
                        final TextView minus = dialog.findViewById(R.id.dosage_minus);
                        final TextView hour_txt = dialog.findViewById(R.id.hour);
                        final TextView minute_txt = dialog.findViewById(R.id.minute);
                        // cal holds the time being chosen in this dialog. It starts at the current
                        // moment in the default zone, and later code reads only its hour and
                        // minute, so any date rollover from the buttons does not matter.
                        final Calendar cal = Calendar.getInstance();
                        cal.setTimeZone(TimeZone.getDefault());
                        cal.setTimeInMillis(System.currentTimeMillis());
                        TextView h_plus = dialog.findViewById(R.id.hour_plus);
                        TextView h_minus = dialog.findViewById(R.id.hour_minus);
                        TextView m_plus = dialog.findViewById(R.id.minute_plus);
                        TextView m_minus = dialog.findViewById(R.id.minute_minus);
                        TextView hour = dialog.findViewById(R.id.dosage_plus);
                        TextView mins = dialog.findViewById(R.id.dosage_minus);
                        final Button btn_yes = dialog.findViewById(R.id.input_alarm_taken_btn_ok);
                        Button btn_no = dialog.findViewById(R.id.input_alarm_taken_btn_no);
                        final TextView dosage = dialog.findViewById(R.id.input_alarm_taken_dosage);

                        plus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dosage text is expected to read number, then "x ", then the
                                // unit; splitting on "x " gives the number in x[0] and the unit in
                                // x[1].
                                String[] x = dosage.getText().toString().split("x ");
                                Float i = Float.valueOf((x[0]));
                                // Adding the double 0.25 to the Float gives a double, so "2x pill"
                                // becomes "2.25x pill" and "1.5x tablet" becomes "1.75x tablet".
                                dosage.setText(i + 0.25 + "x " + x[1]);
                                new Logger(new CustomEvent("AlarmEditScreen"), sm.getUserId(), "plus click");
                            }
                        });
                        minus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String[] x = dosage.getText().toString().split("x ");
                                Float i = Float.valueOf((x[0]));
                                // Keeps the dosage from going below a quarter. At exactly 0.25 the
                                // text is rewritten as "0.25x unit"; 0.25 is exact in binary, so
                                // the float-to-double comparison matches it.
                                if (i != 0.25) {
                                    dosage.setText(i - 0.25 + "x " + x[1]);
                                } else {
                                    dosage.setText("0.25x " + x[1]);
                                }

                                new Logger(new CustomEvent("AlarmEditScreen"), sm.getUserId(), "minus click");
                            }
                        });
                        h_plus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // add() rolls the hour past midnight, so 23 becomes 00. Only the
                                // hour label is refreshed, because adding a whole hour does not
                                // change the minute.
                                cal.add(Calendar.HOUR_OF_DAY, 1);
                                hour_txt.setText(String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)));
                                new Logger(new CustomEvent("AlarmEditScreen"), sm.getUserId(), "h_plus click");
                            }

                        });
                        m_plus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Adding 5 minutes carries into the hour, so 10:55 becomes 11:00;
                                // that is why the hour label is refreshed here as well.
                                cal.add(Calendar.MINUTE, 5);
                                hour_txt.setText(String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)));
                                minute_txt.setText(String.format("%02d", cal.get(Calendar.MINUTE)));
                                new Logger(new CustomEvent("AlarmEditScreen"), sm.getUserId(), "m_plus click");
                            }
                        });
                        h_minus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Setting the hour to one less relies on Calendar's default
                                // leniency: at 00 the value -1 normalises to 23 of the previous
                                // day.
                                cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) - 1);
                                hour_txt.setText(String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)));
                                new Logger(new CustomEvent("AlarmEditScreen"), sm.getUserId(), "h_minus click");
                            }
                        });
                        m_minus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The same leniency borrows from the hour. 10:00 becomes 09:55,
                                // and a minute of 03 becomes -2, which normalises to 58 of the
                                // previous hour; both labels are refreshed for this reason.
                                cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE) - 5);
                                hour_txt.setText(String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)));
                                minute_txt.setText(String.format("%02d", cal.get(Calendar.MINUTE)));
                                new Logger(new CustomEvent("AlarmEditScreen"), sm.getUserId(), "m_minus click");
                            }
                        });

                        // Chooses the confirm behaviour: while grid entries exist, the new time is
                        // built from a database reload of the template; after the last entry is
                        // deleted, it is built from tempFullModel.
                        if (!emptyStash) {
                            // Prefills the picker from the first grid entry: its hour, its minute
                            // rounded up to a multiple of 5, and its dosage text.
                            if (udm.getDistinctDosages() != null && udm.getDistinctDosages().size() != 0) {
                                Integer position = 0;
                                temporaryModel = (AlarmModel) udm.getDistinctDosages().get(position);
                                final Integer minute = ((AlarmModel) udm.getDistinctDosages().get(position)).getTimeMinute();
                                cal.set(Calendar.HOUR_OF_DAY, ((AlarmModel) udm.getDistinctDosages().get(position)).getTimeHour());
                                // roundUp turns 08:07 into 08:10. A stored 08:58 gives MINUTE 60,
                                // which the lenient Calendar rolls to 09:00, and the hour label
                                // then shows 09.
                                cal.set(Calendar.MINUTE, roundUp(minute));
                                hour_txt.setText(String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)));
                                minute_txt.setText(String.format("%02d", cal.get(Calendar.MINUTE)));
                                String dosageFinalText = ((AlarmModel) udm.getDistinctDosages().get(position)).getAlarmDosage();
                                dosage.setText(dosageFinalText);

                                btn_yes.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        new Logger(new CustomEvent("AlarmEditScreen"), sm.getUserId(), "btn_yes click");
                                        // Replaces the grid entry that the dialog prefilled from
                                        // with a fresh database load, so the writes below do not
                                        // land on the list's first entry.
                                        temporaryModel = db.getRxAlarmEdit(rx_id);
                                        Boolean canI = true;
                                        // Refuses a time that is already in the grid: any entry
                                        // with the same hour and minute sets canI to false, and
                                        // the toast then shows the time unpadded, for example
                                        // "8:5".
                                        if (!udm.getDistinctDosages().isEmpty() && udm.getDistinctDosages().size() != 0) {
                                            for (int i = 0; i < udm.getDistinctDosages().size(); i++) {
                                                if (((AlarmModel) udm.getDistinctDosages().get(i)).timeHour == cal.get(Calendar.HOUR_OF_DAY) && ((AlarmModel) udm.getDistinctDosages().get(i)).timeMinute == cal.get(Calendar.MINUTE)) {
                                                    canI = false;
                                                }
                                            }
                                        }
                                        if (canI) {
                                            // New row ids continue from the highest stored id:
                                            // with 40 stored, the first new row gets 41.
                                            Integer tempul = db.getLastRxId() + 1;
                                            long l = rx_id;
                                            UserModel um;
                                            um = new UserModel();
                                            um.AlarmTimes = new ArrayList<>();
                                            temporaryModel.timeHour = cal.get(Calendar.HOUR_OF_DAY);
                                            temporaryModel.timeMinute = cal.get(Calendar.MINUTE);
                                            temporaryModel.alarmDosage = dosage.getText().toString();
                                            temporaryModel.remoteRxId = tempul;
                                            temporaryModel.rName = temporaryModel.name;
                                            temporaryModel.isEnabled = true;
                                            // Daily rows carry no shift settings, so both shift
                                            // fields are cleared before saving.
                                            if (temporaryModel.isDaily) {
                                                temporaryModel.shift = null;
                                                temporaryModel.shift_type = null;
                                            }

                                            // Scheduled alarms are cancelled before any row is
                                            // written and set again at the end of this handler.
                                            AlarmManagerHelper.cancelAlarms(getApplicationContext());
                                            // With selecteddays true at indices 1 and 4 and the
                                            // last id 40, this creates two rows, 41 and 42. Each
                                            // row has only its own day set in repeatingDays, and
                                            // both rows go into wamOnly.
                                            if (temporaryModel.repeatWeekly) {
                                                // one alarm per selected weekday
                                                for (int ix = 0; ix < 7; ix++) {
                                                    // The template's days are cleared before each clone,
                                                    // so no clone inherits a set of days from the
                                                    // template.
                                                    temporaryModel.repeatingDays = new boolean[7];

                                                    if (udm.selecteddays[ix]) {
                                                        AlarmModel model = new AlarmModel();
                                                        try {
                                                            // If cloning fails, model stays the blank AlarmModel
                                                            // made above, and the assignments below still fill
                                                            // in its time, dosage and ids.
                                                            model = (AlarmModel) temporaryModel.clone();
                                                        } catch (CloneNotSupportedException e) {
                                                            e.printStackTrace();
                                                        }
                                                        model.timeHour = cal.get(Calendar.HOUR_OF_DAY);
                                                        model.timeMinute = cal.get(Calendar.MINUTE);
                                                        model.alarmDosage = dosage.getText().toString();
                                                        model.remoteRxId = tempul;
                                                        model.rName = temporaryModel.name;
                                                        model.isEnabled = true;
                                                        model.rx_id = temporaryModel.rx_id;
                                                        model.isEnabled = true;
                                                        model.repeatWeekly = true;
                                                        model.isDaily = false;
                                                        model.isShift = false;
                                                        // Each clone gets a new array with exactly one day
                                                        // set, so marking it does not touch the template or
                                                        // the other clones.
                                                        model.repeatingDays = new boolean[7];
                                                        model.setRepeatingDay(ix, true);
                                                        model.remoteRxId = tempul;

                                                        db.createRemoteRx(model);
                                                        wamOnly.add(model);
                                                        // Moves the id on, so the next selected weekday gets
                                                        // the following row id.
                                                        tempul++;
                                                    }
                                                }
                                            } else
                                                db.createRemoteRx(temporaryModel);
                                            // An on-date row is armed from alarmTime: the new time on the template's date.
                                            if (temporaryModel.onDate)
                                                db.updateOnDateTime(temporaryModel);

                                            // The grid entry shows all the selected days, although
                                            // each stored weekly row holds only one.
                                            temporaryModel.repeatingDays = udm.selecteddays;
                                            // The same object goes into the server payload and
                                            // into the grid list, so both see the flags set below.
                                            um.AlarmTimes.add(temporaryModel);
                                            udm.getDistinctDosages().add(temporaryModel);
                                            // Sorts the hour into a time-of-day bucket: 0–8 sets
                                            // flag 0, 9–12 flag 1, 13–16 flag 2 and 17–24 flag 3.
                                            // For example, 12:30 lands in bucket 1 and 16:05 in
                                            // bucket 2. Only the matching flag is set to true; the
                                            // others keep their values.
                                            if (temporaryModel.timeHour >= 0 && temporaryModel.timeHour <= 8)
                                                temporaryModel.TIME_OF_DAY_0 = true;
                                            if (temporaryModel.timeHour > 8 && temporaryModel.timeHour <= 12)
                                                temporaryModel.TIME_OF_DAY_1 = true;
                                            if (temporaryModel.timeHour > 12 && temporaryModel.timeHour <= 16)
                                                temporaryModel.TIME_OF_DAY_2 = true;
                                            if (temporaryModel.timeHour > 16 && temporaryModel.timeHour <= 24)
                                                temporaryModel.TIME_OF_DAY_3 = true;

                                            // The adapter is handed the list again and redrawn, so
                                            // the new time shows without reloading the screen.
                                            dosageAdapter.setAlarms(udm.getDistinctDosages());
                                            dosageAdapter.notifyDataSetChanged();
                                            changed = true;
                                            dialog.dismiss();
                                            um.IsActive = true;
                                            um.ForUserId = Integer.valueOf(temporaryModel.alarmForUserId);
                                            um.AddingUserId = Integer.valueOf(sm.getUserId());
                                            // Copies the schedule kind from the template into the
                                            // payload flags that AddToExisting receives.
                                            if (temporaryModel.isDaily)
                                                um.IsDaily = true;
                                            if (temporaryModel.repeatWeekly)
                                                um.IsWeekly = true;
                                            if (temporaryModel.onDate)
                                                um.IsOnDate = true;
                                            // The rows have already been written locally, so
                                            // without a connection the new time exists only on the
                                            // device.
                                            if (isOnline()) {
                                                new AddToExisting(getApplicationContext(), um, wamOnly).execute();
                                            }
                                            AlarmManagerHelper.setAlarms(getApplicationContext());
                                        } else
                                            Toast.makeText(getApplication(), getString(R.string.poket_edit_text_alarm_exist) + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE), Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }

                        } else {
                            // emptyStash path: the template is cloned from tempFullModel, or
                            // shared with it if cloning fails. Confirming saves a single row; this
                            // path does no duplicate check, no weekly split and no server push.
                            btn_yes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new Logger(new CustomEvent("AlarmEditScreen"), sm.getUserId(), "btn_yes click");
                                    try {
                                        temporaryModel = (AlarmModel) tempFullModel.clone();
                                    } catch (CloneNotSupportedException e) {
                                        temporaryModel = tempFullModel;
                                    }
                                    temporaryModel.timeHour = cal.get(Calendar.HOUR_OF_DAY);
                                    temporaryModel.timeMinute = cal.get(Calendar.MINUTE);
                                    // The id continues from the highest stored row, as in the
                                    // other add path.
                                    temporaryModel.remoteRxId = db.getLastRxId() + 1;
                                    temporaryModel.rName = temporaryModel.name;
                                    temporaryModel.alarmDosage = dosage.getText().toString();
                                    temporaryModel.isEnabled = true;
                                    if (temporaryModel.isDaily) {
                                        temporaryModel.shift = null;
                                        temporaryModel.shift_type = null;
                                    }

                                    AlarmManagerHelper.cancelAlarms(getApplicationContext());
                                    // Same hour buckets as the other add path: 0–8, 9–12, 13–16
                                    // and 17–24.
                                    if (temporaryModel.timeHour >= 0 && temporaryModel.timeHour <= 8)
                                        temporaryModel.TIME_OF_DAY_0 = true;
                                    if (temporaryModel.timeHour > 8 && temporaryModel.timeHour <= 12)
                                        temporaryModel.TIME_OF_DAY_1 = true;
                                    if (temporaryModel.timeHour > 12 && temporaryModel.timeHour <= 16)
                                        temporaryModel.TIME_OF_DAY_2 = true;
                                    if (temporaryModel.timeHour > 16 && temporaryModel.timeHour <= 24)
                                        temporaryModel.TIME_OF_DAY_3 = true;

                                    db.createRemoteRx(temporaryModel);
                                    udm.getDistinctDosages().add(temporaryModel);
                                    dosageAdapter.setAlarms(udm.getDistinctDosages());
                                    dosageAdapter.notifyDataSetChanged();
                                    changed = true;
                                    dialog.dismiss();
                                    AlarmManagerHelper.setAlarms(getApplicationContext());
                                }
                            });
                        }


                        // Cancel only closes the dialog; nothing has been written at this point.
                        btn_no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        break;

                    // Deleting the whole prescription asks for confirmation first and names the
                    // drug in the prompt.
                    case R.id.menu_del:
                        new Logger(new CustomEvent("AlarmEditScreen"), sm.getUserId(), "menu_del click");
                        final SweetAlertDialog pDialog = new SweetAlertDialog(AlarmEditScreen.this, SweetAlertDialog.WARNING_TYPE);
                        pDialog.setTitleText(getString(R.string.poket_text_warning));
                        pDialog.setContentText(getString(R.string.poket_edit_drug_do_you_want_to_delete) + " " + drug_name.getText().toString() + " ?");
                        pDialog.setCancelable(false);
                        pDialog.setCancelText(getString(R.string.poket_text_calnce));
                        pDialog.setConfirmText(getString(R.string.poket_text_delete));
                        pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            public void onClick(SweetAlertDialog sweetAlertDialog) {

                                pDialog.dismiss();
                            }
                        });
                        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // The confirm step cancels alarms, removes the prescription
                                // locally and sends state false for it. It then re-arms whatever
                                // remains, returns RESULT_OK and closes the screen.
                                AlarmManagerHelper.cancelAlarms(getApplicationContext());
                                db.deleteRx(rx_id);
                                new ChangeRxAlarmState(getApplicationContext(), (int) rx_id, 0, false, Integer.valueOf(sm.getUserId())).execute();
                                AlarmManagerHelper.setAlarms(getApplicationContext());
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                        pDialog.show();
                        break;

                    default:
                        break;
                }
                return true;
            }
        });

        // The toolbar back arrow returns RESULT_OK if anything changed, then either closes the
        // screen or asks about a drug with no times left.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (changed)
                    setResult(RESULT_OK);
                // With no times left, the user is asked whether to delete the drug. Confirming
                // deletes nothing here: it returns RESULT_OK and closes the screen.
                if (udm.getDistinctDosages().size() == 0) {
                    new Logger(new CustomEvent("AlarmEditScreen"), sm.getUserId(), "delete click");
                    final SweetAlertDialog pDialog = new SweetAlertDialog(AlarmEditScreen.this, SweetAlertDialog.WARNING_TYPE);
                    pDialog.setTitleText(getString(R.string.poket_edit_drug_delete_whole_drug));
                    pDialog.setContentText(getString(R.string.poket_edit_drug_no_dosages_delete_drug));
                    pDialog.setCancelable(false);
                    pDialog.setCancelText(getString(R.string.poket_text_calnce));
                    pDialog.setConfirmText(getString(R.string.poket_text_yes));
                    pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        public void onClick(SweetAlertDialog sweetAlertDialog) {

                            pDialog.dismiss();
                        }
                    });
                    pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        public void onClick(SweetAlertDialog sweetAlertDialog) {

                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                    pDialog.show();
                } else {
                    finish();
                }
            }
        });


        // The schedule row opens an editor only for shift schedules. Weekly schedules get a "not
        // available" toast, and daily schedules do nothing.
        day_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Logger(new CustomEvent("AlarmEditScreen"), sm.getUserId(), "day_rel click");
                if (udm.isWeekly) {
                    Toast.makeText(getApplicationContext(), getString(R.string.alarm_edit_screen_not_available), Toast.LENGTH_SHORT).show();
                }
                if (udm.isShift) {
                    final Dialog dialog = new Dialog(v.getContext());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.edit_shift_type);
                    dialog.setCanceledOnTouchOutside(false);
                    final Spinner shift = dialog.findViewById(R.id.shift_type);
                    final Spinner shift_type = dialog.findViewById(R.id.chooser_shift_interval);
                    Button ok = dialog.findViewById(R.id.btn_ok);
                    Button no = dialog.findViewById(R.id.btn_no);

                    // Period choices sit at positions 0, 1 and 2, which match the stored 1-based
                    // udm.shift values 1, 2 and 3.
                    final String[] periodArray = {
                            getString(R.string.poket_values_schedule_day),
                            getString(R.string.poket_values_schedule_weeks),
                            getString(R.string.poket_values_schedule_months)
                    };

                    // Interval counts from 1 to 12, so position p stands for the value p + 1.
                    final Integer[] intArray = new Integer[12];
                    for (int i = 0; i < 12; i++) {
                        intArray[i] = i + 1;
                    }

                    final ArrayAdapter<String> ashift_type = new ArrayAdapter<String>(getApplicationContext(),
                            R.layout.black_spinner_dropdown_item,
                            periodArray);
                    final ArrayAdapter<Integer> ashift = new ArrayAdapter<Integer>(getApplicationContext(),
                            R.layout.black_spinner_dropdown_item,
                            intArray);
                    shift.setAdapter(ashift);
                    shift_type.setAdapter(ashift_type);
                    // Turns the stored 1-based values into spinner positions. With shift_value 3
                    // and shift 2, the count spinner shows 3 and the period spinner shows its
                    // second entry; a shift_value of 0 is clamped to the first position.
                    Integer t_shift = udm.shift - 1;
                    Integer t_shift_val = udm.shift_value - 1;
                    if (t_shift_val < 0)
                        t_shift_val = 0;
                    shift.setSelection(t_shift_val);
                    shift_type.setSelection(t_shift);
                    // Picking an item marks the screen changed even if the dialog is later
                    // cancelled.
                    shift.setOnItemClickListener(new Spinner.OnItemClickListener() {
                        @Override
                        public boolean onItemClick(Spinner spinner, View view, int i, long l) {
                            changed = true;
                            return true;
                        }
                    });
                    shift_type.setOnItemClickListener(new Spinner.OnItemClickListener() {
                        @Override
                        public boolean onItemClick(Spinner spinner, View view, int i, long l) {
                            changed = true;
                            return true;
                        }
                    });


                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Turns the spinner positions back into 1-based values: count position
                            // 2 with period position 1 stores shift_value 3 and shift 2.
                            udm.shift_value = shift.getSelectedItemPosition() + 1;
                            udm.shift = shift_type.getSelectedItemPosition() + 1;
                            AlarmManagerHelper.cancelAlarms(getApplicationContext());
                            // Saves both values for the whole prescription between the cancel and
                            // re-arm calls.
                            db.updateShiftTypeAndValue(rx_id, udm.shift_value, udm.shift);
                            // The first drugModel entry carries the new settings to the server.
                            // Its field names are crossed over: AlarmModel.shift_type takes
                            // udm.shift, and AlarmModel.shift takes udm.shift_value.
                            if (udm.drugModel.size() != 0) {
                                AlarmModel temp = udm.drugModel.get(0);
                                temp.shift_type = udm.shift;
                                temp.shift = udm.shift_value;
                                if (isOnline())
                                    new ChangeAlarmShiftTime(getApplicationContext(), temp).execute();
                            }
                            // Rebuilds the schedule label from the new values.
                            days_text.setText(udm.shifttxtVoid());

                            AlarmManagerHelper.setAlarms(getApplicationContext());
                            dialog.dismiss();
                        }
                    });
                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }

            }
        });

        // Tapping the description opens an editor prefilled with the current text; saving writes
        // it to the prescription and updates the label.
        info_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Logger(new CustomEvent("AlarmEditScreen"), sm.getUserId(), "info_lay click");
                final Dialog dialog = new Dialog(v.getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.edit_rx_description);
                final MaterialEditText dosage = dialog.findViewById(R.id.cdp_dosage);
                dosage.setText(description_text.getText().toString());
                Button btn_yes = dialog.findViewById(R.id.btn_days_ok);
                Button btn_no = dialog.findViewById(R.id.btn_no);

                btn_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlarmManagerHelper.cancelAlarms(getApplicationContext());
                        // The new description is stored for rx_id, and the label shows the same
                        // text.
                        db.updateDescriptionForRx(rx_id, dosage.getText().toString());
                        description_text.setText(dosage.getText().toString());
                        changed = true;
                        AlarmManagerHelper.setAlarms(getApplicationContext());
                        dialog.dismiss();
                    }
                });


                btn_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();

            }
        });
        // Starts the load on a fresh single-thread executor; a failure to start is only logged to
        // Crashlytics.
        if (ddm == null) {
            try {
                new LoadAsyncUserDrugsForEdit().executeOnExecutor(Executors.newSingleThreadExecutor());
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        } else {
            drug_name.setText(R.string.poket_edit_drug_error_during_load);
        }
        // The grid and its adapter are set up after the load has been started. onPostExecute runs
        // on the main thread only after onCreate returns, so dosageAdapter already exists when the
        // load delivers its result.
        gridView = findViewById(R.id.gridView1);
        gridView.setNumColumns(2);
        // The adapter starts with no alarms; onPostExecute hands it the loaded list.
        dosageAdapter = new UserDrugListDosagesAdapter(this, null);
        gridView.setAdapter(dosageAdapter);
        gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        gridView.setExpanded(true);
        // A tap edits a time and a long press deletes it; both listeners are fields defined below.
        gridView.setOnItemClickListener(alarmOccurenceListener);
        gridView.setOnItemLongClickListener(alarmDeleteListener);


        // The in-screen add button opens the same picker and saves the same way as the toolbar add
        // item; it only logs the opening click, not each button press.
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Logger(new CustomEvent("AlarmEditScreen"), sm.getUserId(), "btn_add click");
                // Filled only by the weekly split and handed to AddToExisting together with the
                // payload.
                final ArrayList<AlarmModel> wamOnly = new ArrayList<>();
                final Dialog dialog = new Dialog(v.getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_date_picker);
                dialog.setCanceledOnTouchOutside(false);
                final TextView plus = dialog.findViewById(R.id.dosage_plus);
                final TextView minus = dialog.findViewById(R.id.dosage_minus);
                final TextView hour_txt = dialog.findViewById(R.id.hour);
                final TextView minute_txt = dialog.findViewById(R.id.minute);
                final Calendar cal = Calendar.getInstance();
                cal.setTimeZone(TimeZone.getDefault());
                cal.setTimeInMillis(System.currentTimeMillis());
                TextView h_plus = dialog.findViewById(R.id.hour_plus);
                TextView h_minus = dialog.findViewById(R.id.hour_minus);
                TextView m_plus = dialog.findViewById(R.id.minute_plus);
                TextView m_minus = dialog.findViewById(R.id.minute_minus);
                TextView hour = dialog.findViewById(R.id.dosage_plus);
                TextView mins = dialog.findViewById(R.id.dosage_minus);
                final Button btn_yes = dialog.findViewById(R.id.input_alarm_taken_btn_ok);
                Button btn_no = dialog.findViewById(R.id.input_alarm_taken_btn_no);
                final TextView dosage = dialog.findViewById(R.id.input_alarm_taken_dosage);

                plus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "0.5x capsule" becomes "0.75x capsule"; the text must contain "x " to
                        // split into number and unit.
                        String[] x = dosage.getText().toString().split("x ");
                        Float i = Float.valueOf((x[0]));
                        dosage.setText(i + 0.25 + "x " + x[1]);
                    }
                });
                minus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String[] x = dosage.getText().toString().split("x ");
                        Float i = Float.valueOf((x[0]));
                        // Stepping down stops at a quarter: "0.5x capsule" goes to "0.25x capsule"
                        // and then stays there.
                        if (i != 0.25) {
                            dosage.setText(i - 0.25 + "x " + x[1]);
                        } else {
                            dosage.setText("0.25x " + x[1]);
                        }
                    }
                });
                h_plus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hour steps wrap around the day, so 23 becomes 00; only the hour label
                        // changes.
                        cal.add(Calendar.HOUR_OF_DAY, 1);
                        hour_txt.setText(String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)));
                    }
                });
                m_plus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Minute steps carry: 23:55 plus 5 gives 00:00, so both labels are
                        // refreshed.
                        cal.add(Calendar.MINUTE, 5);
                        hour_txt.setText(String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)));
                        minute_txt.setText(String.format("%02d", cal.get(Calendar.MINUTE)));

                    }
                });
                h_minus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A lenient Calendar turns hour -1 into 23 of the previous day.
                        cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) - 1);
                        hour_txt.setText(String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)));
                    }
                });
                m_minus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 14:00 minus 5 minutes gives 13:55, so the hour label is refreshed
                        // together with the minute label.
                        cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE) - 5);
                        hour_txt.setText(String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)));
                        minute_txt.setText(String.format("%02d", cal.get(Calendar.MINUTE)));
                    }
                });

                if (!emptyStash) {
                    // Prefills the hour, the rounded minute and the dosage from the first grid
                    // entry; 14:22 opens as 14:25.
                    if (udm.getDistinctDosages() != null && udm.getDistinctDosages().size() != 0) {
                        Integer position = 0;
                        temporaryModel = (AlarmModel) udm.getDistinctDosages().get(position);
                        final Integer minute = ((AlarmModel) udm.getDistinctDosages().get(position)).getTimeMinute();
                        cal.set(Calendar.HOUR_OF_DAY, ((AlarmModel) udm.getDistinctDosages().get(position)).getTimeHour());
                        cal.set(Calendar.MINUTE, roundUp(minute));
                        hour_txt.setText(String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)));
                        minute_txt.setText(String.format("%02d", cal.get(Calendar.MINUTE)));
                        String dosageFinalText = ((AlarmModel) udm.getDistinctDosages().get(position)).getAlarmDosage();
                        dosage.setText(dosageFinalText);
                        btn_yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Builds the new row from a database reload of the template rather
                                // than from the grid entry used for prefilling.
                                temporaryModel = db.getRxAlarmEdit(rx_id);
                                Boolean canI = true;
                                // Stops a second alarm at a time already in the grid; the check
                                // compares hour and minute only and ignores the dosage.
                                if (!udm.getDistinctDosages().isEmpty() && udm.getDistinctDosages().size() != 0) {
                                    for (int i = 0; i < udm.getDistinctDosages().size(); i++)
                                        if (((AlarmModel) udm.getDistinctDosages().get(i)).timeHour == cal.get(Calendar.HOUR_OF_DAY) && ((AlarmModel) udm.getDistinctDosages().get(i)).timeMinute == cal.get(Calendar.MINUTE))
                                            canI = false;
                                }
                                if (canI) {
                                    // Ids for the new rows continue from the highest stored id.
                                    Integer tempul = db.getLastRxId() + 1;
                                    long l = rx_id;
                                    UserModel um;
                                    um = new UserModel();
                                    um.AlarmTimes = new ArrayList<AlarmModel>();
                                    temporaryModel.timeHour = cal.get(Calendar.HOUR_OF_DAY);
                                    temporaryModel.timeMinute = cal.get(Calendar.MINUTE);
                                    temporaryModel.alarmDosage = dosage.getText().toString();
                                    temporaryModel.remoteRxId = tempul;
                                    temporaryModel.rName = temporaryModel.name;
                                    temporaryModel.isEnabled = true;
                                    if (temporaryModel.isDaily) {
                                        temporaryModel.shift = null;
                                        temporaryModel.shift_type = null;
                                    }

                                    AlarmManagerHelper.cancelAlarms(getApplicationContext());
                                    // Weekly templates are split into one stored row per selected
                                    // day, with consecutive ids; other schedules store the
                                    // template as a single row.
                                    if (temporaryModel.repeatWeekly) {
                                        // one alarm per selected weekday
                                        for (int ix = 0; ix < 7; ix++) {
                                            temporaryModel.repeatingDays = new boolean[7];

                                            if (udm.selecteddays[ix]) {
                                                AlarmModel model = new AlarmModel();
                                                try {
                                                    model = (AlarmModel) temporaryModel.clone();
                                                } catch (CloneNotSupportedException e) {
                                                    e.printStackTrace();
                                                }
                                                model.timeHour = cal.get(Calendar.HOUR_OF_DAY);
                                                model.timeMinute = cal.get(Calendar.MINUTE);
                                                model.alarmDosage = dosage.getText().toString();
                                                model.remoteRxId = tempul;
                                                model.rName = temporaryModel.name;
                                                model.isEnabled = true;
                                                model.rx_id = temporaryModel.rx_id;
                                                model.isEnabled = true;
                                                model.repeatWeekly = true;
                                                model.isDaily = false;
                                                model.isShift = false;
                                                model.repeatingDays = new boolean[7];
                                                // Only this clone's weekday is marked in its own new
                                                // array.
                                                model.setRepeatingDay(ix, true);
                                                model.remoteRxId = tempul;

                                                db.createRemoteRx(model);
                                                wamOnly.add(model);
                                                tempul++;
                                            }
                                        }
                                    } else
                                        db.createRemoteRx(temporaryModel);
                                    // An on-date row is armed from alarmTime: the new time on the template's date.
                                    if (temporaryModel.onDate)
                                        db.updateOnDateTime(temporaryModel);

                                    // The grid entry keeps the full set of selected days for
                                    // display.
                                    temporaryModel.repeatingDays = udm.selecteddays;
                                    um.AlarmTimes.add(temporaryModel);
                                    udm.getDistinctDosages().add(temporaryModel);
                                    // Bucket examples: 08:45 sets flag 0, 09:00 sets flag 1 and
                                    // 17:10 sets flag 3.
                                    if (temporaryModel.timeHour >= 0 && temporaryModel.timeHour <= 8)
                                        temporaryModel.TIME_OF_DAY_0 = true;
                                    if (temporaryModel.timeHour > 8 && temporaryModel.timeHour <= 12)
                                        temporaryModel.TIME_OF_DAY_1 = true;
                                    if (temporaryModel.timeHour > 12 && temporaryModel.timeHour <= 16)
                                        temporaryModel.TIME_OF_DAY_2 = true;
                                    if (temporaryModel.timeHour > 16 && temporaryModel.timeHour <= 24)
                                        temporaryModel.TIME_OF_DAY_3 = true;

                                    dosageAdapter.setAlarms(udm.getDistinctDosages());
                                    dosageAdapter.notifyDataSetChanged();
                                    changed = true;
                                    dialog.dismiss();
                                    um.IsActive = true;
                                    // The payload records the alarm's owner and the user adding
                                    // it, both converted with Integer.valueOf.
                                    um.ForUserId = Integer.valueOf(temporaryModel.alarmForUserId);
                                    um.AddingUserId = Integer.valueOf(sm.getUserId());
                                    if (temporaryModel.isDaily)
                                        um.IsDaily = true;
                                    if (temporaryModel.repeatWeekly)
                                        um.IsWeekly = true;
                                    if (temporaryModel.onDate)
                                        um.IsOnDate = true;
                                    // The server is told only when a network is up; the local rows
                                    // stay either way.
                                    if (isOnline()) {
                                        new AddToExisting(getApplicationContext(), um, wamOnly).execute();
                                    }
                                    AlarmManagerHelper.setAlarms(getApplicationContext());
                                } else
                                    Toast.makeText(getApplication(), getString(R.string.poket_edit_text_alarm_exist) + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE), Toast.LENGTH_SHORT).show();
                            }
                        });

                    }

                } else {
                    // Used after the last grid entry was deleted: each confirm clones
                    // tempFullModel and stores a single row locally, with no server push.
                    btn_yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                temporaryModel = (AlarmModel) tempFullModel.clone();
                            } catch (CloneNotSupportedException e) {
                                temporaryModel = tempFullModel;
                            }
                            temporaryModel.timeHour = cal.get(Calendar.HOUR_OF_DAY);
                            temporaryModel.timeMinute = cal.get(Calendar.MINUTE);
                            // The new row's id follows the highest stored id.
                            temporaryModel.remoteRxId = db.getLastRxId() + 1;
                            temporaryModel.rName = temporaryModel.name;
                            temporaryModel.alarmDosage = dosage.getText().toString();
                            temporaryModel.isEnabled = true;
                            if (temporaryModel.isDaily) {
                                temporaryModel.shift = null;
                                temporaryModel.shift_type = null;
                            }

                            AlarmManagerHelper.cancelAlarms(getApplicationContext());
                            if (temporaryModel.timeHour >= 0 && temporaryModel.timeHour <= 8)
                                temporaryModel.TIME_OF_DAY_0 = true;
                            if (temporaryModel.timeHour > 8 && temporaryModel.timeHour <= 12)
                                temporaryModel.TIME_OF_DAY_1 = true;
                            if (temporaryModel.timeHour > 12 && temporaryModel.timeHour <= 16)
                                temporaryModel.TIME_OF_DAY_2 = true;
                            if (temporaryModel.timeHour > 16 && temporaryModel.timeHour <= 24)
                                temporaryModel.TIME_OF_DAY_3 = true;

                            // The row is stored before it is added to the grid list.
                            db.createRemoteRx(temporaryModel);
                            udm.getDistinctDosages().add(temporaryModel);
                            dosageAdapter.setAlarms(udm.getDistinctDosages());
                            dosageAdapter.notifyDataSetChanged();
                            changed = true;
                            dialog.dismiss();
                            AlarmManagerHelper.setAlarms(getApplicationContext());
                        }
                    });
                }


                btn_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();

            }
        });


        // Delete is done by long-pressing a grid item, so this button only moves focus to the grid
        // and shows a hint.
        btn_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gridView.requestFocus();
                Toast.makeText(getApplicationContext(), R.string.poket_edit_drug_hold_to_delete, Toast.LENGTH_SHORT).show();
            }
        });


        // Suspending the prescription asks for confirmation; confirming stores state false
        // locally, sends it to the server and marks the screen changed.
        btn_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final SweetAlertDialog pDialog = new SweetAlertDialog(AlarmEditScreen.this, SweetAlertDialog.WARNING_TYPE);
                pDialog.setTitleText(getString(R.string.poket_text_warning));
                pDialog.setContentText(getString(R.string.poket_edit_drug_suspend_drug) + drug_name.getText().toString() + " ?");
                pDialog.setCancelable(false);
                pDialog.setCancelText(getString(R.string.poket_text_calnce));
                pDialog.setConfirmText(getString(R.string.poket_text_suspend));
                pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    public void onClick(SweetAlertDialog sweetAlertDialog) {

                        pDialog.dismiss();
                    }
                });
                pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        AlarmManagerHelper.cancelAlarms(getApplicationContext());

                        // Turns off the whole prescription for rx_id; the alarms are re-armed only
                        // after this write.
                        db.setRxState(rx_id, false);
                        new ChangeRxAlarmState(getApplicationContext(), (int) rx_id, 0, false, Integer.valueOf(sm.getUserId())).execute();
                        AlarmManagerHelper.setAlarms(getApplicationContext());
                        pDialog.dismiss();
                        changed = true;
                    }
                });
                pDialog.show();

            }
        });
        description_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        description_text.clearFocus();
    }


    /**
     * Hardware back behaves like the toolbar arrow without the empty-list prompt: RESULT_OK if
     * anything changed, then the screen closes.
     */
    @Override
    public void onBackPressed() {
        if (changed)
            setResult(RESULT_OK);
        finish();
    }

    /**
     * A long press deletes one dose time after confirmation. It removes every stored row at that
     * hour and minute for this prescription.
     */
    AdapterView.OnItemLongClickListener alarmDeleteListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            final SweetAlertDialog pDialog = new SweetAlertDialog(AlarmEditScreen.this, SweetAlertDialog.WARNING_TYPE);
            pDialog.setTitleText(getString(R.string.poket_text_warning));
            // The prompt is built only while the list has entries; the dialog text shows the time
            // unpadded, for example "7:5".
            if (udm.getDistinctDosages().size() >= 1) {
                pDialog.setContentText(getString(R.string.poket_edit_drug_delete_alarm) + ((AlarmModel) udm.getDistinctDosages().get(position)).getTimeHour() + ":" + ((AlarmModel) udm.getDistinctDosages().get(position)).getTimeMinute() + " ? ");
                pDialog.setCancelable(false);
                pDialog.setCancelText(getString(R.string.poket_text_calnce));
                pDialog.setConfirmText(getString(R.string.poket_text_delete));
                pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        pDialog.dismiss();
                    }
                });
                pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        AlarmManagerHelper.cancelAlarms(getApplicationContext());
                        // Deleting the last entry shows a toast and sets emptyStash, so later adds
                        // use tempFullModel.
                        if (udm.getDistinctDosages().size() == 1) {
                            Toast.makeText(getApplicationContext(), R.string.poket_text_no_drugs, Toast.LENGTH_SHORT).show();

                            emptyStash = true;

                        }
                        // A single grid entry can stand for several stored rows, because a weekly
                        // add creates one row per day; all rows at this hour and minute are
                        // fetched together.
                        ArrayList<AlarmModel> alarmModels = db.getAlarmModelWhereRxIdAndHourMinuteLike(rx_id, ((AlarmModel) udm.getDistinctDosages().get(position)).getTimeHour(), ((AlarmModel) udm.getDistinctDosages().get(position)).getTimeMinute());
                        for (AlarmModel occurence : alarmModels
                                ) {
                            // Each row is deleted locally by its remote id, then pushed with
                            // isEnabled false; this push has no isOnline() check.
                            db.deleteRemoteRxId(occurence.remoteRxId);
                            occurence.isEnabled = false;
                            new ChangeAlarmStatePush(getApplicationContext(), occurence).execute();
                        }
                        AlarmManagerHelper.setAlarms(getApplicationContext());
                        // The grid entry is removed only after the query above, since that query
                        // reads the hour and minute from the entry at this position.
                        udm.getDistinctDosages().remove(position);
                        dosageAdapter.notifyDataSetChanged();
                        changed = true;

                        pDialog.dismiss();
                    }
                });
                pDialog.show();
            }
            // Returning true consumes the long press, so a plain tap is not also reported for it.
            return true;
        }
    };


    /**
     * A tap opens a picker preset to the tapped entry's time. Confirming moves every stored row at
     * the old hour and minute to the new time and dosage.
     */
    AdapterView.OnItemClickListener alarmOccurenceListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
            new Logger(new CustomEvent("AlarmEditScreen"), sm.getUserId(), "alarmOccurenceListener click");
            final Dialog dialog = new Dialog(v.getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            final Calendar cal = Calendar.getInstance();
            cal.setTimeZone(TimeZone.getDefault());
            cal.setTimeInMillis(System.currentTimeMillis());

            // The old hour and minute come from the tapped entry and later pick out the rows to
            // update.
            final Integer minute = ((AlarmModel) udm.getDistinctDosages().get(position)).getTimeMinute();
            final Integer hour = ((AlarmModel) udm.getDistinctDosages().get(position)).getTimeHour();
            // When LocationUSType() is true, a 12-hour TimePicker layout is used; otherwise the
            // plus/minus picker is used.
            if (new LocationHelper().LocationUSType()) {
                dialog.setContentView(R.layout.custom_date_picker_us);
                cal.set(Calendar.HOUR_OF_DAY, hour);
                cal.set(Calendar.MINUTE, minute);

                TimePicker tpck = dialog.findViewById(R.id.timePicker2);
                // The picker is set to the stored time without rounding, and each change is copied
                // into cal, which the confirm handler reads.
                tpck.setIs24HourView(false);
                tpck.setCurrentHour(hour);
                tpck.setCurrentMinute(minute);
                tpck.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                    @Override
                    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        cal.set(Calendar.MINUTE, minute);

                    }
                });
            } else {
                // The plus/minus layout fills its labels, wires steps of one hour and five
                // minutes, then rounds the minute as explained below.
                dialog.setContentView(R.layout.custom_date_picker);
                final TextView hour_txt = dialog.findViewById(R.id.hour);
                final TextView minute_txt = dialog.findViewById(R.id.minute);
                cal.set(Calendar.HOUR_OF_DAY, hour);
                cal.set(Calendar.MINUTE, minute);

                TextView h_plus = dialog.findViewById(R.id.hour_plus);
                TextView h_minus = dialog.findViewById(R.id.hour_minus);
                TextView m_plus = dialog.findViewById(R.id.minute_plus);
                TextView m_minus = dialog.findViewById(R.id.minute_minus);
                hour_txt.setText((String.format("%02d", cal.get(Calendar.HOUR_OF_DAY))));
                minute_txt.setText((String.format("%02d", cal.get(Calendar.MINUTE))));
                h_plus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Plus one hour wraps 23 to 00.
                        cal.add(Calendar.HOUR_OF_DAY, 1);
                        hour_txt.setText((String.format("%02d", cal.get(Calendar.HOUR_OF_DAY))));
                    }

                });
                m_plus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Five-minute steps carry into the hour: 09:55 becomes 10:00.
                        cal.add(Calendar.MINUTE, 5);
                        hour_txt.setText((String.format("%02d", cal.get(Calendar.HOUR_OF_DAY))));
                        minute_txt.setText((String.format("%02d", cal.get(Calendar.MINUTE))));

                    }
                });
                h_minus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hour 0 minus one normalises to 23 under the lenient Calendar.
                        cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) - 1);
                        hour_txt.setText((String.format("%02d", cal.get(Calendar.HOUR_OF_DAY))));
                    }
                });
                m_minus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 08:00 minus five minutes becomes 07:55, so both labels change.
                        cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE) - 5);
                        hour_txt.setText((String.format("%02d", cal.get(Calendar.HOUR_OF_DAY))));
                        minute_txt.setText((String.format("%02d", cal.get(Calendar.MINUTE))));
                    }
                });
                // This runs after the labels are filled, so the labels are refreshed with the
                // rounded time that cal holds. With 07:13 stored, the dialog shows 07:15, and one
                // tap on minute-plus shows 07:20.
                cal.set(Calendar.MINUTE, roundUp(minute));
                hour_txt.setText((String.format("%02d", cal.get(Calendar.HOUR_OF_DAY))));
                minute_txt.setText((String.format("%02d", cal.get(Calendar.MINUTE))));
            }
            TextView plus = dialog.findViewById(R.id.dosage_plus);
            TextView minus = dialog.findViewById(R.id.dosage_minus);
            final TextView dosage = dialog.findViewById(R.id.input_alarm_taken_dosage);
            if (!sm.isCareGiver() && !sm.isDoctor())
                dosage.setEnabled(false);

            Button btn_yes = dialog.findViewById(R.id.input_alarm_taken_btn_ok);
            Button btn_no = dialog.findViewById(R.id.input_alarm_taken_btn_no);

            // The dosage field shows the tapped entry's text and is disabled after being filled.
            String dosageFinalText = ((AlarmModel) udm.getDistinctDosages().get(position)).getAlarmDosage();
            dosage.setText(dosageFinalText);
            dosage.setEnabled(false);

            plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Also accepts text without "x ": "2 tablets" splits on the space and becomes
                    // "2.25x tablets".
                    String[] x = dosage.getText().toString().split("x ");
                    if (x.length == 1)
                        x = dosage.getText().toString().split(" ");
                    Float i = Float.valueOf((x[0]));
                    dosage.setText(i + 0.25 + "x " + x[1]);
                }
            });
            minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same fallback split applies here; stepping down stops at 0.25, for
                    // example "0.25x tablets".
                    String[] x = dosage.getText().toString().split("x ");
                    if (x.length == 1)
                        x = dosage.getText().toString().split(" ");
                    Float i = Float.valueOf((x[0]));
                    if (i != 0.25) {
                        dosage.setText(i - 0.25 + "x " + x[1]);
                    } else {
                        dosage.setText("0.25x " + x[1]);
                    }
                }
            });
            btn_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fetches the rows by the entry's old time, before any of them are changed.
                    ArrayList<AlarmModel> alarmModels = db.getAlarmModelWhereRxIdAndHourMinuteLike(rx_id, ((AlarmModel) udm.getDistinctDosages().get(position)).getTimeHour(), ((AlarmModel) udm.getDistinctDosages().get(position)).getTimeMinute());

                    for (AlarmModel alarmModel : alarmModels
                            ) {
                        // Each matching row gets the new hour, minute and dosage, and then the
                        // time-of-day bucket for the new hour.
                        alarmModel.timeHour = cal.get(Calendar.HOUR_OF_DAY);
                        alarmModel.timeMinute = cal.get(Calendar.MINUTE);
                        alarmModel.alarmDosage = dosage.getText().toString();
                        if (alarmModel.timeHour >= 0 && alarmModel.timeHour <= 8)
                            alarmModel.TIME_OF_DAY_0 = true;
                        if (alarmModel.timeHour > 8 && alarmModel.timeHour <= 12)
                            alarmModel.TIME_OF_DAY_1 = true;
                        if (alarmModel.timeHour > 12 && alarmModel.timeHour <= 16)
                            alarmModel.TIME_OF_DAY_2 = true;
                        if (alarmModel.timeHour > 16 && alarmModel.timeHour <= 24)
                            alarmModel.TIME_OF_DAY_3 = true;

                        // Alarms are cancelled once per row before it is written; setAlarms runs
                        // once after the loop.
                        AlarmManagerHelper.cancelAlarms(getApplicationContext());
                        // Shift schedules are saved through updateOnDateTime; all other schedules
                        // are saved through updateTime.
                        if (udm.isShift)
                            db.updateOnDateTime(alarmModel);
                        else
                            db.updateTime(alarmModel);
                        changed = true;

                        // Each changed row is pushed separately, and only while online.
                        if (isOnline())
                            new ChangeAlarmTimePush(getApplicationContext(), alarmModel).execute();


                    }
                    // The grid entry is replaced by the first updated row, so the grid shows the
                    // new time and dosage.
                    udm.getDistinctDosages().set(position, alarmModels.get(0));
                    AlarmManagerHelper.setAlarms(getApplicationContext());

                    dosageAdapter.notifyDataSetChanged();
                    dialog.dismiss();
                }
            });

            btn_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    };

    // rounds up to the next multiple of 5
    int roundUp(int n) {
        // Integer division does the rounding: 7 gives 11 / 5 = 2, times 5 = 10; 10 stays 10; 0
        // stays 0; 58 gives 60, which callers pass to Calendar.MINUTE.
        return (n + 4) / 5 * 5;
    }

    /**
     * Reports a network as available when one is active and connected or connecting; it gates the
     * pushes that check it.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Builds the prescription model off the main thread and then fills the whole screen from it.
     */
    class LoadAsyncUserDrugsForEdit extends AsyncTask<Void, Void, UserDrugListModel> {

        UserDrugListModel tempudlm;

        @Override
        protected UserDrugListModel doInBackground(Void... voids) {
            try {
                // A NullPointerException while building is logged and leaves tempudlm null, and
                // onPostExecute then closes the screen.
                tempudlm = new UserDrugListModel().UserDrugListModel(getApplicationContext(), rx_id);
            } catch (NullPointerException e) {
                Crashlytics.logException(e);
            }
            return tempudlm;
        }

        @Override
        protected void onPostExecute(UserDrugListModel userDrugListModell) {
            super.onPostExecute(userDrugListModell);
            // From here on, every handler that reads udm sees the loaded model.
            udm = userDrugListModell;
            if (udm != null) {

                // A prescription with no times is treated as a load error: a toast is shown and
                // the screen closes.
                if (udm.getDistinctDosages().size() != 0) {
                    temporaryModel = (AlarmModel) udm.getDistinctDosages().get(0);
                    // temporaryModel and tempFullModel each get their own getRxAlarmEdit call for
                    // rx_id.
                    AlarmModel tempsaf = db.getRxAlarmEdit(rx_id);
                    temporaryModel = tempsaf;
                    tempsaf = db.getRxAlarmEdit(rx_id);
                    tempFullModel = tempsaf;
                    // daysnew shares the loaded selecteddays array.
                    boolean[] days = udm.selecteddays;
                    daysnew = days;
                    drug_name.setText(userDrugListModell.getDrugName());
                    VisualForm tempForm = null;
                    // The visual-form lookup parses the user drug id; any failure leaves tempForm
                    // null.
                    try {
                        if (temporaryModel.getUserDrugId() != null)
                            tempForm = dbrug.getVisualFormByUserDrugId(Integer.valueOf(temporaryModel.getUserDrugId()));
                    } catch (Exception e) {
                        // no visual form available
                    }
                    // When IsNonPL() is true, the header image is built from the visual form. A
                    // form with a Shape is drawn as a pill; with no form, the image is the
                    // drawable from getImagePFType for the dosage; a form without a Shape leaves
                    // the image unchanged. When IsNonPL() is false, the image comes from
                    // getPfImageLocation().
                    if (sm.IsNonPL()) {
                        if (tempForm != null) {
                            if (tempForm.Shape != null) {
                                Bitmap colorbitmap = PillVisualForm.createPillBitmap(tempForm, getApplicationContext());
                                img_form.setImageDrawable(new RoundedAvatarDrawable(colorbitmap));
                            }
                        } else {
                            BitmapDrawable draw = (BitmapDrawable) getApplicationContext().getResources().getDrawable(temporaryModel.getImagePFType(getApplicationContext(), temporaryModel.getAlarmDosage()));
                            img_form.setImageDrawable(new VisualFormDrawer(draw.getBitmap(), tempForm));
                        }
                    } else
                        img_form.setImageResource(userDrugListModell.getPfImageLocation());

                    // The grid is given the same distinct-dosage list that udm holds, so later
                    // in-place edits of that list show after notifyDataSetChanged.
                    dosageAdapter.setAlarms(userDrugListModell.getDistinctDosages());
                    dosageAdapter.notifyDataSetChanged();
                    description_text.setText(userDrugListModell.getDescription());
                    // The schedule label is checked as daily, then weekly, then shift; if more
                    // than one flag is true, the last match wins.
                    if (userDrugListModell.isDaily)
                        days_text.setText(R.string.poket_text_daily);
                    if (userDrugListModell.isWeekly)
                        days_text.setText(userDrugListModell.getDays());
                    if (userDrugListModell.isShift)
                        days_text.setText(userDrugListModell.getShifttxt());
                    occ_text.setText(userDrugListModell.getOccurence());
                    // Fades the loading layout out and the content in, now that every field has
                    // been filled.
                    Animation out = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out);
                    Animation in = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
                    screen.setAnimation(out);
                    screen.setVisibility(View.GONE);
                    scroll.setAnimation(in);
                    scroll.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.poket_text_error_occured), Toast.LENGTH_LONG).show();
                    finish();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.poket_text_error_occured), Toast.LENGTH_LONG).show();
                finish();
            }

        }
    }
}
