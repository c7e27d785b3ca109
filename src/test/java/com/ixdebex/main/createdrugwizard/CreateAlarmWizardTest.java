/*
 * These Robolectric tests walk CreateAlarmWizard from drug choice to saved prescription, against
 * the in-process Store and the local AlarmDBHelper database. Before each test a fresh user is
 * logged in and SplashScreen is started, which leads to the drawer. Each test opens the wizard
 * from that drawer, picks a drug from the autocomplete, and moves through the pages with next(),
 * pick(), click() and choose(). It then checks the server prescription, the local alarm rows, the
 * scheduled alarms or the dialog that was shown. The wizard field is replaced on each openWizard,
 * so every helper acts on the newest wizard.
 */
package com.ixdebex.main.createdrugwizard;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ixdebex.main.AppStart;
import com.ixdebex.main.R;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.drawer.DrawerActivity;
import com.ixdebex.main.mdesign.DbAutoCompleteTextView;
import com.ixdebex.main.models.AlarmModel;
import com.ixdebex.main.models.LocalUserModel;
import com.ixdebex.main.session.SessionManager;
import com.ixdebex.main.splashscreen.SplashScreen;
import com.ixdebex.server.Store;
import com.ixdebex.library.models.ActiveSubstancesModel;
import com.rey.material.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static com.ixdebex.main.AppStart.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateAlarmWizardTest {
    private Context context;
    private Store store;
    private Store.User user;
    private DrawerActivity drawer;
    private CreateAlarmWizard wizard;

    @Before
    public void logIn() throws Exception {
        context = RuntimeEnvironment.getApplication();
        store = AppStart.server().store;
        user = newUser("anna", 1);
        // The role goes into the session as the string "1"; caregiverAddsDrugForPatient later
        // overwrites this session with role "2".
        new SessionManager(context).createLoginSession(String.valueOf(user.id), user.login, "1", "device");
        // the app's start installs the drug database and opens the drawer
        drawer = (DrawerActivity) AppStart.launch(AppStart.nextStartedActivity(Robolectric.buildActivity(SplashScreen.class).setup().get(), 10000));
    }

    /** A user known to the server and to the local user table. */
    private Store.User newUser(String name, int role) {
        Store.User u = new Store.User();
        u.login = name + System.nanoTime();
        u.name = name;
        u.roleId = role;
        store.addUser(u);
        // The local row reuses the server id, so the local user table and the Store refer to the
        // same person.
        LocalUserModel local = new LocalUserModel();
        local.UserId = String.valueOf(u.id);
        local.Name = name;
        local.Surname = "Kowalska";
        local.RoleId = String.valueOf(role);
        new AlarmDBHelper(context).createUserLocal(local);
        return u;
    }

    private void openWizard() throws Exception {
        drawer.startAlarmWizard();
        wizard = (CreateAlarmWizard) AppStart.launch(AppStart.nextStartedActivity(drawer, 1000));
    }

    /** Opens the wizard from the drawer and picks the first suggestion for the typed text. */
    private void openAndPickDrug(String typed) throws Exception {
        openWizard();
        final DbAutoCompleteTextView name = (DbAutoCompleteTextView) wizard.findViewById(R.id.dbAutoComplete);
        name.setText(typed);
        // Suggestions arrive asynchronously, so this waits until the adapter holds at least one.
        waitFor(() -> name.getAdapter().getCount() > 0);
        // A throwaway ListView serves as the parent for getView and as the adapter view passed to
        // the listener, which is called directly as if row 0 had been tapped.
        ListView list = new ListView(wizard);
        list.setAdapter(name.getAdapter());
        View row = name.getAdapter().getView(0, null, list);
        name.getOnItemClickListener().onItemClick(list, row, 0, 0);
        // setting the chosen name searches once more, a second later
        long searched = System.currentTimeMillis() + 1500;
        // The wait runs on the wall clock, half a second past the one-second delayed search, so
        // the drug's details are in place before the test goes on.
        waitFor(() -> System.currentTimeMillis() > searched);
    }

    private void next() {
        wizard.findViewById(R.id.next_button).performClick();
        // Idling the main looper runs the page change posted by the click before the next helper
        // looks up views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pick(int id, int value) {
        NumberPicker picker = (NumberPicker) wizard.findViewById(id);
        int old = picker.getValue();
        // NumberPicker.setValue does not notify the change listener, so the listener is called by
        // hand with the old and the new value, as a user's scroll would do.
        picker.setValue(value);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    private Store.Rx savedOnServer() throws Exception {
        // This waits until the Store holds a prescription and no local alarm still awaits sync. It
        // then returns the one added by this test's user with the wizard's drug name, or null if
        // none matches.
        waitFor(() -> !store.prescriptions.isEmpty() && new AlarmDBHelper(context).getAlarmsWithoutSync().isEmpty());
        for (Store.Rx rx : store.prescriptions.values()) {
            if (rx.addingUserId == user.id && rx.name.equals(wizard.getDrugName())) {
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
        // The interval picker sets how many doses there are: 10 gives ten entries in the dosages
        // list, and 2 gives two.
        pick(R.id.chooser_interval, 10);
        assertEquals(10, wizard.getDosagesList().size());
        pick(R.id.chooser_interval, 2);
        assertEquals(2, wizard.getDosagesList().size());
        next();
        pick(R.id.np2, 0);
        pick(R.id.np1, 5);
        String beforeFood = context.getString(R.string.poket_text_before_food);
        ((TextView) wizard.findViewById(R.id.dates_desc)).setText(beforeFood);
        next();
        next();
        Store.Rx rx = savedOnServer();
        assertNotNull(rx);
        assertEquals(beforeFood, rx.description);
        // The description is expected both on the server prescription and in the wizard model's
        // "Dates" page data under "Desc".
        assertEquals(beforeFood, wizard.onGetModel().findByKey("Dates").getData().getString("Desc"));
        assertEquals(2, rx.daily.times.size());
        assertEquals(user.id, rx.userId);
        List<AlarmModel> local = new AlarmDBHelper(context).getAlarms();
        assertEquals(2, local.size());
        // The first local alarm is expected to carry the server's prescription id and, as
        // remoteRxId, the id of the server's first daily alarm time.
        assertEquals(rx.id, local.get(0).rx_id);
        assertEquals(rx.daily.times.get(0).id, local.get(0).remoteRxId.intValue());
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Saving is expected to have scheduled at least one alarm with the AlarmManager.
        assertTrue(shadowOf(alarms).getScheduledAlarms().size() > 0);
    }

    private void click(int id) {
        wizard.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void choose(int spinnerId, int position) {
        ((Spinner) wizard.findViewById(spinnerId)).performItemClick(null, position, 0);
    }

    /**
     * The cast fails if the latest dialog is not a SweetAlertDialog.
     */
    private SweetAlertDialog shownDialog() {
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void drugWithTwoPackagesLetsTheUserPickOne() throws Exception {
        openAndPickDrug("Parac");
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.pf_form_package).getVisibility());
        choose(R.id.pf_form_package, 1);
        // In the test data Paracetamol has two packages, and choosing position 1 is expected to
        // give final drug id 2.
        assertEquals(2, wizard.getFinalDrugId().intValue());
    }

    @Test
    public void weeklyDrugOnChosenDays() throws Exception {
        openAndPickDrug("Omep");
        next();
        click(R.id.btn_more);
        click(R.id.item_monday);
        click(R.id.item_wednesday);
        next();
        next();
        next();
        Store.Rx rx = savedOnServer();
        // Monday and Wednesday are expected as dayOfWeek 1 and 3, each with one time, so two local
        // alarms in total.
        assertEquals(2, rx.weekly.size());
        assertEquals(1, rx.weekly.get(0).dayOfWeek);
        assertEquals(3, rx.weekly.get(1).dayOfWeek);
        assertEquals(1, rx.weekly.get(0).times.size());
        assertEquals(2, new AlarmDBHelper(context).getAlarms().size());
    }

    @Test
    public void drugEveryOtherDay() throws Exception {
        openAndPickDrug("Atorv");
        next();
        pick(R.id.chooser_interval, 2);
        click(R.id.btn_more);
        choose(R.id.shift_type, 1);
        next();
        next();
        next();
        Store.Rx rx = savedOnServer();
        // With an every-other-day shift there is no daily schedule; shift type 1 and the interval
        // 2 are expected in the prescription's date.
        assertNull(rx.daily);
        assertEquals(Integer.valueOf(1), rx.date.shiftType);
        assertEquals(Integer.valueOf(2), rx.date.shiftValue);
        // each dose keeps its own alarm time id from the server
        Set<Integer> ids = new HashSet<>();
        for (AlarmModel am : new AlarmDBHelper(context).getAlarms()) {
            ids.add(am.remoteRxId);
        }
        // Two distinct remote ids show that the two doses did not share one server alarm time.
        assertEquals(2, ids.size());
    }

    @Test
    public void caregiverAddsDrugForPatient() throws Exception {
        Store.User patient = newUser("jan", 1);
        // The same user becomes a caregiver through role "2", while jan exists both locally and on
        // the server.
        new SessionManager(context).createLoginSession(String.valueOf(user.id), user.login, "2", "device");
        openAndPickDrug("Metf");
        next();
        next();
        next();
        next();
        // savedOnServer matches on the adding user, so the prescription is found even though its
        // owner is expected to be the patient.
        Store.Rx rx = savedOnServer();
        assertEquals(patient.id, rx.userId);
        assertEquals(user.id, rx.addingUserId);
    }

    @Test
    public void offlineDrugIsKeptUnsynced() throws Exception {
        openAndPickDrug("Diaz");
        next();
        pick(R.id.chooser_interval, 3);
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the wizard is expected to save locally and show the offline
        // title.
        shadowOf(network).setActiveNetworkInfo(null);
        next();
        next();
        next();
        assertEquals(context.getString(R.string.poket_wizard_drug_offline_saved), shownDialog().getTitleText());
        assertEquals(3, new AlarmDBHelper(context).getAlarms().size());
        // Of the three local alarms, one is expected to be reported as not yet synced.
        assertEquals(1, new AlarmDBHelper(context).getAlarmsWithoutSync().size());
    }

    @Test
    public void wizardRefusesMissingDrugDosageAndDates() throws Exception {
        // The first of three refusals: moving on without choosing a drug is expected to show the
        // name error.
        openWizard();
        next();
        assertEquals(context.getString(R.string.medicine_name_incorrect), shownDialog().getTitleText());

        openAndPickDrug("Parac");
        next();
        // as the name field's "delete everything" leaves the doses
        wizard.getDosagesList().clear();
        next();
        next();
        next();
        assertEquals(context.getString(R.string.poket_wizard_dosage_list_empty), shownDialog().getContentText());

        openAndPickDrug("Parac");
        next();
        click(R.id.btn_more);
        choose(R.id.shift_type, 1);
        next();
        // The stop-date dialog gets its two pickers set to 1 and 0 and is confirmed; with the
        // every-other-day shift, that period is expected to give the occurrence error.
        click(R.id.stopDateLay);
        Dialog period = ShadowDialog.getLatestDialog();
        ((NumberPicker) period.findViewById(R.id.np1)).setValue(1);
        ((NumberPicker) period.findViewById(R.id.np2)).setValue(0);
        period.findViewById(R.id.btn_days_yes).performClick();
        next();
        assertEquals(context.getString(R.string.poket_wizard_occurence_error), shownDialog().getContentText());
        // None of the three refused attempts may leave a prescription for this user on the server.
        assertTrue(store.prescriptions.values().stream().noneMatch(rx -> rx.userId == user.id));
    }

    @Test
    public void allergyAndHarmfulInteractionWarn() throws Exception {
        SessionManager session = new SessionManager(context);
        // With allergy checking on and substance 1 recorded as this user's allergy, picking
        // Paracetamol is expected to show the allergy dialog.
        session.updateAllergyInfo(true);
        ActiveSubstancesModel allergy = new ActiveSubstancesModel();
        allergy.forUserid = String.valueOf(user.id);
        allergy.ActiveSubstanceId = 1;
        new AlarmDBHelper(context).addNewAllergySubstance(allergy);
        openAndPickDrug("Parac");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertEquals(context.getString(R.string.poket_allergy_detected), shownDialog().getTitleText());

        // An existing server prescription for package 13 is expected to make picking Ibuprofen
        // show a warning whose text names Warfarin.
        Store.Rx warfarin = new Store.Rx();
        warfarin.id = store.nextId();
        warfarin.userId = user.id;
        warfarin.drugPackageId = 13;
        store.prescriptions.put(warfarin.id, warfarin);
        openAndPickDrug("Ibupr");
        waitFor(() -> shownDialog().getContentText().contains("Warfarin"));
        assertEquals(context.getString(R.string.poket_text_warning), shownDialog().getTitleText());
    }
}
