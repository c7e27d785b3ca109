/*
 * Tests the reminder path end to end under Robolectric against the test server's store.
 * Prescriptions are written as local alarm rows, uploaded, armed with AlarmManager and fired by
 * starting AlarmService with the armed intent. Helpers find each row's armed alarm, notification,
 * local dose record and server taken record by the row's ids, so a test can answer a notification
 * and follow the answer to the server. Every test starts with the default zone shifted so local
 * time is Saturday 10:00, which fixes which times of day have already passed. Background work is
 * driven by idling the main looper and polling with await.
 */
package com.ixdebex.main.service;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.ixdebex.main.AppStart;
import com.ixdebex.main.R;
import com.ixdebex.main.alarmmanager.AlarmManagerHelper;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.database.StarterDb;
import com.ixdebex.main.http.AddRxToUser;
import com.ixdebex.main.models.AlarmModel;
import com.ixdebex.main.models.DosageModel;
import com.ixdebex.main.models.UserModel;
import com.ixdebex.main.session.SessionManager;
import com.ixdebex.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reminders: alarms armed and fired, the dose notification's answers, the missed-dose message, sync. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    /**
     * Captured once when the class loads, before any test replaces the JVM defaults, so the
     * teardown can put them back.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();
    private static final Locale LOCALE = Locale.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmDBHelper db = new AlarmDBHelper(app);
    private Store store;
    /**
     * Set afresh in each setUp; the carer is the account that gets the missed-dose message and,
     * once logged in, sees doses titled for the patient.
     */
    private Store.User patient, carer;

    @Before
    public void setUp() throws Exception {
        // The tests read the server's state straight from this store to check which uploads and
        // messages arrived.
        store = AppStart.server().store;
        patient = AppStart.user("Anna", 1);
        carer = AppStart.user("Ben", 2);
        // Logs the patient in, so fired alarms count as the patient's own doses; one test later
        // logs the carer in instead.
        new SessionManager(app).createLoginSession(String.valueOf(patient.id), patient.login, "1", "device");
        // The zone is shifted before any row is made, so every at() value and every alarm the app
        // computes in the test sees Saturday 10:00.
        saturdayTen();
    }

    @After
    public void restoreZoneAndLocale() {
        // saturdayTen and schedulingRules change JVM-wide defaults, which would otherwise carry
        // into later tests.
        TimeZone.setDefault(ZONE);
        Locale.setDefault(LOCALE);
    }

    /** Local time now is Saturday 10:00 (plus seconds), the last day of setAlarms' week, whatever the machine's clock. */
    private static void saturdayTen() {
        // Whole minutes since the epoch in UTC; the seconds of the current minute are kept, hence
        // the "plus seconds".
        long minutes = System.currentTimeMillis() / 60000;
        // 1970-01-03, two days after the epoch, was a Saturday
        long offset = Math.floorMod(600 - (minutes - 2 * 1440), 7 * 1440L);
        // A fixed-offset zone has no daylight-saving jumps, so adding days in at() and in the app
        // keeps the same clock hour.
        TimeZone.setDefault(new SimpleTimeZone((int) offset * 60000, "test"));
    }

    /** Local time today plus days at hour:00:00, in seconds. */
    private static long at(int days, int hour) {
        // getInstance uses the zone set by saturdayTen, so at(0, 12) is today at noon, two hours
        // ahead, and at(1, 8) is tomorrow at 08:00.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        // Milliseconds are not cleared, but the division to seconds drops them, matching the
        // tests' triggerAtTime / 1000.
        return c.getTimeInMillis() / 1000;
    }

    /** An alarm row as the wizard writes it: daily unless changed, for the patient, one tablet. */
    private AlarmModel row(long rx, int remote, int hour) {
        // rx is the local prescription id; remote is the alarm-time id that also keys the
        // notification and the dose record.
        AlarmModel a = new AlarmModel();
        a.rName = "Warfarin";
        a.rDescription = "after meals";
        a.timeHour = hour;
        a.alarmDosage = "1 tablet";
        // All seven days are on, to agree with isDaily.
        Arrays.fill(a.repeatingDays, true);
        a.isDaily = true;
        a.rx_id = rx;
        a.remoteRxId = remote;
        a.alarmForUserId = String.valueOf(patient.id);
        a.OccurrenceNumber = -1;
        a.isEnabled = true;
        a.rUserDrugId = "1";
        return a;
    }

    /** A daily prescription saved as the wizard saves it, rows first, then uploaded; the rows with the server's ids. */
    private List<AlarmModel> daily(int... hours) throws Exception {
        // The patient adds the prescription for himself, so AddingUserId and ForUserId match.
        UserModel rx = new UserModel();
        rx.Name = "Warfarin";
        rx.IsDaily = true;
        rx.IsActive = true;
        rx.AddingUserId = rx.ForUserId = patient.id;
        rx.UserDrugId = 1;
        rx.AlarmTimes = new ArrayList<>();
        // Rows from one call share the next local prescription id and get remote ids local,
        // local+1 and so on, which keeps them apart before the upload.
        int local = db.getLastRxId();
        for (int i = 0; i < hours.length; i++) {
            rx.AlarmTimes.add(row(local, local + i, hours[i]));
            db.createRemoteRx(rx.AlarmTimes.get(i));
        }
        // Arms the rows before uploading them, in the wizard's order.
        AlarmManagerHelper.setAlarms(app);
        // get() waits for the background request; idling then runs what it posted to the main
        // thread, so the rows carry the server's ids before they are read back.
        new AddRxToUser(app, rx).execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<AlarmModel> rows = new ArrayList<>();
        // Rows are found by the newest server prescription and re-read one by one by local id to
        // get full rows.
        for (AlarmModel a : db.getAlarmsRx(latestRx())) {
            rows.add(db.getAlarmByLocalId(a.id));
        }
        return rows;
    }

    private long latestRx() {
        // Highest prescription id in the store, or 0 when it is empty.
        int id = 0;
        for (Store.Rx rx : store.prescriptions.values()) {
            id = Math.max(id, rx.id);
        }
        return id;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 800 times with 25 ms sleeps, about 20 seconds, running main-looper work each
        // round so background results get delivered.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // A final idle and check: a condition met during the last sleep still passes, and a
        // timeout fails on the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    private List<ScheduledAlarm> scheduled() {
        return shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    /** The armed alarm of that alarm row, or null. */
    private ScheduledAlarm armed(AlarmModel row) {
        for (ScheduledAlarm a : scheduled()) {
            Intent intent = shadowOf(a.operation).getSavedIntent();
            // filterEquals compares component, action, data and categories but not extras, so the
            // row is picked out by the "id" extra; a missing extra reads as -2.
            if (intent.filterEquals(new Intent(app, AlarmService.class)) && intent.getLongExtra("id", -2) == row.id) {
                return a;
            }
        }
        return null;
    }

    /** Fires the row's armed alarm: the system starts AlarmService with its intent. */
    private void fire(AlarmModel row) {
        // Creates AlarmService with the saved intent and delivers one start command, as the system
        // does when the alarm goes off; the row must already be armed.
        Robolectric.buildService(AlarmService.class, shadowOf(armed(row).operation).getSavedIntent()).create().startCommand(0, 1);
    }

    private Notification notification(AlarmModel row) {
        // Notifications are posted under the row's remote id.
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(row.remoteRxId);
    }

    /** The row's dose record. */
    private DosageModel dose(AlarmModel row) {
        // First local dose record with the row's remote id; the int is boxed for equals.
        for (DosageModel d : db.getAlarmsTakens()) {
            if (d.remoteRxId.equals(row.remoteRxId)) {
                return d;
            }
        }
        return null;
    }

    private Store.Taken taken(AlarmModel row) {
        // Server record for the row's alarm time, matched through alarmTimeId.
        for (Store.Taken t : store.takens) {
            if (t.alarmTimeId == row.remoteRxId) {
                return t;
            }
        }
        return null;
    }

    private Store.Message messageToCarer() {
        // First message stored for the carer, or null if none arrived.
        return store.messages.stream().filter(m -> m.userId == carer.id).findFirst().orElse(null);
    }

    @Test
    public void dailyPrescriptionAtTwoTimesFiresDoseNotification() throws Exception {
        // At Saturday 10:00, 08:00 has passed, so that row is armed for tomorrow, while 12:00 is
        // still ahead and is armed for today.
        List<AlarmModel> rows = daily(8, 12);
        assertEquals(at(1, 8), armed(rows.get(0)).triggerAtTime / 1000);
        assertEquals(at(0, 12), armed(rows.get(1)).triggerAtTime / 1000);

        fire(rows.get(1));
        Notification n = notification(rows.get(1));
        assertEquals("Time for Warfarin", n.extras.getString(Notification.EXTRA_TITLE));
        // Action 0 takes the dose; action 1 carries the postpone text.
        assertEquals(app.getString(R.string.poket_incoming_dosage_take), n.actions[0].title);
        assertEquals(app.getString(R.string.poket_pending_action_text_2), n.actions[1].title);
        DosageModel pending = dose(rows.get(1));
        // -1 marks a dose not yet answered; await then checks that the server also got status -1.
        assertEquals(-1, (int) pending.alarm_action);
        assertEquals("after meals", pending.description);
        await(() -> taken(rows.get(1)) != null && taken(rows.get(1)).status == -1);
    }

    @Test
    public void takeAndSkipFromTheNotificationAreStoredAndSent() throws Exception {
        List<AlarmModel> rows = daily(8, 12);
        fire(rows.get(0));
        // Sending take records status 1 on the server; sending action 1 on the next row records 0.
        notification(rows.get(0)).actions[0].actionIntent.send();
        await(() -> taken(rows.get(0)) != null && taken(rows.get(0)).status == 1);
        fire(rows.get(1));
        notification(rows.get(1)).actions[1].actionIntent.send();
        await(() -> taken(rows.get(1)) != null && taken(rows.get(1)).status == 0);

        // Once both answers are uploaded none stay unsynced, and the answered dose's notification
        // has been removed.
        await(() -> db.getAlarmTakensWithoutSync().isEmpty());
        assertEquals(1, (int) dose(rows.get(0)).alarm_action);
        assertEquals(0, (int) dose(rows.get(1)).alarm_action);
        assertNull(notification(rows.get(0)));
    }

    @Test
    public void snoozeFromTheHomeCardRearmsAfterTheChosenMinutes() throws Exception {
        AlarmModel row = daily(8).get(0);
        for (int minutes : new int[]{15, 30, 60}) {
            long now = System.currentTimeMillis() / 60000;
            AlarmManagerHelper.setRepeatAlarm(app, row, minutes);
            // Compared in whole minutes with a delta of 1, because the clock can cross a minute
            // boundary between reading now and arming.
            assertEquals(now + minutes, armed(row).triggerAtTime / 60000, 1);
        }
    }

    @Test
    public void patientsPendingDoseSendsTheCaregiverTheMissedDoseMessage() throws Exception {
        fire(daily(12).get(0));
        // Firing a dose also starts TimerService, so it is the next started service.
        Intent timer = shadowOf(app).getNextStartedService();
        assertEquals(TimerService.class.getName(), timer.getComponent().getClassName());
        TimerService service = Robolectric.buildService(TimerService.class, timer).create().startCommand(0, 1).get();
        // The real timer is cancelled and its task is run twice by hand, so the test does not wait
        // for timer delays.
        service.mTimer.cancel();
        service.new TimeDisplayTimerTask().run();
        service.new TimeDisplayTimerTask().run();
        await(() -> messageToCarer() != null);
        Store.Message m = messageToCarer();
        assertEquals("Anna missed dose!", m.title);
        assertEquals(app.getString(R.string.poket_drug_action_on_time_no_action), m.message);
    }

    @Test
    public void noMissedDoseMessageForAnAnsweredDoseNorTimerForACaregiver() throws Exception {
        List<AlarmModel> rows = daily(8, 12);
        fire(rows.get(1));
        // The dose is taken before the timer task runs, so no missed-dose message may follow.
        notification(rows.get(1)).actions[0].actionIntent.send();
        TimerService service = Robolectric.buildService(TimerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        service.mTimer.cancel();
        service.new TimeDisplayTimerTask().run();
        service.new TimeDisplayTimerTask().run();
        await(() -> taken(rows.get(1)) != null && taken(rows.get(1)).status == 1);
        assertNull(messageToCarer());

        // With the carer logged in, firing the other row shows the dose under the patient's name
        // and starts no TimerService.
        new SessionManager(app).createLoginSession(String.valueOf(carer.id), carer.login, "2", "device");
        fire(rows.get(0));
        assertEquals("Dose for Anna Warfarin", notification(rows.get(0)).extras.getString(Notification.EXTRA_TITLE));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void bootRearmsEveryEnabledAlarmButNotADisabledPrescription() throws Exception {
        // Rows of local prescriptions 1 and 2 with remote ids 501 and 502; setRxState then turns
        // prescription 2 off.
        AlarmModel on = row(1, 501, 12), off = row(2, 502, 13);
        on.id = db.createRemoteRx(on);
        off.id = db.createRemoteRx(off);
        db.setRxState(2L, false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling runs the boot receiver and what it posts.
        shadowOf(Looper.getMainLooper()).idle();

        // 12:00 is still ahead of 10:00, so the enabled row is armed for today.
        assertEquals(at(0, 12), armed(on).triggerAtTime / 1000);
        assertNull(armed(off));
        List<String> armed = new ArrayList<>();
        ScheduledAlarm sync = null;
        for (ScheduledAlarm a : scheduled()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            // Labels each alarm: action-only intents by action plus repeat interval, others by
            // short class name; sync keeps the last action-only alarm.
            armed.add(i.getComponent() == null ? i.getAction() + " " + a.interval : i.getComponent().getShortClassName());
            sync = i.getComponent() == null ? a : sync;
        }
        // A START_ALARM broadcast repeating every two hours, 7,200,000 ms, and the weekly summary
        // must both be armed.
        assertTrue(armed.toString(), armed.contains("com.ixdebex.main.START_ALARM " + 2 * AlarmManager.INTERVAL_HOUR));
        assertTrue(armed.toString(), armed.contains(".service.WeekSummaryAlarm"));

        // the two-hourly sync that boot armed re-arms them
        AlarmManagerHelper.cancelAlarms(app);
        assertNull(armed(on));
        // Sending the kept sync intent by hand and idling arms the cancelled row again at the same
        // time.
        sync.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(at(0, 12), armed(on).triggerAtTime / 1000);
    }

    @Test
    public void syncUploadsAnUnsyncedDoseAndPullsTheServersAlarms() throws Exception {
        AlarmModel mine = daily(12).get(0);
        mine.alarmAction = 1;
        // Marks the row taken today at 08:00, in ms, and stores it as a local dose record that
        // sync must upload.
        mine.alarmDosageDate = mine.alarmActionDate = at(0, 8) * 1000;
        db.insertAlarmOccurrence(mine);
        UserModel other = new UserModel();
        other.Name = "Omeprazole";
        other.IsDaily = other.IsActive = true;
        // The carer adds this prescription for the patient straight to the server, so only the
        // sync can bring its alarm time to the device.
        other.AddingUserId = carer.id;
        other.ForUserId = patient.id;
        other.UserDrugId = 12;
        other.AlarmTimes = new ArrayList<>(Arrays.asList(row(0, 0, 20)));
        new AddRxToUser(app, other).execute().get();
        // latestRx is this new prescription here; the sync must pull its first alarm time id.
        int otherTime = store.prescriptions.get((int) latestRx()).times().get(0).id;
        // saved offline: one row a weekday, Monday and Saturday at 08:00
        int local = db.getLastRxId();
        for (int day : new int[]{1, 6}) {
            // Remote ids local+1 and local+6; repeatingDays counts from Sunday as 0, so 1 is
            // Monday and 6 is Saturday.
            AlarmModel weekly = row(local, local + day, 8);
            Arrays.fill(weekly.repeatingDays, false);
            weekly.repeatingDays[day] = weekly.repeatWeekly = true;
            weekly.isDaily = false;
            db.createRemoteRx(weekly);
        }

        SyncIntervalService service = Robolectric.buildService(SyncIntervalService.class).create().startCommand(0, 1).get();
        // The waits require the pulled alarm stored locally, the dose on the server, and no
        // unsynced doses or rows left.
        await(() -> db.alarmExists(otherTime));
        await(() -> taken(mine) != null);
        await(() -> db.getAlarmTakensWithoutSync().isEmpty());
        await(() -> db.getAlarmsWithoutSync().isEmpty());
        // Ends the service's repeating sync so it does not run past the test.
        service.stopTimer();
        // After the sync the newest prescription is the uploaded weekly one, with one schedule per
        // weekday in order.
        List<Store.Schedule> days = store.prescriptions.get((int) latestRx()).weekly;
        assertEquals(Arrays.asList(1, 6), Arrays.asList(days.get(0).dayOfWeek, days.get(1).dayOfWeek));
        assertEquals(1, days.get(1).times.size());
        assertEquals(1, taken(mine).status);
        // The server keeps the dose's date in milliseconds as stored locally.
        assertEquals(mine.alarmDosageDate.longValue(), taken(mine).date);
    }

    @Test
    public void syncStartedAgainStillUploads() throws Exception {
        int local = db.getLastRxId();
        db.createRemoteRx(row(local, local, 8));
        // the drawer starts the sync service on each create
        SyncIntervalService service = Robolectric.buildService(SyncIntervalService.class).create().startCommand(0, 1).startCommand(0, 2).get();
        await(() -> db.getAlarmsWithoutSync().isEmpty());
        service.stopTimer();
    }

    @Test
    public void weeklySummaryOnFridayOnlyWithItsPreference() throws Exception {
        boolean[] installed = {false};
        // Installs the "us" drug database in the background; the callback flips the flag that
        // await polls.
        new StarterDb(app, "us", () -> installed[0] = true).execute();
        await(() -> installed[0]);
        daily(12);
        new WeekSummaryAlarm().setAlarm(app);
        ScheduledAlarm summary = null;
        for (ScheduledAlarm a : scheduled()) {
            // Keeps the last scheduled alarm aimed at WeekSummaryAlarm.
            summary = WeekSummaryAlarm.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName()) ? a : summary;
        }
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(summary.triggerAtTime);
        assertEquals(Calendar.FRIDAY, when.get(Calendar.DAY_OF_WEEK));
        assertEquals(19, when.get(Calendar.HOUR_OF_DAY));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);

        // With the preference unset, firing posts nothing under id 70; commit writes
        // synchronously, so the second firing sees true.
        summary.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification(70));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notification_week_summary", true).commit();
        summary.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.do_not_drink), shadowOf(notifications).getNotification(70).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void schedulingRules() throws Exception {
        // a week that starts on Monday, as in Poland
        Locale.setDefault(new Locale("pl", "PL"));
        AlarmModel dailyPast = row(1, 601, 8), dailyAhead = row(2, 602, 12);
        AlarmModel weeklyYesterday = row(3, 603, 12), weeklyTodayPast = row(4, 604, 8);
        AlarmModel shiftedPast = row(5, 605, 8), dateAhead = row(6, 606, 12), disabled = row(7, 607, 12);
        // DAY_OF_WEEK - 1 maps Sunday..Saturday to 0..6, the repeatingDays index; under
        // saturdayTen today is 6.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        for (AlarmModel weekly : new AlarmModel[]{weeklyYesterday, weeklyTodayPast}) {
            Arrays.fill(weekly.repeatingDays, false);
            weekly.isDaily = false;
            weekly.repeatWeekly = true;
        }
        // (6 + 6) % 7 = 5, Friday, so the next 12:00 on that day is 6 days ahead; the Saturday
        // 08:00 row has passed and moves 7 days ahead.
        weeklyYesterday.repeatingDays[(today + 6) % 7] = true;
        weeklyTodayPast.repeatingDays[today] = true;
        for (AlarmModel date : new AlarmModel[]{shiftedPast, dateAhead}) {
            Arrays.fill(date.repeatingDays, false);
            date.isDaily = false;
            // Date rows with a shift of 1: one dated today 08:00, already passed, and one tomorrow
            // at 12:00.
            date.onDate = date.isShift = true;
            date.shift = 1;
            date.shift_type = 1;
        }
        shiftedPast.alarmTime = at(0, 8);
        dateAhead.alarmTime = at(1, 12);
        disabled.isEnabled = false;
        List<AlarmModel> rows = Arrays.asList(dailyPast, dailyAhead, weeklyYesterday, weeklyTodayPast, shiftedPast, dateAhead, disabled);
        for (AlarmModel row : rows) {
            row.id = db.createRemoteRx(row);
        }
        AlarmManagerHelper.setAlarms(app);

        // Same order as rows; the seventh, disabled row has no entry and is checked on its own.
        long[] expected = {at(1, 8), at(0, 12), at(6, 12), at(7, 8), at(1, 8), at(1, 12)};
        for (int i = 0; i < expected.length; i++) {
            // The message is the row's remote id, so a failure names the rule that broke.
            assertNotNull(rows.get(i).remoteRxId + "", armed(rows.get(i)));
            assertEquals(rows.get(i).remoteRxId + "", expected[i], armed(rows.get(i)).triggerAtTime / 1000);
        }
        assertNull(armed(disabled));
        // the passed date counts as a missed dose (2) and moves on by its shift
        assertEquals(2, (int) dose(shiftedPast).alarm_action);
        // The stored date moved from today 08:00 to tomorrow 08:00, one day for shift 1 with
        // shift_type 1.
        assertEquals(at(1, 8), (long) db.getAlarmByRemoteId(605).alarmTime);
    }
}
