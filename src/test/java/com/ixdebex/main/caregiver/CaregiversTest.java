package com.ixdebex.main.caregiver;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.ixdebex.main.AppStart;
import com.ixdebex.main.R;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.http.ApiInvite;
import com.ixdebex.main.http.GetActiveUsersForUser;
import com.ixdebex.main.session.SessionManager;
import com.ixdebex.main.itemviews.UserAddingPanelView;
import com.ixdebex.main.itemviews.UserInvitePanelView;
import com.ixdebex.server.ApiServer;
import com.ixdebex.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CaregiversTest {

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
        new SessionManager(c).createLoginSession(String.valueOf(u.id), u.login, String.valueOf(u.roleId), "dev" + u.id);
        new GetActiveUsersForUser(c, false).execute().get();
        return c;
    }

    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(25);
        }
    }

    /** The invite panel as the session user sends it; returns the panel once the reply is shown. */
    static UserInvitePanelView invite(String loginOrMail) throws Exception {
        final UserInvitePanelView panel = Robolectric.buildActivity(UserInvitePanelView.class).setup().get();
        ((EditText) panel.findViewById(R.id.invite_login)).setText(loginOrMail);
        panel.findViewById(R.id.layoutbottom).performClick();
        waitFor(() -> panel.findViewById(R.id.layoutbottom).isEnabled());
        return panel;
    }

    /** The invitee's answer as its invitation card gives it, with the code the push carries. */
    static void answer(ApiServer server, Store.User invitee, boolean accept) throws Exception {
        Store.Invitation invitation = null;
        for (Store.Invitation i : server.store.invitations.values()) if (i.inviteeId == invitee.id) invitation = i;
        Context c = logIn(invitee);
        assertEquals("1", new ApiInvite(c, invitation.code, accept).execute().get());
    }

    static boolean lists(Store.User who, Store.User other) throws Exception {
        Context c = logIn(who);
        for (com.ixdebex.main.models.LocalUserModel u : new AlarmDBHelper(c).getAllLocalUserListWithUppers(String.valueOf(who.id)))
            if (u.getUserId().equals(String.valueOf(other.id))) return true;
        return false;
    }

    @Test
    public void caregiverAddsADependent() throws Exception {
        ApiServer server = AppStart.server();
        Store.User carer = user(server, "carer", 2);
        logIn(carer);
        final UserAddingPanelView panel = Robolectric.buildActivity(UserAddingPanelView.class).setup().get();
        String login = "ward" + carer.id;
        ((EditText) panel.findViewById(R.id.sign_in_name)).setText("Anna");
        ((EditText) panel.findViewById(R.id.sign_in_mail)).setText(login);
        ((EditText) panel.findViewById(R.id.sign_in_pass)).setText("secret1");
        panel.findViewById(R.id.layoutbottom).performClick();
        waitFor(panel::isFinishing);
        assertTrue(panel.isFinishing());
        Store.User ward = server.store.userByLogin(login);
        assertEquals("Anna", ward.name);
        assertTrue(lists(carer, ward));
    }

    @Test
    public void caregiverInvitesByLoginAndTheAcceptedPatientIsLinked() throws Exception {
        ApiServer server = AppStart.server();
        Store.User carer = user(server, "carer", 2), patient = user(server, "patient", 1);
        logIn(carer);
        invite(patient.login);
        answer(server, patient, true);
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
        assertTrue(server.store.linked(carer.id).isEmpty());
    }

    @Test
    public void unknownLoginOrMailShowsItsError() throws Exception {
        ApiServer server = AppStart.server();
        logIn(user(server, "carer", 2));
        UserInvitePanelView panel = invite("nobody-here");
        assertEquals(panel.getString(R.string.fragment_login_no_user_in_db),
                ((EditText) panel.findViewById(R.id.invite_login)).getError().toString());
        panel = invite("nobody@nowhere.example");
        assertEquals(panel.getString(R.string.poket_caregiver_problem_no_user_in_db),
                ((EditText) panel.findViewById(R.id.invite_login)).getError().toString());
    }
}
