/*
 * These Robolectric tests drive the caregiver screens against an in-process ApiServer whose Store
 * they read and seed directly. Each test creates users in the Store, sets one of them as the
 * session user with logIn, and then opens the drawer's Caretakers list, whose floating buttons
 * start the add and invite panels. The helpers chain: user makes accounts, invite sends from the
 * current session, answer switches the session to the invitee, and lists switches it again to read
 * the local user table. Every logIn overwrites the shared application session, so whoever logged
 * in last is the user the next screen acts as.
 */
package com.ixdebex.main.caregiver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdebex.main.AppStart;
import com.ixdebex.main.R;
import com.ixdebex.main.communication.Urls;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.database.StarterDb;
import com.ixdebex.main.drawer.DrawerActivity;
import com.ixdebex.main.http.ApiInvite;
import com.ixdebex.main.http.CheckUserAlarms;
import com.ixdebex.main.http.GetActiveUsersForUser;
import com.ixdebex.main.models.LocalUserModel;
import com.ixdebex.main.session.SessionManager;
import com.ixdebex.main.itemviews.AllergiesPicker;
import com.ixdebex.main.itemviews.UserAddingPanelView;
import com.ixdebex.main.itemviews.UserInvitePanelView;
import com.ixdebex.server.ApiServer;
import com.ixdebex.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import static com.ixdebex.main.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CaregiversTest {

    /**
     * The login gets a System.nanoTime() suffix so that repeated calls against the same Store
     * never collide, e.g. "carer" becomes something like "carer81234567"; the email is built from
     * that suffixed login and so is unique too, while name keeps the plain label. The returned
     * user is the one addUser gives back, whose id the tests use.
     */
    public static Store.User user(ApiServer server, String login, int role) {
        Store.User u = new Store.User();
        u.login = login + System.nanoTime();
        u.email = u.login + "@example.com";
        u.name = login;
        u.roleId = role;
        return server.store.addUser(u);
    }

    /** Logs the user in on this device and pulls the users linked to it, as the sync does. */
    public static Context logIn(Store.User u) throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // The id and role go into the session as strings, and the device id is "dev" followed by
        // the user id.
        new SessionManager(c).createLoginSession(String.valueOf(u.id), u.login, String.valueOf(u.roleId), "dev" + u.id);
        // get() blocks until the task finishes, so the local user table is filled before the
        // context is returned.
        new GetActiveUsersForUser(c, false).execute().get();
        return c;
    }

    /** The invite panel, opened from Caretakers, as the session user sends it; returns it once the reply is shown. */
    static UserInvitePanelView invite(String loginOrMail) throws Exception {
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        // fab1 is not inside the list, so it is found from the root view of the Caretakers screen.
        caretakers(drawer).getRootView().findViewById(R.id.fab1).performClick();
        // The drawer only records the started intent; AppStart.launch builds the panel from it,
        // and the cast expects fab1 to open the invite panel.
        final UserInvitePanelView panel = (UserInvitePanelView) AppStart.launch(shadowOf(drawer).getNextStartedActivity());
        ((EditText) panel.findViewById(R.id.invite_login)).setText(loginOrMail);
        panel.findViewById(R.id.layoutbottom).performClick();
        // The send button's enabled state is the signal that the request is over, so this waits
        // until it is enabled again before the panel is inspected.
        waitFor(() -> panel.findViewById(R.id.layoutbottom).isEnabled());
        return panel;
    }

    /** The invitee's answer as its invitation card gives it, with the code the push carries. */
    static void answer(ApiServer server, Store.User invitee, boolean accept) throws Exception {
        Store.Invitation invitation = null;
        // The loop keeps the last invitation for this invitee; if there is none, invitation stays
        // null and the next line fails.
        for (Store.Invitation i : server.store.invitations.values()) if (i.inviteeId == invitee.id) invitation = i;
        // From here the session belongs to the invitee, not to whoever sent the invitation.
        Context c = logIn(invitee);
        // The test expects the task to return "1" for both accepting and declining.
        assertEquals("1", new ApiInvite(c, invitation.code, accept).execute().get());
    }

    static boolean lists(Store.User who, Store.User other) throws Exception {
        // This replaces the session with who, so callers must log in again before acting as anyone
        // else.
        Context c = logIn(who);
        for (com.ixdebex.main.models.LocalUserModel u : new AlarmDBHelper(c).getAllLocalUserListWithUppers(String.valueOf(who.id)))
            if (u.getUserId().equals(String.valueOf(other.id))) return true;
        return false;
    }

    /** The Caretakers screen of the drawer and its list of linked users. */
    static ListView caretakers(DrawerActivity drawer) {
        drawer.loadFragment(DrawerActivity.CARETAKERS);
        // Idling the main looper runs the pending fragment transaction, so the list exists and is
        // filled before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) drawer.findViewById(R.id.drugListView);
    }

    /**
     * Each name gets a trailing ";", so two users give "Anna;Jan;" and an empty list gives "".
     */
    static String names(ListView list) {
        String names = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names += ((LocalUserModel) list.getAdapter().getItem(i)).getName() + ";";
        return names;
    }

    @Test
    public void caregiverAddsADependentWhoShowsInCaretakers() throws Exception {
        ApiServer server = AppStart.server();
        Store.User carer = user(server, "carer", 2);
        logIn(carer);
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        caretakers(drawer).getRootView().findViewById(R.id.fab2).performClick();
        Intent started = shadowOf(drawer).getNextStartedActivity();
        final UserAddingPanelView panel = (UserAddingPanelView) AppStart.launch(started);
        // Building the login from the carer id keeps it unique per run, and the same string is
        // then used to look the new user up in the Store.
        String login = "ward" + carer.id;
        ((EditText) panel.findViewById(R.id.sign_in_name)).setText("Anna");
        ((EditText) panel.findViewById(R.id.sign_in_mail)).setText(login);
        ((EditText) panel.findViewById(R.id.sign_in_pass)).setText("secret1");
        panel.findViewById(R.id.layoutbottom).performClick();
        // The panel closes itself once the add has gone through, which is what the wait relies on.
        waitFor(panel::isFinishing);
        assertEquals("Anna", server.store.userByLogin(login).name);
        // Handing RESULT_OK back to the drawer, and idling, lets the Caretakers list reload;
        // exactly one entry, "Anna;", is expected.
        shadowOf(drawer).receiveResult(started, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Anna;", names((ListView) drawer.findViewById(R.id.drugListView)));
    }

    @Test
    public void userDetailsShowAPatientsDataAndDrugsAndOpenTheirAllergies() throws Exception {
        ApiServer server = AppStart.server();
        Store.User carer = user(server, "carer", 2), patient = user(server, "patient", 1);
        // Linking the carer to the patient makes the patient the carer's only caretaker, so row 0
        // of the list is expected to be the patient.
        server.store.link(carer.id, patient.id);
        // A prescription with one daily alarm time at 08:00:00 is put straight into the Store,
        // with a fresh id for each of the prescription, its schedule and the time.
        Store.Rx rx = new Store.Rx();
        rx.id = server.store.nextId();
        rx.userId = patient.id;
        rx.name = "Ibuprofen";
        rx.daily = new Store.Schedule();
        rx.daily.id = server.store.nextId();
        Store.AlarmTime time = new Store.AlarmTime();
        time.id = server.store.nextId();
        time.time = "08:00:00";
        rx.daily.times.add(time);
        server.store.prescriptions.put(rx.id, rx);
        Context c = logIn(carer);
        // This pulls the patient's prescriptions into the local database, which the details screen
        // reads.
        new CheckUserAlarms(c, String.valueOf(patient.id)).execute().get();
        final boolean[] installed = {false};
        // The one-element array lets the lambda set a flag that the test can poll, because a
        // captured local variable must be effectively final.
        new StarterDb(c, "us", () -> installed[0] = true).execute();
        waitFor(() -> installed[0]);

        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        ListView list = caretakers(drawer);
        list.getAdapter().getView(0, null, list).performClick();
        Activity details = AppStart.launch(shadowOf(drawer).getNextStartedActivity());
        ListView rows = (ListView) details.findViewById(R.id.user_details_list);
        // The details list puts the user's data in row 0 and the drug list in row 1.
        View user = rows.getAdapter().getView(0, null, rows), drugs = rows.getAdapter().getView(1, null, rows);
        assertEquals(patient.email, ((TextView) user.findViewById(R.id.userList_txt_sub)).getText().toString());
        ListView drugList = (ListView) drugs.findViewById(R.id.listView2);
        View drug = drugList.getAdapter().getView(0, null, drugList);
        assertEquals("Ibuprofen", ((TextView) drug.findViewById(R.id.database_drugs_row_item)).getText().toString());
        // Row 3 of the details list is expected to open the allergies picker for this patient,
        // identified by the "UserId" extra.
        rows.getAdapter().getView(3, null, rows).performClick();
        Intent allergies = shadowOf(details).getNextStartedActivity();
        assertEquals(AllergiesPicker.class.getName(), allergies.getComponent().getClassName());
        assertEquals(String.valueOf(patient.id), allergies.getStringExtra("UserId"));
        AppStart.launch(allergies);
    }

    @Test
    public void caregiverInvitesByLoginAndTheAcceptedPatientIsLinked() throws Exception {
        ApiServer server = AppStart.server();
        Store.User carer = user(server, "carer", 2), patient = user(server, "patient", 1);
        logIn(carer);
        invite(patient.login);
        answer(server, patient, true);
        // After an accepted invitation each side is expected to see the other in its local user
        // table.
        assertTrue(lists(carer, patient));
        assertTrue(lists(patient, carer));
    }

    @Test
    public void caregiverInvitesByMailAndADeclineLinksNothing() throws Exception {
        ApiServer server = AppStart.server();
        Store.User carer = user(server, "carer", 2), patient = user(server, "patient", 1);
        logIn(carer);
        invite(patient.email);
        answer(server, patient, false);
        // A declined invitation is expected to leave the carer with no linked users in the Store.
        assertTrue(server.store.linked(carer.id).isEmpty());
    }

    @Test
    public void unknownLoginOrMailShowsItsError() throws Exception {
        ApiServer server = AppStart.server();
        logIn(user(server, "carer", 2));
        // Two unknown inputs are checked, one without and one with '@', and each is expected to
        // get its own error message.
        UserInvitePanelView panel = invite("nobody-here");
        assertEquals(panel.getString(R.string.fragment_login_no_user_in_db),
                ((EditText) panel.findViewById(R.id.invite_login)).getError().toString());
        panel = invite("nobody@nowhere.example");
        assertEquals(panel.getString(R.string.poket_caregiver_problem_no_user_in_db),
                ((EditText) panel.findViewById(R.id.invite_login)).getError().toString());
    }

    @Test
    public void addingADependentWithoutServerLetsTheCaregiverTryAgain() throws Exception {
        logIn(user(AppStart.server(), "carer", 2));
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        caretakers(drawer).getRootView().findViewById(R.id.fab2).performClick();
        final UserAddingPanelView panel = (UserAddingPanelView) AppStart.launch(shadowOf(drawer).getNextStartedActivity());
        ((EditText) panel.findViewById(R.id.sign_in_name)).setText("Anna");
        ((EditText) panel.findViewById(R.id.sign_in_mail)).setText("ward" + System.nanoTime());
        ((EditText) panel.findViewById(R.id.sign_in_pass)).setText("secret1");
        String api = System.getProperty(Urls.SERVER_PROPERTY);
        // The server address is pointed at a local port where no server answers, so the add
        // request fails; the finally block restores the previous address for the tests that
        // follow.
        System.setProperty(Urls.SERVER_PROPERTY, "http://127.0.0.1:1/");
        try {
            panel.findViewById(R.id.layoutbottom).performClick();
            waitFor(() -> panel.findViewById(R.id.layoutbottom).isEnabled());
            // After the failed request the fields are usable again and the panel stays open, so
            // the caregiver can send the form again.
            assertTrue(panel.findViewById(R.id.sign_in_mail).isEnabled());
            assertFalse(panel.isFinishing());
        } finally {
            System.setProperty(Urls.SERVER_PROPERTY, api);
        }
    }
}
