/*
 * Robolectric tests of the home feed cards. setUp seeds the local database, creates the server
 * user Anna with role 1, logs her in past the first-run state and pins local time to 10:00 through
 * the default time zone, which restoreZone puts back after each test. Helpers write daily alarms
 * and unanswered doses into the local database, open the drawer, read the feed's card classes in
 * order and click a view inside a given card. Each test then checks the cards shown and what their
 * buttons change in the session, the local database, the alarm manager or the server store,
 * waiting for server effects through AppStart.waitFor.
 */
package com.ixdebex.main.GeneralViews;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.ixdebex.main.AppStart;
import com.ixdebex.main.R;
import com.ixdebex.main.createdrugwizard.CreateAlarmWizard;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.database.StarterDb;
import com.ixdebex.main.drawer.DrawerActivity;
import com.ixdebex.main.itemviews.MessagePanel;
import com.ixdebex.main.itemviews.UserInvitePanelView;
import com.ixdebex.main.models.AlarmModel;
import com.ixdebex.main.models.LocalUserModel;
import com.ixdebex.main.models.PushModel;
import com.ixdebex.main.session.SessionManager;
import com.ixdebex.server.Store;
import com.peldavan.materialList.cards.BasicButtonsCard;
import com.peldavan.materialList.cards.FeelingCard;
import com.peldavan.materialList.cards.InvitationCard;
import com.peldavan.materialList.cards.PendingDrugCard;
import com.peldavan.materialList.cards.TakeAllCard;
import com.peldavan.materialList.cards.WelcomeCard;
import com.peldavan.materialList.view.MaterialListView;
import com.rey.material.widget.Switch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home feed as the drawer opens it for a logged-in patient. */
@RunWith(RobolectricTestRunner.class)
public class UserHomeViewTest {
    /**
     * Read when the class loads, before setUp replaces the default, so restoreZone can put back
     * the machine's zone.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmDBHelper db = new AlarmDBHelper(app);
    private final SessionManager sm = new SessionManager(app);
    private Store store;
    private Store.User me;

    @Before
    public void setUp() throws Exception {
        store = AppStart.server().store;
        new StarterDb(app, "us", () -> { }).execute().get();
        me = AppStart.user("Anna", 1);
        sm.createLoginSession(String.valueOf(me.id), me.login, "1", "device");
        sm.setFirstTime(false);
        // local time is 10:00 whatever the machine's clock: which doses are next depends on the hour
        long minutes = System.currentTimeMillis() / 60000;
        // minutes mod 1440 is the UTC minute of the day, and the offset adds (600 - minutes) mod
        // 1440 minutes to reach minute 600, which is 10:00. For example, at 07:30 UTC (450) the
        // offset is 150 minutes, or +2:30. floorMod keeps the offset between 0 and 1439 minutes.
        TimeZone.setDefault(new SimpleTimeZone((int) Math.floorMod(600 - minutes, 1440L) * 60000, "test"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(ZONE);
    }

    /** A daily alarm of mine at the hour, and a dose of it still waiting for an answer per date given. */
    private void alarm(int remote, int hour, long... pendingDates) {
        alarm(me, remote, hour, pendingDates);
    }

    /**
     * Enabled on every weekday with OccurrenceNumber -1. Each pending date is stored as an
     * occurrence with action -1. The same model is reused for each date, and each insert writes
     * its current fields.
     */
    private void alarm(Store.User forUser, int remote, int hour, long... pendingDates) {
        AlarmModel a = new AlarmModel();
        a.rName = a.name = "Warfarin";
        a.timeHour = hour;
        a.alarmDosage = "1 tablet";
        Arrays.fill(a.repeatingDays, true);
        a.isDaily = a.isEnabled = true;
        a.remoteRxId = remote;
        a.alarmForUserId = String.valueOf(forUser.id);
        a.OccurrenceNumber = -1;
        db.createRemoteRx(a);
        for (long date : pendingDates) {
            a.alarmAction = -1;
            a.alarmDosageDate = a.alarmActionDate = date;
            db.insertAlarmOccurrence(a);
        }
    }

    private DrawerActivity home() {
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        // Lets work posted while the activity was starting run before the feed is read.
        idle();
        return drawer;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MaterialListView feed(DrawerActivity drawer) {
        return (MaterialListView) drawer.findViewById(R.id.material_listview);
    }

    /** The kinds of the feed's cards, in order. */
    private static ArrayList<String> cards(DrawerActivity drawer) {
        ArrayList<String> kinds = new ArrayList<>();
        for (int i = 0; i < feed(drawer).getAdapter().getItemCount(); i++) {
            kinds.add(feed(drawer).getCard(i).getClass().getSimpleName());
        }
        return kinds;
    }

    /** Clicks the view with this id on the first card of the kind, as shown in the list. */
    private static void click(DrawerActivity drawer, Class<?> kind, int id) {
        click(drawer, cards(drawer).indexOf(kind.getSimpleName()), id);
    }

    /**
     * A RecyclerView gets no layout pass by itself here. Scrolling to the card, then measuring and
     * laying out at 1080x1920, binds a view holder for that position so it can be found and
     * clicked. The final idle runs whatever the click posts.
     */
    private static void click(DrawerActivity drawer, int position, int id) {
        MaterialListView list = feed(drawer);
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        idle();
    }

    private static String started(DrawerActivity drawer) {
        Intent next = shadowOf(drawer).getNextStartedActivity();
        // Takes the next started activity off the shadow's queue and returns its class name, or
        // null if nothing was started.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void newUserGetsWelcomeAndAllergyCards() {
        // Allergy info set to true is what brings the allergy question card, BasicButtonsCard,
        // into the feed.
        sm.createAllergyInfo(true);
        DrawerActivity drawer = home();
        assertEquals("[InteractionCard, WelcomeCard, BasicButtonsCard]", cards(drawer).toString());

        click(drawer, WelcomeCard.class, R.id.card_button);
        assertEquals(CreateAlarmWizard.class.getName(), started(drawer));

        // "No" to the allergy question: allergy checks stay off and the card goes
        click(drawer, BasicButtonsCard.class, R.id.right_text_button);
        assertFalse(sm.getAllergyInfo());
        assertFalse(sm.displayAllergy());
        assertFalse(cards(drawer).contains("BasicButtonsCard"));
    }

    @Test
    public void severalPendingDosesAreTakenAtOnce() {
        // One 08:00 alarm with two unanswered doses at early fixed instants.
        alarm(501, 8, 1000000L, 2000000L);
        DrawerActivity drawer = home();
        ArrayList<String> kinds = cards(drawer);
        assertEquals("TakeAllCard", kinds.get(0));
        // lastIndexOf - indexOf + 1 = 2 checks the two pending cards are adjacent, below the
        // TakeAllCard at the top.
        assertEquals(2, kinds.lastIndexOf("PendingDrugCard") - kinds.indexOf("PendingDrugCard") + 1);

        click(drawer, TakeAllCard.class, R.id.card_button);
        // Taking all leaves no pending doses for the user, so the lookup returns null.
        assertNull(db.getAlarmsPendingCreatedForUserId(String.valueOf(me.id)));
    }

    @Test
    public void caregiverSeesTheirPatientsPendingDoses() throws Exception {
        Store.User patient = AppStart.user("Piotr", 1);
        // The pending dose belongs to another user. With role 1 Anna's feed does not show it, and
        // after logging in again with role "2" it does.
        alarm(patient, 508, 8, 1000000L);
        assertFalse(cards(home()).contains("PendingDrugCard"));
        sm.createLoginSession(String.valueOf(me.id), me.login, "2", "device");
        assertTrue(cards(home()).contains("PendingDrugCard"));
    }

    @Test
    public void pendingDoseIsSkippedOrSnoozed() {
        alarm(502, 8, 1000000L);
        DrawerActivity drawer = home();
        // A single pending dose gets no take-all card.
        assertFalse(cards(drawer).contains("TakeAllCard"));

        // snooze asks for how long, then sets a repeat alarm
        click(drawer, PendingDrugCard.class, R.id.more_text_button);
        click(drawer, PendingDrugCard.class, R.id.snooze_text_button);
        Dialog snooze = ShadowDialog.getLatestDialog();
        // Choosing the first snooze length closes the dialog, schedules an alarm and removes the
        // card.
        snooze.findViewById(R.id.snooze_1).performClick();
        assertFalse(snooze.isShowing());
        assertTrue(shadowOf(app.getSystemService(android.app.AlarmManager.class)).getNextScheduledAlarm() != null);
        assertFalse(cards(drawer).contains("PendingDrugCard"));

        // A fresh pending dose at a new hour, read by a new drawer.
        alarm(503, 9, 3000000L);
        drawer = home();
        click(drawer, PendingDrugCard.class, R.id.more_text_button);
        click(drawer, PendingDrugCard.class, R.id.right_text_button);
        // The card's right button answers the dose, leaving none pending and no card.
        assertNull(db.getAlarmsPendingCreatedForUserId(String.valueOf(me.id)));
        assertFalse(cards(drawer).contains("PendingDrugCard"));
    }

    @Test
    public void feelingIsStoredAndSent() throws Exception {
        // the next two doses, and every later one at the same hour as the last of them
        alarm(504, 20);
        // At 10:00 local time, the 20:00 dose and the three 21:00 doses are all ahead, so 1 + 3 =
        // 4 dose cards are expected.
        alarm(505, 21);
        alarm(506, 21);
        alarm(507, 21);
        DrawerActivity drawer = home();
        assertEquals(4, cards(drawer).stream().filter(c -> c.equals("BasicImageButtonsCard")).count());
        click(drawer, FeelingCard.class, R.id.im_good);
        // Answering the feeling card deactivates it locally and sends status 2 for this user to
        // the server.
        assertFalse(db.IsFeelingCardActive(String.valueOf(me.id)));
        AppStart.waitFor(() -> store.wellbeing.stream().anyMatch(w -> w.userId == me.id && w.status == 2));
        assertFalse(cards(drawer).contains("FeelingCard"));
    }

    @Test
    public void firstLaunchSetsTheNameOnTheServer() throws Exception {
        sm.setFirstTime(true);
        LocalUserModel unnamed = db.getSingleUserDetails(String.valueOf(me.id));
        // With an empty local name and first-time set, the drawer shows the intro dialog asking
        // for a name.
        unnamed.Name = "";
        db.updateUserDetails(unnamed);
        home();
        Dialog intro = ShadowDialog.getLatestDialog();
        ((EditText) intro.findViewById(R.id.message_input_title)).setText(" Hanna ");
        // the weekly summary switch stores its own state
        Switch summary = (Switch) intro.findViewById(R.id.sw5);
        summary.setChecked(true);
        summary.performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("notification_week_summary", false));
        // Confirming clears first-time and stores the entered name trimmed, "Hanna", locally and
        // then on the server.
        intro.findViewById(R.id.btn_ok).performClick();
        assertFalse(sm.isFirstTime());
        assertEquals("Hanna", db.getSingleUserDetails(String.valueOf(me.id)).getName());
        AppStart.waitFor(() -> "Hanna".equals(me.name));
    }

    /**
     * Stores an unread push message of the given type from the given user in the local database.
     * The feed builds cards from such messages.
     */
    private void push(int type, String entity, Store.User from) {
        PushModel push = new PushModel();
        push.setTYPE(type);
        push.setTITLE("From " + from.name);
        push.setMESSAGE("Hello");
        push.setUSER_NAME(from.name);
        push.setENTITY(entity);
        push.setSENDER_USER_ID(String.valueOf(from.id));
        push.setREAD(false);
        db.createPushMessage(push);
    }

    /**
     * Registers an invitation from the given user to Anna on the server under a unique code, and
     * pushes it as type 106 with the code in a JSON entity.
     */
    private String invitation(Store.User from) {
        Store.Invitation invitation = new Store.Invitation();
        invitation.code = "c" + System.nanoTime();
        invitation.inviterId = from.id;
        invitation.inviteeId = me.id;
        store.invitations.put(invitation.code, invitation);
        push(106, "{\"Value\":\"" + invitation.code + "\"}", from);
        return invitation.code;
    }

    @Test
    public void invitationsAreAcceptedOrDeclinedOnTheServer() throws Exception {
        Store.User ben = AppStart.user("Ben", 2), cleo = AppStart.user("Cleo", 2);
        // the newest push comes first: Ben's card, then Cleo's
        String accepted = invitation(cleo), declined = invitation(ben);
        DrawerActivity drawer = home();
        InvitationCard first = (InvitationCard) feed(drawer).getCard(cards(drawer).indexOf("InvitationCard"));
        // The first invitation card's right button is labelled with the accept string.
        assertEquals(app.getString(R.string.poket_invitation_accept), first.getRightButtonText());

        // Accept on the second card answers that card's invitation
        click(drawer, cards(drawer).lastIndexOf("InvitationCard"), R.id.right_text_button);
        AppStart.waitFor(() -> !store.invitations.containsKey(accepted));
        // Accepting removes the invitation on the server and links Anna with Cleo.
        assertTrue(store.linked(me.id).contains(cleo));

        // The first invitation card left is Ben's. Its left button declines: the invitation goes
        // but no link is made.
        click(drawer, InvitationCard.class, R.id.left_text_button);
        AppStart.waitFor(() -> !store.invitations.containsKey(declined));
        assertFalse(store.linked(me.id).contains(ben));
    }

    @Test
    public void infoCardReplySendsAMessage() throws Exception {
        Store.User ben = AppStart.user("Ben", 2);
        // A type 1 push with no entity shows as an info card whose right button opens a reply
        // dialog.
        push(1, null, ben);
        DrawerActivity drawer = home();
        click(drawer, com.peldavan.materialList.cards.BasicImageButtonsCard.class, R.id.right_text_button);
        Dialog reply = ShadowDialog.getLatestDialog();
        ((EditText) reply.findViewById(R.id.message_input_title)).setText("Re");
        ((EditText) reply.findViewById(R.id.message_input_msg)).setText("Thanks");
        reply.findViewById(R.id.btn_ok).performClick();
        // The reply reaches the server as a message to Ben carrying the typed text.
        AppStart.waitFor(() -> store.messages.stream().anyMatch(m -> m.userId == ben.id && m.message.equals("Thanks")));
    }

    @Test
    public void infoCardDatedWithoutATimeStillShows() throws Exception {
        PushModel push = new PushModel();
        push.setTYPE(1);
        // A date with no time part must not stop the info card from showing.
        push.setDATE("12.18.2026");
        push.setSENDER_USER_ID(String.valueOf(AppStart.user("Ben", 2).id));
        db.createPushMessage(push);
        assertTrue(cards(home()).contains("BasicImageButtonsCard"));
    }

    @Test
    public void shiftDosesAheadAreListedEachAtItsOwnTime() {
        AlarmModel a = new AlarmModel();
        a.rName = a.name = "Warfarin";
        a.alarmDosage = "1 tablet";
        a.timeHour = 8;
        a.timeMinute = 30;
        a.onDate = a.isShift = a.isEnabled = true;
        a.shift = 1;
        a.shift_type = 0;
        a.OccurrenceNumber = 4;
        // alarmTime is set in seconds, 90 minutes before now, while getAlarmTime() is compared
        // below with millisecond dates.
        a.alarmTime = System.currentTimeMillis() / 1000 - 90 * 60;
        a.remoteRxId = 900;
        a.alarmForUserId = String.valueOf(me.id);
        db.createRemoteRx(a);
        // of start, +1 h, +2 h and +3 h, the last two are ahead
        for (ArrayList<AlarmModel> upcoming : Arrays.asList(db.getCalendarAlarms(), db.getCalendarAlarmsForUser(a.alarmForUserId))) {
            assertEquals(2, upcoming.size());
            assertEquals(a.getAlarmTime() + 2 * 3600000L, upcoming.get(0).date_for_alarm.getTime());
            assertEquals(a.getAlarmTime() + 3 * 3600000L, upcoming.get(1).date_for_alarm.getTime());
        }
    }

    @Test
    public void actionMenuOpensItsScreens() {
        DrawerActivity drawer = home();
        // Each action button starts its own screen: fab3 the alarm wizard, fab1 the invite panel
        // and fab5 the message panel.
        drawer.findViewById(R.id.fab3).performClick();
        assertEquals(CreateAlarmWizard.class.getName(), started(drawer));
        drawer.findViewById(R.id.fab1).performClick();
        assertEquals(UserInvitePanelView.class.getName(), started(drawer));
        drawer.findViewById(R.id.fab5).performClick();
        assertEquals(MessagePanel.class.getName(), started(drawer));
    }
}
