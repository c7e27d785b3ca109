/*
 * Checks appointment handling against the in-process ApiServer. A carer linked to a patient adds,
 * edits and deletes an appointment through AppointmentPanel, and each step is confirmed in
 * server.store. Helpers build the panel, fill its fields, fire toolbar menu items, open the
 * drawer's appointment list once its progress bar is gone, and start the panel from a list row
 * through AppStart.launch. Server effects are awaited with waitFor because they do not arrive
 * inside the click. The second test checks that a missing link, a one-letter title or a date in
 * the past sends nothing.
 */
package com.ixdebex.main.itemviews;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixdebex.main.AppStart;
import com.ixdebex.main.R;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.drawer.DrawerActivity;
import com.ixdebex.main.http.Appointment.AppointmentManager;
import com.ixdebex.main.models.AppointmentModel;
import com.ixdebex.server.ApiServer;
import com.ixdebex.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static com.ixdebex.main.caregiver.CaregiversTest.logIn;
import static com.ixdebex.main.caregiver.CaregiversTest.user;
import static com.ixdebex.main.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppointmentsTest {

    static AppointmentPanel panel(Integer localId) {
        Intent intent = new Intent();
        // With no local id the panel opens empty; with one, the id is passed as EDIT_APPOINTMENT.
        if (localId != null) intent.putExtra("EDIT_APPOINTMENT", localId);
        return Robolectric.buildActivity(AppointmentPanel.class, intent).setup().get();
    }

    static void fill(AppointmentPanel panel, String title, boolean nextYear) {
        ((EditText) panel.findViewById(R.id.app_input_app_title)).setText(title);
        ((EditText) panel.findViewById(R.id.app_input_localization)).setText("Main Street 1");
        if (nextYear) {
            panel.findViewById(R.id.app_date_picker).performClick();
            DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // Month 5 is June because Calendar months count from 0, and the following year keeps
            // the date in the future.
            dialog.updateDate(Calendar.getInstance().get(Calendar.YEAR) + 1, 5, 10);
            dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        }
    }

    static void menu(AppointmentPanel panel, int item) {
        ((Toolbar) panel.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
    }

    static Store.Appointment only(ApiServer server, Store.User carer) {
        // Finds the appointment by invited user. It returns the first match the map yields, or
        // null when there is none.
        for (Store.Appointment a : server.store.appointments.values()) if (a.userInvited == carer.id) return a;
        return null;
    }

    /** The appointments screen in the drawer, once its list has loaded. */
    static ListView appointments(DrawerActivity drawer) throws Exception {
        drawer.loadFragment(DrawerActivity.APPOINTMENTS);
        // Idles the main looper so the fragment transaction runs before its views are searched.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> drawer.findViewById(R.id.pbHeaderProgress) != null
                && drawer.findViewById(R.id.pbHeaderProgress).getVisibility() == View.GONE);
        return (ListView) drawer.findViewById(R.id.material_listview);
    }

    /** Taps the first row, then its Edit (rell) or Answer (rea) button; the panel it starts. */
    static Activity row(DrawerActivity drawer, ListView list, int button) throws Exception {
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, list.getAdapter().getItemId(0));
        row.findViewById(button).performClick();
        return AppStart.launch(shadowOf(drawer).getNextStartedActivity());
    }

    @Test
    public void appointmentIsAddedEditedAndDeletedOnTheServer() throws Exception {
        final ApiServer server = AppStart.server();
        final Store.User carer = user(server, "carer", 2), patient = user(server, "patient", 1);
        // Linking gives the carer a patient; the second test shows that without a link the add
        // button starts no panel.
        server.store.link(carer.id, patient.id);
        Context c = logIn(carer);
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();

        appointments(drawer).getRootView().findViewById(R.id.action_add_message).performClick();
        AppointmentPanel add = (AppointmentPanel) AppStart.launch(shadowOf(drawer).getNextStartedActivity());
        fill(add, "Dentist", true);
        menu(add, R.id.menu_send);
        waitFor(() -> only(server, carer) != null);
        Store.Appointment sent = only(server, carer);
        // The appointment is stored on the server under the linked patient's calendar.
        assertEquals(patient.id, sent.userCallendar);
        assertEquals("Dentist", sent.title);

        // the sync brings it back from the server, dated as the panel dated it
        AlarmDBHelper db = new AlarmDBHelper(c);
        // The date is read before the local copy is dropped, so the copy brought back by the sync
        // can be compared with it.
        long date = db.getAppointmentsForUser(carer.id).get(0).Date;
        db.deleteAppointments();
        AppointmentModel mine = new AppointmentModel();
        mine.UserInvited = carer.id;
        // Runs AppointmentManager for a model holding only the carer id and waits on get() for it
        // to finish.
        new AppointmentManager(c, mine, 3).execute().get();
        // The synced date equals the local one with milliseconds cut off: 1,234,567 becomes
        // 1,234,000.
        assertEquals(date / 1000 * 1000, db.getAppointmentsForUser(carer.id).get(0).Date);

        ListView list = appointments(drawer);
        assertEquals(1, list.getAdapter().getCount());
        AppointmentPanel edit = (AppointmentPanel) row(drawer, list, R.id.rell);
        fill(edit, "Dentist at ten", false);
        menu(edit, R.id.menu_edit);
        waitFor(() -> "Dentist at ten".equals(only(server, carer).title));
        assertEquals("Dentist at ten", only(server, carer).title);

        AppointmentPanel delete = (AppointmentPanel) row(drawer, appointments(drawer), R.id.rell);
        menu(delete, R.id.menu_delete);
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        waitFor(() -> only(server, carer) == null);
        // Deletion must remove the entry from the server map.
        assertTrue(server.store.appointments.get(sent.id) == null);
    }

    @Test
    public void noUserShortTitleOrPastDateSendsNothing() throws Exception {
        ApiServer server = AppStart.server();
        Store.User carer = user(server, "carer", 2), patient = user(server, "patient", 1);
        logIn(carer);
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        appointments(drawer).getRootView().findViewById(R.id.action_add_message).performClick();
        // With no linked patient yet, tapping add starts no activity.
        assertNull(shadowOf(drawer).getNextStartedActivity());

        server.store.link(carer.id, patient.id);
        // Logs in again after linking.
        logIn(carer);
        AppointmentPanel shortTitle = panel(null);
        fill(shortTitle, "D", true);
        menu(shortTitle, R.id.menu_send);
        // A one-letter title is refused with an error set on the title field.
        assertNotNull(((EditText) shortTitle.findViewById(R.id.app_input_app_title)).getError());
        AppointmentPanel past = panel(null);
        fill(past, "Dentist", false);
        Thread.sleep(5);
        menu(past, R.id.menu_send);
        // A fixed pause, since nothing is expected to arrive. After it, neither the short-title
        // panel nor the past-date panel may have created an appointment for the carer.
        Thread.sleep(500);
        assertEquals(null, only(server, carer));
    }
}
