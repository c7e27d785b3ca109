/*
 * Robolectric tests of the per-user dose history screen. Before each test, setUp seeds the
 * in-process server store and the local alarm database with one daily Omeprazole prescription for
 * a freshly added, logged-in user. Each test then hosts the history fragment in a bare activity
 * and waits until its list has rows before driving the UI. The tests cover grouping doses per
 * prescription, pulling server takens on swipe, per-user tabs, recording a dose from the floating
 * menu, on-demand doses online with a clash warning and offline, reopening history from the
 * drawer, and the day labels of dose rows. The fields set by setUp are shared by every helper, and
 * prescription and dose build models bound to the same user and alarm time id.
 */
package com.ixdebex.main.GeneralViews;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdebex.main.AppStart;
import com.ixdebex.main.R;
import com.ixdebex.main.adapters.AlarmTakensAdapterNew;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.database.StarterDb;
import com.ixdebex.main.drawer.DrawerActivity;
import com.ixdebex.main.groupviews.DosagesFragmentForUser;
import com.ixdebex.main.models.LocalUserModel;
import com.ixdebex.main.models.AlarmModel;
import com.ixdebex.main.models.DosageModel;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.Callable;

import static com.ixdebex.main.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    AlarmDBHelper db;
    Store store;
    /**
     * Id of the server alarm time made in setUp. Local prescriptions carry it as remoteRxId and
     * server takens carry it as alarmTimeId, which is how a pulled taken lands on the Omeprazole
     * row.
     */
    int alarmTimeId;
    /**
     * The new server user's id as text. The login session and every local model built here use it.
     */
    String uid;

    @Before
    public void setUp() throws Exception {
        store = AppStart.server().store;
        // Clearing these two collections keeps the exact counts asserted below, such as
        // store.takens.size() == 1, from seeing entries left in the shared store.
        store.prescriptions.clear();
        store.takens.clear();
        uid = String.valueOf(store.addUser(new Store.User()).id);
        // Logs in as the new user with role "1". One test later re-logs as another role.
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(uid, "anna", "1", "device");
        db = new AlarmDBHelper(RuntimeEnvironment.getApplication());
        // execute().get() blocks until the seeding task finishes, so its data is in place before
        // any alarm row is written.
        new StarterDb(RuntimeEnvironment.getApplication(), "us", () -> { }).execute().get();
        // Server-side prescription for drug package 14 with a single daily 08:00 time. Its ids
        // come from store.nextId() so they cannot clash with other store entries.
        Store.Rx rx = new Store.Rx();
        rx.id = store.nextId();
        rx.userId = Integer.valueOf(uid);
        rx.drugPackageId = 14;
        rx.daily = new Store.Schedule();
        Store.AlarmTime time = new Store.AlarmTime();
        time.id = alarmTimeId = store.nextId();
        time.time = "08:00:00";
        rx.daily.times.add(time);
        store.prescriptions.put(rx.id, rx);
        // Local copy of the same prescription: rx_id 1, linked to the server time through
        // remoteRxId.
        db.createRemoteRx(prescription(1, alarmTimeId, "Omeprazole"));
    }

    /**
     * Builds a local daily, enabled alarm at hour 8 for uid with dosage "1x tablets", 10
     * occurrences and no shift. Callers change what they need after it returns.
     */
    AlarmModel prescription(long rxId, int remoteId, String name) {
        AlarmModel am = new AlarmModel();
        am.rx_id = rxId;
        am.remoteRxId = remoteId;
        am.rName = name;
        am.alarmDosage = "1x tablets";
        am.alarmForUserId = uid;
        am.isDaily = true;
        am.isEnabled = true;
        am.OccurrenceNumber = 10;
        am.timeHour = 8;
        am.shift = 0;
        return am;
    }

    /**
     * A recorded dose of the setUp prescription. The tests pass action 1 for a taken dose and 0
     * for a missed one, and the dose date and action date are set to the same instant.
     */
    AlarmModel dose(int action, long date) {
        AlarmModel am = prescription(1, alarmTimeId, "Omeprazole");
        am.alarmAction = action;
        am.alarmDosageDate = am.alarmActionDate = date;
        return am;
    }

    static <F extends Fragment> F host(F fragment) {
        // setup() drives the activity to resumed, and commitNow adds the fragment synchronously,
        // so getView() is non-null once host returns.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /**
     * The history list fills asynchronously. This helper blocks through AppStart.waitFor until the
     * adapter reports at least one row, then returns the list for further checks.
     */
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
        // 86400000 ms is one day: a taken dose yesterday and a missed dose two days ago.
        db.insertAlarmOccurrence(dose(1, System.currentTimeMillis() - 86400000L));
        db.insertAlarmOccurrence(dose(0, System.currentTimeMillis() - 2 * 86400000L));
        // A taken dose that exists only on the server, for the same alarm time and stamped now.
        // The swipe below must fetch it.
        Store.Taken taken = new Store.Taken();
        taken.id = store.nextId();
        taken.alarmTimeId = alarmTimeId;
        taken.date = System.currentTimeMillis();
        taken.status = 1;
        store.takens.add(taken);

        AlarmTakensCategoryPerUserView view = host(AlarmTakensCategoryPerUserView.newInstance(uid));
        ListView list = history(view);
        UserDrugListTakensModel row = (UserDrugListTakensModel) list.getAdapter().getItem(0);
        assertEquals("Omeprazole", row.getName());
        // Both local doses are grouped under the single Omeprazole row.
        assertEquals(2, row.dm.size());
        assertTrue(row.alert);

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) view.getView().findViewById(R.id.swipe_container);
        // SwipeRefreshLayout has no public getter for its refresh listener. The private mListener
        // field is read by reflection and called directly, the same callback a pull gesture ends
        // in.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Waits until the server taken is stored locally under its own id.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return db.alarmTakenExists(taken.id);
            }
        });
        final ListView reloaded = history(view);
        // The row then holds 2 local doses + 1 pulled taken = 3.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((UserDrugListTakensModel) reloaded.getAdapter().getItem(0)).dm.size() == 3;
            }
        });
    }

    @Test
    public void eachUserTabShowsThatUsersHistory() throws Exception {
        // Re-logs as user "5" with role "2". The tab strip then lists both local users added
        // below, with uid first and user 8 second.
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("5", "carer", "2", "device");
        for (String id : new String[]{uid, "8"}) {
            LocalUserModel user = new LocalUserModel();
            user.UserId = id;
            user.Name = "User" + id;
            user.RoleId = "1";
            db.createUserLocal(user);
        }
        // A second prescription, Metformin, with its own remote id and owned by user 8, so only
        // that user's tab should show it.
        AlarmModel other = prescription(2, store.nextId(), "Metformin");
        other.alarmForUserId = "8";
        db.createRemoteRx(other);

        DosagesFragmentForUser tabs = host(new DosagesFragmentForUser());
        final ViewPager pager = (ViewPager) tabs.getView().findViewById(R.id.pager);
        LinearLayout strip = (LinearLayout) ((ViewGroup) tabs.getView().findViewById(R.id.tabHost)).getChildAt(0);
        // The tab label carries a trailing space after the user's name.
        assertEquals("User8 ", ((TextView) strip.getChildAt(1)).getText().toString());
        strip.getChildAt(1).performClick();
        // Runs the page change that the tab click posts to the main looper before reading the
        // current item.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) pager.getAdapter();
        // instantiateItem hands back the page fragment already created for position 1, here user
        // 8's history.
        AlarmTakensCategoryPerUserView page = (AlarmTakensCategoryPerUserView) pages.instantiateItem(pager, 1);
        assertEquals("Metformin", ((UserDrugListTakensModel) history(page).getAdapter().getItem(0)).getName());
    }

    @Test
    public void fabMenuRecordsTakenDose() throws Exception {
        db.insertAlarmOccurrence(dose(1, System.currentTimeMillis() - 86400000L));
        AlarmTakensCategoryPerUserView view = host(AlarmTakensCategoryPerUserView.newInstance(uid));
        final ListView list = history(view);
        FloatingActionMenu fam = (FloatingActionMenu) view.getView().findViewById(R.id.fam_takens);
        // The menu holds one button per prescription, labelled ending in the drug name. Clicking
        // the Omeprazole one opens the record dialog read below.
        for (int i = 0; i < fam.getChildCount(); i++) {
            View child = fam.getChildAt(i);
            if (child instanceof FloatingActionButton && String.valueOf(((FloatingActionButton) child).getLabelText()).endsWith("Omeprazole")) {
                child.performClick();
            }
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.input_alarm_taken_btn_ok).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Confirming must reach the server as exactly one taken, with status 1, for the
                // setUp alarm time.
                return store.takens.size() == 1 && store.takens.get(0).alarmTimeId == alarmTimeId && store.takens.get(0).status == 1;
            }
        });
        // Locally the prescription now has 2 takens: yesterday's seeded dose plus the one just
        // recorded.
        assertEquals(2, db.getAlarmsTakensForRemoteRxId("1").size());
        // the row shown reads the reloaded model's count
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                UserDrugListTakensModel row = (UserDrugListTakensModel) list.getAdapter().getItem(0);
                TextView shown = (TextView) list.getChildAt(0).findViewById(R.id.final_category_descDosage);
                return row.dm.size() == 2 && shown.getText().toString().equals(row.drugCount);
            }
        });
    }

    /**
     * Taps add-dosage, types the drug name and calls the autocomplete's item listener directly
     * with position 0, as if the first suggestion were chosen. Returns the on-demand dialog so
     * callers can confirm it.
     */
    Dialog pickOnDemandDrug(AlarmTakensCategoryPerUserView view, String name) throws Exception {
        view.getView().findViewById(R.id.action_add_dosage).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        MaterialAutoCompleteTextView drug = (MaterialAutoCompleteTextView) dialog.findViewById(R.id.rd_spn_mode);
        drug.setText(name);
        drug.getOnItemClickListener().onItemClick(null, null, 0, 0);
        return dialog;
    }

    @Test
    public void onDemandDoseOfClashingDrugWarnsAndIsSaved() throws Exception {
        AlarmTakensCategoryPerUserView view = host(AlarmTakensCategoryPerUserView.newInstance(uid));
        history(view);
        Dialog dialog = pickOnDemandDrug(view, "Diazepam");
        // Picking the drug prefills a dosage starting with "1 x ".
        assertTrue(((TextView) dialog.findViewById(R.id.input_alarm_taken_dosage)).getText().toString().startsWith("1 x "));
        // Diazepam clashes with the user's Omeprazole. A SweetAlertDialog warning pops over the
        // on-demand dialog, and its text ends with the clashing prescription's name.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof SweetAlertDialog;
            }
        });
        TextView warning = (TextView) ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.content_text);
        assertTrue(warning.getText().toString().endsWith("Omeprazole"));

        // Confirming despite the warning still saves: the server gains a second prescription and
        // one taken.
        dialog.findViewById(R.id.input_alarm_taken_btn_ok).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return store.prescriptions.size() == 2 && store.takens.size() == 1;
            }
        });
    }

    @Test
    public void onDemandDoseOfflineIsKeptLocally() throws Exception {
        AlarmTakensCategoryPerUserView view = host(AlarmTakensCategoryPerUserView.newInstance(uid));
        final ListView list = history(view);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the app sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        Dialog dialog = pickOnDemandDrug(view, "Diazepam");
        dialog.findViewById(R.id.input_alarm_taken_btn_ok).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The on-demand drug still shows locally as a second row.
                return list.getAdapter().getCount() == 2;
            }
        });
        // The server keeps only setUp's prescription and no takens.
        assertEquals(1, store.prescriptions.size());
        assertTrue(store.takens.isEmpty());
    }

    @Test
    public void drawerOpensHistoryAgainAfterCalendar() throws Exception {
        // A local user with role "1" for the logged-in id, for the drawer's history screen to work
        // with.
        LocalUserModel user = new LocalUserModel();
        user.UserId = uid;
        user.RoleId = "1";
        db.createUserLocal(user);
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        // Each fragment switch is followed by idling the main looper so its transaction and posted
        // loads run before the next switch.
        drawer.loadFragment(DrawerActivity.HISTORY);
        shadowOf(Looper.getMainLooper()).idle();
        drawer.loadFragment(DrawerActivity.CALENDAR);
        shadowOf(Looper.getMainLooper()).idle();
        drawer.loadFragment(DrawerActivity.HISTORY);
        shadowOf(Looper.getMainLooper()).idle();
        final ViewPager pager = (ViewPager) drawer.findViewById(R.id.pager);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // After history, calendar and history again, the pager must hold exactly one page
                // whose list shows the single Omeprazole row.
                return pager.getChildCount() == 1 && ((ListView) pager.getChildAt(0).findViewById(R.id.alarm_takens_listview)).getAdapter().getCount() == 1;
            }
        });
    }

    @Test
    public void aDoseRowShowsItsOwnRecordAndAYearOldDoseItsDate() {
        // A dose missed now and a dose taken one year ago, with different dosages.
        DosageModel missedToday = new DosageModel();
        missedToday.alarm_action = 0;
        missedToday.alarm_action_time = System.currentTimeMillis();
        missedToday.alarmDosageDate = missedToday.alarm_action_time;
        missedToday.alarmDosage = "1x tablets";
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        DosageModel takenLastYear = new DosageModel();
        takenLastYear.alarm_action = 1;
        takenLastYear.alarm_action_time = lastYear.getTimeInMillis();
        takenLastYear.alarmDosageDate = takenLastYear.alarm_action_time;
        takenLastYear.alarmDosage = "2x tablets";
        // The adapter is built directly with no third argument, so no fragment is involved.
        AlarmTakensAdapterNew adapter = new AlarmTakensAdapterNew(RuntimeEnvironment.getApplication(), Arrays.asList(missedToday, takenLastYear), null);
        ListView parent = new ListView(RuntimeEnvironment.getApplication());

        View row = adapter.getView(0, null, parent);
        assertEquals("Today", ((TextView) row.findViewById(R.id.alarm_taken_day)).getText().toString());
        String lastYearsLabel = ((TextView) adapter.getView(1, null, parent).findViewById(R.id.alarm_taken_day)).getText().toString();
        // A dose outside today is labelled by date, starting with its day of month and a space.
        // The label is also the assertion message so a failure shows it.
        assertTrue(lastYearsLabel, lastYearsLabel.startsWith(lastYear.get(Calendar.DAY_OF_MONTH) + " "));
        // Passing row 0's view as convertView for position 1 checks that the adapter rewrites
        // label and dosage and sets no background, so nothing shown for the missed dose carries
        // over.
        View reused = adapter.getView(1, row, parent);
        assertEquals(lastYearsLabel, ((TextView) reused.findViewById(R.id.alarm_taken_day)).getText().toString());
        assertEquals("2x tablets", ((TextView) reused.findViewById(R.id.alarm_taken_dosage)).getText().toString());
        assertNull(reused.getBackground());
    }
}
