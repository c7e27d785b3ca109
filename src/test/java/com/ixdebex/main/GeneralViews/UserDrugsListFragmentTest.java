/*
 * Robolectric tests of the prescription list that the drawer's ALARMS entry opens. Each test logs
 * in through the Prescriptions helpers, adds server prescriptions whose trailing arguments are
 * hour and minute pairs of daily doses, opens the list in DrawerActivity and idles the main looper
 * so the rows are built. Rows are then inspected through the adapter's getView, and their controls
 * are clicked. The tests cover the vibrate toggle, the edit intent, keeping other users'
 * prescriptions out after an edit result, editing one dose line through its dialog, and the minute
 * format of dose lines.
 */
package com.ixdebex.main.GeneralViews;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdebex.main.R;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.drawer.DrawerActivity;
import com.ixdebex.main.itemviews.AlarmEditScreen;
import com.ixdebex.main.itemviews.AlarmEditScreenTest;
import com.ixdebex.main.itemviews.Prescriptions;
import com.ixdebex.main.models.AlarmModel;
import com.ixdebex.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.ixdebex.main.itemviews.Prescriptions.add;
import static com.ixdebex.main.itemviews.Prescriptions.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserDrugsListFragmentTest {

    @Test
    public void alarmListTogglesVibrationAndOpensAPrescriptionForEditing() throws Exception {
        Prescriptions.logIn();
        // Ibuprofen with doses at 08:00 and 20:00.
        Store.Rx rx = add("Ibuprofen", 0, 8, 0, 20, 0);
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        drawer.loadFragment(DrawerActivity.ALARMS);
        shadowOf(drawer.getMainLooper()).idle();

        ListView list = (ListView) drawer.findViewById(R.id.rx_list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Ibuprofen", ((TextView) row.findViewById(R.id.rx_med_name)).getText().toString());

        row.findViewById(R.id.checkbox_vibra).performClick();
        // Unticking vibrate is written straight to the local alarm rows of that prescription.
        assertFalse(new AlarmDBHelper(drawer).getAlarmsRx((long) rx.id).get(0).isVibra);

        row.findViewById(R.id.edit_rx_button).performClick();
        // The edit button starts AlarmEditScreen, carrying the prescription id as the long extra
        // RX_ID.
        Intent edit = shadowOf(drawer).getNextStartedActivity();
        assertEquals(AlarmEditScreen.class.getName(), edit.getComponent().getClassName());
        assertEquals(rx.id, edit.getLongExtra("RX_ID", 0));
    }

    @Test
    public void listAfterEditingKeepsOnlyTheUsersPrescriptions() throws Exception {
        Prescriptions.logIn();
        add("Ibuprofen", 0, 8, 0);
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        // A local prescription owned by a user id 1000 above the logged-in one, so it can never
        // match that user. The list must leave it out.
        AlarmModel other = new AlarmModel();
        other.rName = "Metformin";
        other.rx_id = 900;
        other.remoteRxId = 901;
        other.alarmDosage = "1.0x tablet";
        other.alarmForUserId = String.valueOf(Prescriptions.user.id + 1000);
        other.isDaily = other.isEnabled = true;
        new AlarmDBHelper(drawer).createRemoteRx(other);
        drawer.loadFragment(DrawerActivity.ALARMS);
        shadowOf(drawer.getMainLooper()).idle();
        ListView list = (ListView) drawer.findViewById(R.id.rx_list);
        assertEquals(1, list.getAdapter().getCount());

        list.getAdapter().getView(0, null, list).findViewById(R.id.edit_rx_button).performClick();
        // Feeds RESULT_OK back for the edit screen that was just started. This triggers the list's
        // reload path, which must still filter by user.
        shadowOf(drawer).receiveResult(shadowOf(drawer).getNextStartedActivity(), Activity.RESULT_OK, null);
        shadowOf(drawer.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Ibuprofen", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.rx_med_name)).getText().toString());
    }

    /** Opens the group of dose lines of the given row and taps its dose line; returns the dialog. */
    private static Dialog tapDose(ListView list, int row, int dose) {
        // Flat positions of an ExpandableListView count the group header as 0. Clicking 0 expands
        // the group, and dose d then sits at flat position 1 + d.
        ExpandableListView doses = (ExpandableListView) list.getAdapter().getView(row, null, list).findViewById(R.id.expandAlarmList);
        doses.performItemClick(null, 0, 0);
        doses.performItemClick(null, 1 + dose, 0);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aTappedDoseLineChangesItsTimeAndDosage() throws Exception {
        Prescriptions.logIn();
        final Store.Rx ibuprofen = add("Ibuprofen", 0, 8, 0, 20, 0);
        Store.Rx amoxicillin = add("Amoxicillin", 2, 9, 30);
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        drawer.loadFragment(DrawerActivity.ALARMS);
        shadowOf(drawer.getMainLooper()).idle();
        ListView list = (ListView) drawer.findViewById(R.id.rx_list);
        AlarmDBHelper db = new AlarmDBHelper(drawer);

        // Row 0, dose 1 is Ibuprofen's 20:00 dose.
        Dialog dialog = tapDose(list, 0, 1);
        assertEquals("20", ((TextView) dialog.findViewById(R.id.hour)).getText().toString());
        assertEquals("00", ((TextView) dialog.findViewById(R.id.minute)).getText().toString());
        // The assertions show one tap each moves 20:00 to 21:05 and the dosage to "1.25x tablet".
        dialog.findViewById(R.id.hour_plus).performClick();
        dialog.findViewById(R.id.minute_plus).performClick();
        dialog.findViewById(R.id.dosage_plus).performClick();
        dialog.findViewById(R.id.input_alarm_taken_btn_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(21, db.getAlarmsRx((long) ibuprofen.id).get(1).timeHour);
        assertEquals(5, db.getAlarmsRx((long) ibuprofen.id).get(1).timeMinute);
        assertEquals("1.25x tablet", db.getAlarmsRx((long) ibuprofen.id).get(1).alarmDosage);
        // Only the edited dose changes. The 08:00 dose keeps hour 8.
        assertEquals(8, db.getAlarmsRx((long) ibuprofen.id).get(0).timeHour);
        // The server copy is updated asynchronously, so the time is polled until it reads
        // "21:05:00". An alarm for 21:05 (2105) must also be armed.
        until(() -> ibuprofen.daily.times.get(1).time.equals("21:05:00"));
        assertEquals("1.25x tablet", ibuprofen.daily.times.get(1).dosage);
        assertTrue(AlarmEditScreenTest.armed().contains(2105));

        // Row 1 is Amoxicillin, whose only dose is at 09:30.
        dialog = tapDose(list, 1, 0);
        assertEquals("09", ((TextView) dialog.findViewById(R.id.hour)).getText().toString());
        dialog.findViewById(R.id.hour_plus).performClick();
        // Cancelling closes the dialog and discards the hour change, so the database still holds
        // 9.
        dialog.findViewById(R.id.input_alarm_taken_btn_no).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(9, db.getAlarmsRx((long) amoxicillin.id).get(0).timeHour);
    }

    @Test
    public void aDoseLineShowsTheMinuteWithTwoDigits() throws Exception {
        Prescriptions.logIn();
        add("Ibuprofen", 0, 8, 5);
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        drawer.loadFragment(DrawerActivity.ALARMS);
        shadowOf(drawer.getMainLooper()).idle();

        ListView list = (ListView) drawer.findViewById(R.id.rx_list);
        ExpandableListView doses = (ExpandableListView) list.getAdapter().getView(0, null, list).findViewById(R.id.expandAlarmList);
        // The hour has no leading zero but the minute is padded: 8:05 becomes "8:05 ", not "8:5 ".
        assertTrue((String) doses.getExpandableListAdapter().getChild(0, 0), ((String) doses.getExpandableListAdapter().getChild(0, 0)).startsWith("8:05 "));
    }
}
