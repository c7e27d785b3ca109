package com.ixdebex.main.itemviews;

import android.content.Context;
import android.os.Looper;

import com.ixdebex.main.AppStart;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.database.StarterDb;
import com.ixdebex.main.models.AlarmModel;
import com.ixdebex.main.session.SessionManager;
import com.ixdebex.server.ApiServer;
import com.ixdebex.server.Store;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test data for the drug screens: a user logged in against the replacement server, the drug
 * database installed, and prescriptions as the wizard leaves them once synced: local rows through
 * AlarmDBHelper carrying the server's prescription and alarm time ids.
 */
public class Prescriptions {
    public static ApiServer server;
    public static Store.User user;

    public static void logIn() throws Exception {
        server = AppStart.server();
        user = server.store.addUser(new Store.User());
        Context context = RuntimeEnvironment.getApplication();
        new SessionManager(context).createLoginSession(String.valueOf(user.id), "anna", "1", "device");
        final boolean[] installed = {false};
        new StarterDb(context, "us", () -> installed[0] = true).execute();
        until(() -> installed[0]);
    }

    /** A daily prescription (shiftDays 0) or one every shiftDays days, with one "1.0x tablet" dose per hour:minute. */
    public static Store.Rx add(String name, int shiftDays, int... hourMinute) {
        return add(name, "1", shiftDays, hourMinute);
    }

    /** As add, for the drug database's package userDrugId. */
    public static Store.Rx add(String name, String userDrugId, int shiftDays, int... hourMinute) {
        Store.Rx rx = new Store.Rx();
        rx.id = server.store.nextId();
        rx.userId = user.id;
        rx.name = name;
        Store.Schedule schedule = new Store.Schedule();
        schedule.id = server.store.nextId();
        if (shiftDays == 0) {
            rx.daily = schedule;
        } else {
            rx.date = schedule;
            schedule.shiftType = 1;
            schedule.shiftValue = shiftDays;
        }
        AlarmDBHelper db = new AlarmDBHelper(RuntimeEnvironment.getApplication());
        for (int i = 0; i < hourMinute.length; i += 2) {
            Store.AlarmTime time = new Store.AlarmTime();
            time.id = server.store.nextId();
            time.time = String.format("%02d:%02d:00", hourMinute[i], hourMinute[i + 1]);
            time.dosage = "1.0x tablet";
            schedule.times.add(time);
            AlarmModel row = new AlarmModel();
            row.rName = name;
            row.rDescription = "after a meal";
            row.timeHour = hourMinute[i];
            row.timeMinute = hourMinute[i + 1];
            row.alarmDosage = time.dosage;
            row.rx_id = rx.id;
            row.remoteRxId = time.id;
            row.isDaily = shiftDays == 0;
            row.onDate = row.isShift = shiftDays != 0;
            row.shift_type = 1;
            row.shift = shiftDays;
            Calendar at = Calendar.getInstance();
            at.set(Calendar.HOUR_OF_DAY, hourMinute[i]);
            at.set(Calendar.MINUTE, hourMinute[i + 1]);
            at.add(Calendar.DAY_OF_YEAR, 1);
            row.alarmTime = at.getTimeInMillis() / 1000;
            Arrays.fill(row.repeatingDays, shiftDays == 0);
            row.alarmForUserId = String.valueOf(user.id);
            row.OccurrenceNumber = 10;
            row.rUserDrugId = userDrugId;
            row.isEnabled = true;
            row.isSync = 1;
            db.createRemoteRx(row);
        }
        server.store.prescriptions.put(rx.id, rx);
        return rx;
    }

    /** Runs the main looper, letting background work go on, until the condition holds (10 s at most). */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
