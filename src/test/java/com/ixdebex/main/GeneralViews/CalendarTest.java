/*
 * Robolectric tests of MaterialCalendarFragment. Each test logs a user in through SessionManager,
 * writes doses into the local AlarmDBHelper database, hosts the fragment with HistoryTest.host and
 * waits with AppStart.waitFor until its dose list has loaded. It then selects days on the
 * MaterialCalendarView and checks the doses listed, the day marks and the texts. setUp installs
 * the drug database and clears the design library's process-wide snackbar manager, and the @After
 * method puts back the default time zone, which two tests move. The caregiver test also reads
 * AppStart's replacement server store to check that a change is sent.
 */
package com.ixdebex.main.GeneralViews;

import android.text.Spanned;
import android.view.View;
import android.text.style.LineBackgroundSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdebex.main.AppStart;
import com.ixdebex.main.R;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.database.StarterDb;
import com.ixdebex.main.debug.decorators.CalendarDay;
import com.ixdebex.main.drawer.DrawerActivity;
import com.ixdebex.main.debug.decorators.EventDecorator;
import com.ixdebex.main.debug.decorators.HighlightWeekendsDecorator;
import com.ixdebex.main.debug.decorators.MaterialCalendarView;
import com.ixdebex.main.debug.decorators.OneDayDecorator;
import com.ixdebex.main.models.AlarmModel;
import com.ixdebex.main.models.LocalUserModel;
import com.ixdebex.main.session.SessionManager;
import com.ixdebex.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    /**
     * Captured once when the class loads, so restoreZone can undo a zone shift made by any test.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();

    AlarmDBHelper db;

    @Before
    public void setUp() throws Exception {
        db = new AlarmDBHelper(RuntimeEnvironment.getApplication());
        // the drug database, as the app's start installs it before the drawer opens
        new StarterDb(RuntimeEnvironment.getApplication(), "us", () -> { }).execute().get();
        // the design library's snackbar queue is one per process: a snackbar an earlier test left
        // half shown would hold back this test's
        Field queue = Class.forName("android.support.design.widget.SnackbarManager").getDeclaredField("sSnackbarManager");
        queue.setAccessible(true);
        // Setting a static field through reflection takes null as the target; the manager is
        // dropped along with any queue an earlier test left behind.
        queue.set(null, null);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(ZONE);
    }

    /**
     * Builds an enabled dose for user "7", the id the tests log in with, so the calendar lists it;
     * remoteId is the key getAlarmByRemoteId finds it by, and the schedule flags are left to each
     * caller.
     */
    AlarmModel prescription(long rxId, int remoteId, String name, int hour, int minute) {
        AlarmModel am = new AlarmModel();
        am.rx_id = rxId;
        am.remoteRxId = remoteId;
        am.rName = name;
        am.alarmDosage = "1x tablets";
        am.alarmForUserId = "7";
        am.isEnabled = true;
        am.timeHour = hour;
        am.timeMinute = minute;
        return am;
    }

    /**
     * Counts from the current default zone, so after a Saturday shift it counts from the shifted
     * date; Calendar.add carries over month ends, so day 31 plus one becomes day 1 of the next
     * month.
     */
    static CalendarDay inDays(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new CalendarDay(calendar);
    }

    /** Shows the day's month, taps the day and returns the doses listed for it. */
    static ListView tap(MaterialCalendarFragment calendar, CalendarDay day) {
        // setSelectedDate first brings the day's month on screen so its view exists;
        // findViewWithTag compares tags with equals, so this fresh CalendarDay must equal the one
        // the widget tagged the day with.
        MaterialCalendarView widget = (MaterialCalendarView) calendar.getView().findViewById(R.id.calendarView);
        widget.setSelectedDate(day);
        widget.findViewWithTag(day).performClick();
        return (ListView) calendar.getView().findViewById(R.id.dosages_dates_models);
    }

    /**
     * Waits until the list for the day shown first has at least one dose, so every test that calls
     * this stores a dose due today.
     */
    static MaterialCalendarFragment loaded() throws Exception {
        final MaterialCalendarFragment calendar = HistoryTest.host(new MaterialCalendarFragment());
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) calendar.getView().findViewById(R.id.dosages_dates_models)).getAdapter().getCount() > 0;
            }
        });
        return calendar;
    }

    @Test
    public void calendarMarksDailyAndWeeklyDosesAndListsTappedDay() throws Exception {
        // no weekday is later in the week than Saturday: then the test runs where it is still Friday
        if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            // Moves the zone back by one day (86400000 ms) so the local date reads Friday. The
            // repeating-day index is DAY_OF_WEEK - 1, so tomorrow's index is DAY_OF_WEEK % 7: on
            // Friday 6 % 7 = 6, still in this week, while on Saturday it would be 7 % 7 = 0, the
            // first day of the next week.
            TimeZone.setDefault(new SimpleTimeZone(TimeZone.getDefault().getOffset(System.currentTimeMillis()) - 86400000, "test"));
        }
        // User "7" with role "1" owns every dose that prescription builds.
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("7", "anna", "1", "device");
        AlarmModel daily = prescription(1, 501, "Daily drug", 8, 0);
        daily.isDaily = true;
        daily.OccurrenceNumber = 3;
        db.createRemoteRx(daily);
        AlarmModel weekly = prescription(2, 502, "Weekly drug", 23, 59);
        weekly.repeatWeekly = true;
        weekly.OccurrenceNumber = -1;
        weekly.setRepeatingDay(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1, true);
        db.createRemoteRx(weekly);
        // a weekly dose tomorrow, later in the current week
        AlarmModel tomorrow = prescription(3, 503, "Weekly drug", 21, 15);
        tomorrow.repeatWeekly = true;
        tomorrow.OccurrenceNumber = -1;
        tomorrow.setRepeatingDay(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7, true);
        db.createRemoteRx(tomorrow);

        MaterialCalendarFragment calendar = loaded();
        // Today lists the daily dose and the 23:59 weekly one.
        assertEquals(2, tap(calendar, inDays(0)).getAdapter().getCount());
        // Tomorrow lists the daily dose and the 21:15 weekly one; with OccurrenceNumber 3 the
        // daily dose covers today and the next two days.
        assertEquals(2, tap(calendar, inDays(1)).getAdapter().getCount());
        ListView inAWeek = tap(calendar, inDays(7));
        // A week from today only the weekly dose of today's weekday remains; the daily dose ran
        // out after its three days.
        assertEquals(1, inAWeek.getAdapter().getCount());
        assertEquals("Weekly drug", ((AlarmModel) inAWeek.getAdapter().getItem(0)).getName());
        assertTrue(((TextView) calendar.getView().findViewById(R.id.textView)).getText().toString().endsWith(" - 1 x"));
        // Day 3 is past the daily dose's three days and falls on neither weekly weekday.
        assertEquals(0, tap(calendar, inDays(3)).getAdapter().getCount());

        MaterialCalendarView widget = (MaterialCalendarView) calendar.getView().findViewById(R.id.calendarView);
        for (int days : new int[]{1, 3}) {
            widget.setSelectedDate(inDays(days));
            Spanned number = (Spanned) ((TextView) widget.findViewWithTag(inDays(days))).getText();
            // Only day 1 has doses, so its number carries one LineBackgroundSpan mark and day 3
            // carries none.
            assertEquals(days == 1 ? 1 : 0, number.getSpans(0, number.length(), LineBackgroundSpan.class).length);
        }
    }

    @Test
    public void weeklyDoseOnTwoWeekdaysIsListedOnBoth() throws Exception {
        // no weekday is later in the week than Saturday: then the test runs where it is still Friday
        if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            TimeZone.setDefault(new SimpleTimeZone(TimeZone.getDefault().getOffset(System.currentTimeMillis()) - 86400000, "test"));
        }
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("7", "anna", "1", "device");
        AlarmModel weekly = prescription(1, 501, "Weekly drug", 23, 59);
        weekly.repeatWeekly = true;
        weekly.OccurrenceNumber = -1;
        weekly.setRepeatingDay(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1, true);
        // One dose marks both today's and tomorrow's weekdays, so days 0, 1, 7 and 8 each list it
        // exactly once.
        weekly.setRepeatingDay(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7, true);
        db.createRemoteRx(weekly);

        MaterialCalendarFragment calendar = loaded();
        assertEquals(1, tap(calendar, inDays(0)).getAdapter().getCount());
        assertEquals(1, tap(calendar, inDays(1)).getAdapter().getCount());
        assertEquals(1, tap(calendar, inDays(7)).getAdapter().getCount());
        assertEquals(1, tap(calendar, inDays(8)).getAdapter().getCount());
    }

    @Test
    public void onDateDoseIsListedOnItsDate() throws Exception {
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("7", "anna", "1", "device");
        // The one-occurrence daily dose gives loaded() a dose for today to wait on.
        AlarmModel daily = prescription(1, 501, "Daily drug", 8, 0);
        daily.isDaily = true;
        daily.OccurrenceNumber = 1;
        db.createRemoteRx(daily);
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, 3);
        AlarmModel once = prescription(2, 502, "Once drug", date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE));
        once.onDate = true;
        once.alarmTime = date.getTimeInMillis() / 1000;
        // alarmTime is in seconds, and the stop date is set to that same second, which still fits
        // in an int.
        once.alarmStopDate = (int) (long) once.alarmTime;
        db.createRemoteRx(once);

        ListView listed = tap(loaded(), inDays(3));
        // Day 3 lists only the one-time dose; the daily dose with one occurrence is gone by then.
        assertEquals(1, listed.getAdapter().getCount());
        assertEquals("Once drug", ((AlarmModel) listed.getAdapter().getItem(0)).getName());
    }

    @Test
    public void decoratorsPickTheirDays() {
        Calendar evening = Calendar.getInstance();
        evening.set(Calendar.HOUR_OF_DAY, 22);
        // The 22:00 time still decorates today only, so the decorator compares whole days.
        EventDecorator events = new EventDecorator(0xFF0000, Arrays.asList(new CalendarDay(evening, new AlarmModel())));
        assertTrue(events.shouldDecorate(inDays(0)));
        assertFalse(events.shouldDecorate(inDays(1)));

        Calendar saturday = Calendar.getInstance();
        saturday.set(2026, Calendar.DECEMBER, 19);
        // CalendarDay keeps Calendar's zero-based months, so December reads as 11.
        assertEquals(11, new CalendarDay(saturday).getMonth());
        HighlightWeekendsDecorator weekends = new HighlightWeekendsDecorator();
        for (int day = 0; day < 7; day++) {
            CalendarDay d = new CalendarDay(saturday);
            // Starting on a Saturday, the loop's first two days, Saturday and Sunday, are
            // decorated and the five weekdays are not.
            assertEquals(day == 0 || day == 1, weekends.shouldDecorate(d));
            saturday.add(Calendar.DAY_OF_MONTH, 1);
        }

        OneDayDecorator today = new OneDayDecorator();
        assertTrue(today.shouldDecorate(inDays(0)));
        assertFalse(today.shouldDecorate(inDays(-1)));
    }

    @Test
    public void caregiverChangesDoseTimeStoredAndSent() throws Exception {
        // AppStart.server() starts the replacement server once and points the app at it before any
        // dose is sent.
        Store store = AppStart.server().store;
        // A caregiver, user "5" with role "2", views the patient "7" added to the local users
        // table below.
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("5", "carer", "2", "device");
        LocalUserModel patient = new LocalUserModel();
        patient.UserId = "7";
        patient.RoleId = "1";
        db.createUserLocal(patient);
        Store.Rx rx = new Store.Rx();
        rx.id = store.nextId();
        rx.daily = new Store.Schedule();
        Store.AlarmTime time = new Store.AlarmTime();
        time.id = store.nextId();
        time.time = "08:00:00";
        rx.daily.times.add(time);
        store.prescriptions.put(rx.id, rx);
        // The local dose uses the server's alarm time id as its remote id, which ties the edit to
        // that server record.
        AlarmModel daily = prescription(1, time.id, "Daily drug", 8, 0);
        daily.isDaily = true;
        daily.OccurrenceNumber = 2;
        db.createRemoteRx(daily);

        MaterialCalendarFragment calendar = loaded();
        ListView doses = tap(calendar, inDays(0));
        doses.getAdapter().getView(0, null, doses).performClick();
        // One tap on hour_plus moves 08:00 to 09:00 before OK saves it.
        ShadowDialog.getLatestDialog().findViewById(R.id.hour_plus).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.input_alarm_taken_btn_ok).performClick();

        // The local row changes before the click returns, while the upload to the server is waited
        // for below.
        assertEquals(9, db.getAlarmByRemoteId(time.id).getTimeHour());
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // time is the same object the store keeps, so it changes once the server has
                // handled the update.
                return time.time.equals("09:00:00");
            }
        });
    }

    @Test
    public void calendarWithoutDosesSaysSo() throws Exception {
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("7", "anna", "1", "device");
        // loaded() cannot be used here because it waits for a listed dose and there are none.
        final MaterialCalendarFragment empty = HistoryTest.host(new MaterialCalendarFragment());
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) empty.getView().findViewById(R.id.textView)).getText().toString().endsWith("No drugs");
            }
        });

        AlarmModel none = prescription(1, 501, "Daily drug", 8, 0);
        none.isDaily = true;
        // A dose with zero occurrences is listed on no day, so the drawer's calendar still shows
        // the no-current-drugs text.
        none.OccurrenceNumber = 0;
        db.createRemoteRx(none);
        final DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        drawer.loadFragment(DrawerActivity.CALENDAR);
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ArrayList<View> found = new ArrayList<>();
                // Searches the drawer's whole window, since the message sits inside the loaded
                // calendar fragment.
                drawer.getWindow().getDecorView().findViewsWithText(found, drawer.getString(R.string.poket_text_no_current_drugs_in_callendar), View.FIND_VIEWS_WITH_TEXT);
                return !found.isEmpty();
            }
        });
    }

    @Test
    public void doseAtHalfPastTwelveShowsAsPM() throws Exception {
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("7", "anna", "1", "device");
        AlarmModel daily = prescription(1, 501, "Daily drug", 12, 30);
        daily.isDaily = true;
        daily.OccurrenceNumber = -1;
        db.createRemoteRx(daily);
        ListView today = tap(loaded(), inDays(0));
        TextView time = (TextView) today.getAdapter().getView(0, null, today).findViewById(R.id.calendar_drugs_row_item);
        // Hour 12 is shown in 12-hour form with PM, not as 0:30 or with AM.
        assertEquals("12:30 PM", time.getText().toString());
    }
}
