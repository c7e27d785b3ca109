/*
 * Robolectric tests for the help screen and the prepaid code screen, both started for a result
 * from the drawer's menu. The setup starts the test server, installs the starter data, logs user
 * "7" in and builds the drawer. fromMenu clicks a menu item and returns the intent and request
 * code that the drawer started; the tests then build those activities themselves and hand their
 * results back to the drawer where needed.
 */
package com.ixdebex.main.itemviews;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ixdebex.main.AppStart;
import com.ixdebex.main.R;
import com.ixdebex.main.database.StarterDb;
import com.ixdebex.main.drawer.DrawerActivity;
import com.ixdebex.main.models.IntentModel;
import com.ixdebex.main.session.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Help and the prepaid code, both started from the drawer's menu. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndPaymentTest {
    private DrawerActivity drawer;

    @Before
    public void openDrawer() throws Exception {
        AppStart.server();
        // execute().get() blocks until the install task finishes, so nothing runs before the data
        // is there.
        new StarterDb(RuntimeEnvironment.getApplication(), "us", () -> { }).execute().get();
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("7", "anna", "1", "device");
        drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
    }

    private IntentForResult fromMenu(int item) {
        shadowOf(drawer).clickMenuItem(item);
        // Only the request is recorded; the activity itself is not created, so the tests build it
        // from started.intent.
        return shadowOf(drawer).getNextStartedActivityForResult();
    }

    @Test
    public void pickedQuestionShowsItsTipOnItsScreen() throws Exception {
        IntentForResult started = fromMenu(R.id.menu_help);
        HelpQuestions help = Robolectric.buildActivity(HelpQuestions.class, started.intent).setup().get();
        ListView questions = (ListView) help.findViewById(R.id.faq_list);
        assertEquals(9, questions.getAdapter().getCount());
        // Index 8 is the ninth and last of the nine questions.
        assertEquals("How do I set my allergies?", questions.getAdapter().getItem(8));
        // Picking a question finishes the help screen with a result; that result is handed back to
        // the drawer, which then starts the allergies screen.
        questions.performItemClick(null, 8, 0);
        assertTrue(help.isFinishing());
        shadowOf(drawer).receiveResult(started.intent, shadowOf(help).getResultCode(), shadowOf(help).getResultIntent());

        AllergiesPicker allergies = (AllergiesPicker) AppStart.launch(shadowOf(drawer).getNextStartedActivity());
        // sv must be showing when the allergies screen opens from that tip.
        assertTrue(allergies.sv.isShowing());
    }

    @Test
    public void contactUsOpensSupportMessage() throws Exception {
        HelpQuestions help = Robolectric.buildActivity(HelpQuestions.class, fromMenu(R.id.menu_help).intent).setup().get();
        help.findViewById(R.id.txt_contact_us).performClick();
        Intent message = shadowOf(help).getNextStartedActivity();
        assertEquals(MessagePanel.class.getName(), message.getComponent().getClassName());
        assertTrue(message.getBooleanExtra("CONTACT_SUPPORT", false));
        // Launching the message screen checks that it starts with the support extra set.
        AppStart.launch(message);
    }

    @Test
    public void prepaidCodeIsSentAtFourCharactersAndRefusedUnpaid() throws Exception {
        IntentForResult started = fromMenu(R.id.menu_payment);
        // The payment screen must be opened with the PAYMENT_EDIT request code.
        assertEquals(IntentModel.Intent.PAYMENT_EDIT.intValue(), started.requestCode);
        Payment payment = Robolectric.buildActivity(Payment.class, started.intent).setup().get();
        final EditText pin = (EditText) payment.findViewById(R.id.TokenPin);
        // Three characters neither send the code nor lock the field, and no toast appears.
        pin.setText("K7Q");
        assertTrue(pin.isEnabled());
        assertNull(ShadowToast.getLatestToast());

        // The fourth character sends the code at once and disables the field until the answer
        // arrives; a refused code is cleared, a toast is shown, and the screen stays open.
        pin.setText("K7Q2");
        assertFalse(pin.isEnabled());
        AppStart.waitFor(pin::isEnabled);
        assertEquals("Check if entered code is valid", ShadowToast.getTextOfLatestToast());
        assertEquals("", pin.getText().toString());
        assertFalse(payment.isFinishing());
    }
}
