package com.ixdebex.main.GeneralViews;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdebex.main.AppStart;
import com.ixdebex.main.R;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.models.AlarmModel;
import com.ixdebex.main.models.UserDrugListTakensModel;
import com.ixdebex.main.session.SessionManager;
import com.ixdebex.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    AlarmDBHelper db;
    Store store;
    int alarmTimeId;

    @Before
    public void setUp() throws Exception {
        store = AppStart.server().store;
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("7", "anna", "1", "device");
        db = new AlarmDBHelper(RuntimeEnvironment.getApplication());
        Store.Rx rx = new Store.Rx();
        rx.id = store.nextId();
        rx.userId = 7;
        rx.daily = new Store.Schedule();
        Store.AlarmTime time = new Store.AlarmTime();
        time.id = alarmTimeId = store.nextId();
        time.time = "08:00:00";
        rx.daily.times.add(time);
        store.prescriptions.put(rx.id, rx);
        db.createRemoteRx(prescription(1, alarmTimeId, "Ibuprofen"));
    }

    static AlarmModel prescription(long rxId, int remoteId, String name) {
        AlarmModel am = new AlarmModel();
        am.rx_id = rxId;
        am.remoteRxId = remoteId;
        am.rName = name;
        am.alarmDosage = "1x tablets";
        am.alarmForUserId = "7";
        am.isDaily = true;
        am.isEnabled = true;
        am.OccurrenceNumber = 10;
        am.timeHour = 8;
        am.shift = 0;
        return am;
    }

    AlarmModel dose(int action, long date) {
        AlarmModel am = prescription(1, alarmTimeId, "Ibuprofen");
        am.alarmAction = action;
        am.alarmDosageDate = am.alarmActionDate = date;
        return am;
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    static <F extends Fragment> F host(F fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    ListView history(final AlarmTakensCategoryPerUserView view) throws Exception {
        final ListView list = (ListView) view.getView().findViewById(R.id.alarm_takens_listview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });
        return list;
    }

    @Test
    public void historyShowsDosesPerPrescriptionAndSwipePullsServerTakens() throws Exception {
        db.insertAlarmOccurrence(dose(1, System.currentTimeMillis() - 86400000L));
        db.insertAlarmOccurrence(dose(0, System.currentTimeMillis() - 2 * 86400000L));
        Store.Taken taken = new Store.Taken();
        taken.id = store.nextId();
        taken.alarmTimeId = alarmTimeId;
        taken.date = System.currentTimeMillis();
        taken.status = 1;
        store.takens.add(taken);

        AlarmTakensCategoryPerUserView view = host(AlarmTakensCategoryPerUserView.newInstance("7"));
        ListView list = history(view);
        UserDrugListTakensModel row = (UserDrugListTakensModel) list.getAdapter().getItem(0);
        assertEquals("Ibuprofen", row.getName());
        assertEquals(2, row.dm.size());
        assertTrue(row.alert);

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) view.getView().findViewById(R.id.swipe_container);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return db.alarmTakenExists(taken.id);
            }
        });
        final ListView reloaded = history(view);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((UserDrugListTakensModel) reloaded.getAdapter().getItem(0)).dm.size() == 3;
            }
        });
    }
}
