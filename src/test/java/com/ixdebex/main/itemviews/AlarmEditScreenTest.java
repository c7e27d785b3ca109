/*
 * Exercises the prescription edit screen end to end. Each test adds a prescription to the test
 * store, opens AlarmEditScreen with its id and acts through the screen's dialogs. It then checks
 * three places that must agree: the local AlarmDBHelper rows, the server-side Store objects and
 * the alarms scheduled in Robolectric's AlarmManager shadow. Local changes are asserted at once,
 * while server changes are polled with until because the upload does not finish inside the click.
 * Dialog steps use ShadowDialog.getLatestDialog, so each click targets whichever dialog was shown
 * last. armed and armedIntent turn scheduled alarms back into hour * 100 + minute so tests compare
 * against readable times.
 */
package com.ixdebex.main.itemviews;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixdebex.main.R;
import com.ixdebex.main.alarmmanager.AlarmManagerHelper;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.models.AlarmModel;
import com.ixdebex.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static com.ixdebex.main.itemviews.Prescriptions.add;
import static com.ixdebex.main.itemviews.Prescriptions.server;
import static com.ixdebex.main.itemviews.Prescriptions.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmEditScreenTest {
    /**
     * Built per test instance, after Robolectric has created the application, so the helper works
     * on that test's application.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final AlarmDBHelper db = new AlarmDBHelper(context);

    @Before
    public void logIn() throws Exception {
        Prescriptions.logIn();
    }

    /**
     * The id is cast to long because the screen is read with RX_ID as a long extra. The method
     * waits until the scroll view is visible before returning, so callers act on a shown screen.
     */
    private AlarmEditScreen open(Store.Rx rx) throws Exception {
        Intent intent = new Intent(context, AlarmEditScreen.class).putExtra("RX_ID", (long) rx.id);
        final AlarmEditScreen screen = Robolectric.buildActivity(AlarmEditScreen.class, intent).setup().get();
        until(() -> screen.findViewById(R.id.scrollView2).getVisibility() == View.VISIBLE);
        return screen;
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    /** The hour and minute (as hour * 100 + minute) of each alarm armed now. */
    public static List<Integer> armed() {
        List<Integer> out = new ArrayList<>();
        // Calendar.getInstance uses the local time zone, so an alarm at 23:59 local time reads
        // back as 2359. Only hour and minute are kept, so alarms on different days at the same
        // time give equal values.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            out.add(at.get(Calendar.HOUR_OF_DAY) * 100 + at.get(Calendar.MINUTE));
        }
        return out;
    }

    /** The intent the alarm armed at hour * 100 + minute starts. */
    private Intent armedIntent(int hourMinute) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            // Only the first alarm at the given time is returned; a second alarm at the same hour
            // and minute is never reached.
            if (at.get(Calendar.HOUR_OF_DAY) * 100 + at.get(Calendar.MINUTE) == hourMinute) {
                return shadowOf(alarm.operation).getSavedIntent();
            }
        }
        return null;
    }

    /** Taps the first dose and sets it to 23:59 and a quarter tablet more. */
    private static void editFirstDose(AlarmEditScreen screen) {
        GridView grid = screen.findViewById(R.id.gridView1);
        grid.performItemClick(grid, 0, 0);
        TimePicker picker = dialog().findViewById(R.id.timePicker2);
        picker.setHour(23);
        picker.setMinute(59);
        // One press adds a quarter, so 1x tablet becomes 1.25x tablet, as the tests that use this
        // expect.
        click(dialog(), R.id.dosage_plus);
        click(dialog(), R.id.input_alarm_taken_btn_ok);
    }

    private static void longPressAndConfirm(AlarmEditScreen screen, int position) {
        GridView grid = screen.findViewById(R.id.gridView1);
        // The long-click listener is called directly with the position to delete. confirm_button
        // then answers the confirmation dialog it opens.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid, position, 0);
        click(dialog(), R.id.confirm_button);
    }

    @Test
    public void editsTheTimeAndAmountOfADose() throws Exception {
        final Store.Rx rx = add("Ibuprofen", 0, 8, 0, 20, 0);
        editFirstDose(open(rx));

        // Index 1 holds the edited dose. The 8:00 dose moved to 23:59 now comes after 20:00, so
        // the rows are read back ordered by time.
        AlarmModel row = db.getAlarmsRx((long) rx.id).get(1);
        assertEquals(23, row.timeHour);
        assertEquals("1.25x tablet", row.alarmDosage);
        final Store.AlarmTime time = rx.daily.times.get(0);
        // The server copy is polled, and its time is kept as HH:mm:ss.
        until(() -> time.time.equals("23:59:00"));
        assertEquals("1.25x tablet", time.dosage);
        assertTrue(armed().contains(2359));
        assertEquals("1.25x tablet", armedIntent(2359).getStringExtra(AlarmManagerHelper.ALARM_DOSAGE));
    }

    @Test
    public void addsADoseFromTheMenu() throws Exception {
        final Store.Rx rx = add("Ibuprofen", 0, 8, 0);
        AlarmEditScreen screen = open(rx);
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_add, 0);
        // A single hour_plus press yields a 09:00:00 dose, as asserted below.
        click(dialog(), R.id.hour_plus);
        click(dialog(), R.id.input_alarm_taken_btn_ok);

        // Waits both for the server to hold a second time and for the local row to take that
        // time's id as remoteRxId, so the link between local and server rows is checked too.
        until(() -> rx.daily.times.size() == 2 && db.getAlarmsRx((long) rx.id).get(1).remoteRxId == rx.daily.times.get(1).id);
        assertEquals("09:00:00", rx.daily.times.get(1).time);
    }

    @Test
    public void deletesADoseByLongPress() throws Exception {
        final Store.Rx rx = add("Ibuprofen", 0, 8, 0, 20, 0);
        // Deleting position 1 removes the 20:00 dose and leaves the 8:00 row. On the server the
        // time is only marked inactive, so times.get(1) still exists.
        longPressAndConfirm(open(rx), 1);

        List<AlarmModel> rows = db.getAlarmsRx((long) rx.id);
        assertEquals(1, rows.size());
        assertEquals(8, rows.get(0).timeHour);
        until(() -> !rx.daily.times.get(1).active);
    }

    @Test
    public void changesTheShiftInterval() throws Exception {
        final Store.Rx rx = add("Amoxicillin", 2, 8, 0);
        AlarmEditScreen screen = open(rx);
        screen.findViewById(R.id.day_rel).performClick();
        ((com.rey.material.widget.Spinner) dialog().findViewById(R.id.shift_type)).setSelection(2);
        // Spinner index 2 gives a local shift of 3, and on the server a shiftValue of 3 with
        // shiftType 1, as asserted below.
        click(dialog(), R.id.btn_ok);

        assertEquals(3, (int) db.getAlarmsRx((long) rx.id).get(0).shift);
        until(() -> rx.date.shiftValue == 3);
        assertEquals(1, (int) rx.date.shiftType);
    }

    @Test
    public void changesTheDescription() throws Exception {
        Store.Rx rx = add("Ibuprofen", 0, 8, 0);
        AlarmEditScreen screen = open(rx);
        screen.findViewById(R.id.desc_rel).performClick();
        ((TextView) dialog().findViewById(R.id.cdp_dosage)).setText("with water");
        click(dialog(), R.id.btn_days_ok);

        assertEquals("with water", db.getAlarmsRx((long) rx.id).get(0).rDescription);
        assertEquals("with water", ((TextView) screen.findViewById(R.id.alarm_description)).getText().toString());
    }

    @Test
    public void suspendsTheDrug() throws Exception {
        final Store.Rx rx = add("Ibuprofen", 0, 23, 59);
        // Alarms are armed up front at 23:59, so the later empty check shows that suspending
        // cancelled them, not that none were ever set.
        AlarmManagerHelper.setAlarms(context);
        assertFalse(armed().isEmpty());
        AlarmEditScreen screen = open(rx);
        screen.findViewById(R.id.dsg_state).performClick();
        click(dialog(), R.id.confirm_button);

        // Suspending removes every local alarm row for the prescription and cancels scheduled
        // alarms, while the server copy is marked inactive.
        assertTrue(db.getAlarmsRx((long) rx.id).isEmpty());
        assertTrue(armed().isEmpty());
        until(() -> !rx.active);
    }

    @Test
    public void deletesTheWholeDrug() throws Exception {
        final Store.Rx rx = add("Ibuprofen", 0, 8, 0);
        AlarmEditScreen screen = open(rx);
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_del, 0);
        click(dialog(), R.id.confirm_button);

        assertNull(db.getRxAlarmEdit(rx.id));
        // Deleting the whole drug finishes the screen with RESULT_OK.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        until(() -> !rx.active);
    }

    @Test
    public void afterTheLastDoseIsDeletedLeavingOffersToDeleteTheDrugAndANewDoseCanBeAdded() throws Exception {
        Store.Rx rx = add("Ibuprofen", 0, 8, 0);
        AlarmEditScreen screen = open(rx);
        longPressAndConfirm(screen, 0);
        assertNull(db.getRxAlarmEdit(rx.id));

        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        // The toolbar's navigation button is found by type among its children. Clicking it with no
        // doses left must offer to delete the whole drug.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertEquals(screen.getString(R.string.poket_edit_drug_delete_whole_drug),
                ((TextView) dialog().findViewById(R.id.title_text)).getText().toString());
        click(dialog(), R.id.cancel_button);

        screen.findViewById(R.id.dsg_add).performClick();
        // Confirming the add dialog without changes still stores one dose, so an emptied
        // prescription can be filled again.
        click(dialog(), R.id.input_alarm_taken_btn_ok);
        assertEquals(1, db.getAlarmsRx((long) rx.id).size());
    }

    @Test
    public void offlineEditIsKeptOnTheDevice() throws Exception {
        Store.Rx rx = add("Ibuprofen", 0, 8, 0);
        // A null active network makes the device look offline.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        editFirstDose(open(rx));

        assertEquals(23, db.getAlarmsRx((long) rx.id).get(0).timeHour);
        // A fixed sleep rather than polling, because the check is that nothing reaches the server:
        // its time must still be the original 08:00:00.
        Thread.sleep(300);
        assertEquals("08:00:00", rx.daily.times.get(0).time);
    }

    @Test
    public void addsADoseToAnOnDatePrescription() throws Exception {
        final Store.Rx rx = add("Amoxicillin", 2, 8, 0);
        AlarmEditScreen screen = open(rx);
        screen.findViewById(R.id.dsg_add).performClick();
        click(dialog(), R.id.hour_plus);
        click(dialog(), R.id.input_alarm_taken_btn_ok);

        // the new local row takes the id of the alarm time the server added
        until(() -> rx.date.times.size() == 2 && db.getAlarmsRx((long) rx.id).get(1).remoteRxId == rx.date.times.get(1).id);
        assertEquals("09:00:00", rx.date.times.get(1).time);
        assertEquals(9, db.getAlarmsRx((long) rx.id).get(1).timeHour);
        // 900 is 9:00 in the hour * 100 + minute form that armed returns.
        assertTrue(armed().contains(900));
    }

    @Test
    public void addsADoseFromTheMenuToAnOnDatePrescription() throws Exception {
        final Store.Rx rx = add("Amoxicillin", 2, 8, 0);
        AlarmEditScreen screen = open(rx);
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_add, 0);
        click(dialog(), R.id.hour_plus);
        click(dialog(), R.id.input_alarm_taken_btn_ok);

        assertEquals(9, db.getAlarmsRx((long) rx.id).get(1).timeHour);
        assertTrue(armed().contains(900));
    }

    @Test
    public void confirmingTheShiftDialogKeepsAnIntervalOfOne() throws Exception {
        Store.Rx rx = add("Amoxicillin", 1, 8, 0);
        AlarmEditScreen screen = open(rx);
        screen.findViewById(R.id.day_rel).performClick();
        // Pressing OK without touching the spinner must leave the local shift at 1.
        click(dialog(), R.id.btn_ok);

        assertEquals(1, (int) db.getAlarmsRx((long) rx.id).get(0).shift);
    }
}
