/*
 * Robolectric tests for messages, each run against a test server from AppStart.server(). One test
 * has a user write to a linked user from the message panel. Another sends a message to support,
 * which is stored as a report. The third uses the Messages list's add button and checks that the
 * messages reach both the server and the list. Sending goes through the panel toolbar's send
 * action; the tests poll the server's store while the upload runs in the background, then read the
 * list through its adapter.
 */
package com.ixdebex.main.itemviews;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdebex.main.AppStart;
import com.ixdebex.main.R;
import com.ixdebex.main.drawer.DrawerActivity;
import com.ixdebex.main.http.GetAllMessages;
import com.ixdebex.server.ApiServer;
import com.ixdebex.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.ixdebex.main.caregiver.CaregiversTest.logIn;
import static com.ixdebex.main.caregiver.CaregiversTest.user;
import static com.ixdebex.main.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Fires the toolbar action with that id as if it were tapped; the menu must already be
     * inflated.
     */
    static void send(Toolbar toolbar, int item) {
        toolbar.getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void messageReachesTheLinkedUser() throws Exception {
        ApiServer server = AppStart.server();
        // Two users are made with CaregiversTest.user and linked in the store, so the carer has
        // someone to address.
        Store.User carer = user(server, "carer", 2), patient = user(server, "patient", 1);
        server.store.link(carer.id, patient.id);
        logIn(carer);

        DrawerActivity from = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        // startMESSAGE with a null view starts the message panel, which is launched from the
        // drawer's recorded intent.
        from.startMESSAGE(null);
        MessagePanel panel = (MessagePanel) AppStart.launch(shadowOf(from).getNextStartedActivity());
        ((EditText) panel.findViewById(R.id.message_input_title)).setText("Visit");
        ((EditText) panel.findViewById(R.id.message_input_content)).setText("See you at ten");
        send((Toolbar) panel.findViewById(R.id.toolbar), R.id.menu_send);
        // Polls for up to 100 x 50 ms = 5 s; if nothing arrives, get(-1) below throws and the test
        // errors.
        for (int i = 0; i < 100 && server.store.messages.isEmpty(); i++) Thread.sleep(50);
        Store.Message sent = server.store.messages.get(server.store.messages.size() - 1);
        // The message must be addressed to the linked patient, not to the sender.
        assertEquals(patient.id, sent.userId);
        assertEquals("See you at ten", sent.message);

        // the patient's Messages list it after the sync has fetched the messages
        Context c = logIn(patient);
        // execute().get() waits for the fetch to finish before the drawer is built.
        new GetAllMessages(c, String.valueOf(patient.id)).execute().get();
        final DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        drawer.loadFragment(DrawerActivity.MESSAGES);
        shadowOf(Looper.getMainLooper()).idle();
        // The progress bar being gone marks the list as loaded.
        waitFor(() -> drawer.findViewById(R.id.pbHeaderProgress).getVisibility() == View.GONE);
        ListView list = (ListView) drawer.findViewById(R.id.material_listview);
        // Row views are built straight from the adapter, so no layout pass is needed.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Visit", ((TextView) row.findViewById(R.id.push_row_item)).getText().toString());
    }

    @Test
    public void messageToSupportSendsTheReport() throws Exception {
        ApiServer server = AppStart.server();
        logIn(user(server, "patient", 1));
        // Counts the reports first, so the poll below waits for a new one.
        int before = server.store.reports.size();
        MessagePanel panel = Robolectric.buildActivity(MessagePanel.class,
                new android.content.Intent().putExtra("CONTACT_SUPPORT", true)).setup().get();
        ((EditText) panel.findViewById(R.id.message_input_title)).setText("Help");
        ((EditText) panel.findViewById(R.id.message_input_content)).setText("The alarm is silent");
        send((Toolbar) panel.findViewById(R.id.toolbar), R.id.menu_send);
        for (int i = 0; i < 100 && server.store.reports.size() == before; i++) Thread.sleep(50);
        List<java.util.Map<String, String>> reports = server.store.reports;
        assertTrue(reports.get(reports.size() - 1).get("msg").contains("alarm is silent"));
    }

    @Test
    public void thePlusButtonSendsMessagesThatReachTheServerAndTheList() throws Exception {
        final ApiServer server = AppStart.server();
        final Store.User patient = AppStart.user("Patient", 1);
        logIn(patient);
        final DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        drawer.loadFragment(DrawerActivity.MESSAGES);
        shadowOf(Looper.getMainLooper()).idle();
        // Each pass opens the add dialog with the add button, fills in the title and body, and
        // confirms with btn_ok.
        for (String title : new String[]{"Morning", "Evening"}) {
            drawer.findViewById(R.id.action_add_message).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.message_input_title)).setText(title);
            ((EditText) dialog.findViewById(R.id.message_input_msg)).setText(title + " pills taken");
            dialog.findViewById(R.id.btn_ok).performClick();
        }
        // Joins this patient's stored messages in store order, so the check passes only once both
        // have arrived, Morning before Evening.
        waitFor(() -> {
            String sent = "";
            for (Store.Message m : server.store.messages) if (m.userId == patient.id) sent += m.message + ";";
            return sent.equals("Morning pills taken;Evening pills taken;");
        });
        final ListView list = (ListView) drawer.findViewById(R.id.material_listview);
        // The list then holds both, newest first: Evening at 0 and Morning at 1.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Evening", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.push_row_item)).getText().toString());
        assertEquals("Morning", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.push_row_item)).getText().toString());
    }
}
