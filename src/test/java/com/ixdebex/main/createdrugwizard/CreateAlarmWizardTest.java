package com.ixdebex.main.createdrugwizard;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.ixdebex.main.AppStart;
import com.ixdebex.main.R;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.mdesign.DbAutoCompleteTextView;
import com.ixdebex.main.models.AlarmModel;
import com.ixdebex.main.models.LocalUserModel;
import com.ixdebex.main.session.SessionManager;
import com.ixdebex.main.splashscreen.SplashScreen;
import com.ixdebex.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateAlarmWizardTest {
    private Context context;
    private Store store;
    private Store.User user;
    private CreateAlarmWizard wizard;

    @Before
    public void logIn() throws Exception {
        context = RuntimeEnvironment.getApplication();
        store = AppStart.server().store;
        user = newUser("anna", 1);
        new SessionManager(context).createLoginSession(String.valueOf(user.id), user.login, "1", "device");
        // the app's start installs the drug database
        AppStart.nextStartedActivity(Robolectric.buildActivity(SplashScreen.class).setup().get(), 10000);
    }

    /** A user known to the server and to the local user table. */
    private Store.User newUser(String name, int role) {
        Store.User u = new Store.User();
        u.login = name + System.nanoTime();
        u.name = name;
        u.roleId = role;
        store.addUser(u);
        LocalUserModel local = new LocalUserModel();
        local.UserId = String.valueOf(u.id);
        local.Name = name;
        local.Surname = "Kowalska";
        local.RoleId = String.valueOf(role);
        new AlarmDBHelper(context).createUserLocal(local);
        return u;
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /** Opens the wizard as its callers do and picks the first suggestion for the typed text. */
    private void openAndPickDrug(String typed) throws Exception {
        wizard = Robolectric.buildActivity(CreateAlarmWizard.class,
                new Intent(context, CreateAlarmWizard.class).putExtra("RXID", -1L)).setup().get();
        final DbAutoCompleteTextView name = (DbAutoCompleteTextView) wizard.findViewById(R.id.dbAutoComplete);
        name.setText(typed);
        waitFor(() -> name.getAdapter().getCount() > 0);
        ListView list = new ListView(wizard);
        list.setAdapter(name.getAdapter());
        View row = name.getAdapter().getView(0, null, list);
        name.getOnItemClickListener().onItemClick(list, row, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void next() {
        wizard.findViewById(R.id.next_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pick(int id, int value) {
        NumberPicker picker = (NumberPicker) wizard.findViewById(id);
        int old = picker.getValue();
        picker.setValue(value);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    private Store.Rx savedOnServer() throws Exception {
        waitFor(() -> !store.prescriptions.isEmpty() && new AlarmDBHelper(context).getAlarmsWithoutSync().isEmpty());
        for (Store.Rx rx : store.prescriptions.values()) {
            if (rx.name.equals(wizard.getDrugName())) {
                return rx;
            }
        }
        return null;
    }

    @Test
    public void dailyDrugIsSavedArmedAndUploaded() throws Exception {
        openAndPickDrug("Parac");
        assertEquals("Paracetamol", wizard.getDrugName());
        assertEquals("tablets", wizard.getDosageType());
        next();
        pick(R.id.chooser_interval, 2);
        assertEquals(2, wizard.getDosagesList().size());
        next();
        pick(R.id.np2, 0);
        pick(R.id.np1, 5);
        next();
        next();
        Store.Rx rx = savedOnServer();
        assertNotNull(rx);
        assertEquals(2, rx.daily.times.size());
        assertEquals(user.id, rx.userId);
        List<AlarmModel> local = new AlarmDBHelper(context).getAlarms();
        assertEquals(2, local.size());
        assertEquals(rx.id, local.get(0).rx_id);
        assertEquals(rx.daily.times.get(0).id, local.get(0).remoteRxId.intValue());
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        assertTrue(shadowOf(alarms).getScheduledAlarms().size() > 0);
    }
}
