/*
 * Drives the login activity's pages under Robolectric against the test server's store: sign-up,
 * log-in by login or mail, guest log-in, a cancelled Google sign-in and password reset. Helpers
 * find a page's view by fragment type, type into its fields and tap its submit bar, then read
 * field errors, dialogs or the next started activity. Users and server-side prescriptions are put
 * straight into the store before the page acts. A fixed ANDROID_ID makes the guest login
 * predictable, and loopers left behind by timer threads are quit after each test.
 */
package com.ixdebex.main.usercontroller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdebex.main.AppStart;
import com.ixdebex.main.R;
import com.ixdebex.main.communication.Urls;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.drawer.DrawerActivity;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;


import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginViewPagerTest {
    private Store store;
    private LoginViewPager pager;

    @Before
    public void openLoginPager() throws Exception {
        store = AppStart.server().store;
        // Fixed device id; the guest account's login is "guest" followed by it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1c7d2a9b304f68");
        pager = Robolectric.buildActivity(LoginViewPager.class).setup().get();
    }

    /** Sign-up and guest login prepare a looper on a timer thread and never loop it: quit it, or Robolectric's reset waits on it. */
    @After
    public void quitTimerLoopers() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // The main looper belongs to Robolectric and is left alone.
            if (looper != Looper.getMainLooper()) {
                looper.quit();
            }
        }
    }

    private View page(Class<? extends Fragment> type) {
        // First attached fragment of that type; its view is the page the test types into.
        for (Fragment f : pager.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static CharSequence error(View page, int id) {
        return ((EditText) page.findViewById(id)).getError();
    }

    private void assertOpensDrawer() throws Exception {
        // Waits up to 10 s for the drawer, which must clear the back stack in a new task, and the
        // login activity must finish.
        Intent next = AppStart.nextStartedActivity(pager, 10000);
        assertEquals(DrawerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
        assertTrue(pager.isFinishing());
    }

    private Store.User user(String login, String password, String email) {
        Store.User user = new Store.User();
        user.login = login;
        user.password = password;
        user.email = email;
        // The stored user comes back from addUser, so tests can read its id.
        return store.addUser(user);
    }

    /** Types each text into the field whose id precedes it, then taps the page's submit bar. */
    private View submit(Class<? extends Fragment> type, Object... idsAndTexts) {
        View page = page(type);
        // Arguments alternate field id and text, so they must come in pairs.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) page.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
        // layoutbottom is the page's submit bar.
        page.findViewById(R.id.layoutbottom).performClick();
        return page;
    }

    private View signUp(String name, String password, String confirmation) {
        return submit(Fragment_SignIn.class, R.id.sign_in_name, name, R.id.sign_in_mail, name + "@mail.example",
                R.id.sign_in_pass, password, R.id.sign_in_pass_second, confirmation);
    }

    @Test
    public void signUpAsCaregiverCreatesAccountAndOpensDrawer() throws Exception {
        pager.goToSignup();
        View page = page(Fragment_SignIn.class);
        com.rey.material.widget.Spinner role = (com.rey.material.widget.Spinner) page.findViewById(R.id.type_user_spinner);
        // Position 1 picks the caregiver role, which the store keeps as roleId 2 and the session
        // reports through isCareGiver.
        role.performItemClick(null, 1, 1);
        signUp("carol", "secret12", "secret12");
        assertOpensDrawer();
        Store.User created = store.userByLogin("carol");
        assertEquals(2, created.roleId);
        assertEquals("carol@mail.example", created.email);
        SessionManager session = new SessionManager(pager);
        assertEquals(String.valueOf(created.id), session.getUserId());
        assertTrue(session.isCareGiver());
    }

    @Test
    public void signUpErrorsShowTheirMessages() throws Exception {
        user("taken", "secret12", "taken@mail.example");
        final View page = signUp("taken", "secret12", "secret12");
        // The taken-login error comes back from the server, so the test waits; the later errors
        // are set at once and are read straight away.
        AppStart.waitFor(() -> error(page, R.id.sign_in_name) != null);
        assertEquals(pager.getString(R.string.poket_text_login_exist), error(page, R.id.sign_in_name).toString());

        // A three-letter login is rejected while the four-letter one passes, so the next errors
        // come from the password fields: five characters is too short, then the two entries
        // differ.
        signUp("abc", "secret12", "secret12");
        assertEquals(pager.getString(R.string.poket_text_enter_valid_login), error(page, R.id.sign_in_name).toString());
        signUp("abcd", "short", "short");
        assertEquals(pager.getString(R.string.poket_text_enter_valid_password), error(page, R.id.sign_in_pass).toString());
        signUp("abcd", "secret12", "secret13");
        assertEquals(pager.getString(R.string.poket_text_diffirent_password), error(page, R.id.sign_in_pass_second).toString());
    }

    @Test
    public void signUpWithoutServerLetsTheUserTryAgain() throws Exception {
        String api = System.getProperty(Urls.SERVER_PROPERTY);
        // Points the app at port 1 on the loopback address so the sign-up request fails; the
        // finally block restores the address for later tests.
        System.setProperty(Urls.SERVER_PROPERTY, "http://127.0.0.1:1/");
        try {
            final View page = signUp("nora", "secret12", "secret12");
            // After the failure the fields and the submit bar are enabled again.
            AppStart.waitFor(() -> page.findViewById(R.id.sign_in_name).isEnabled());
            assertTrue(page.findViewById(R.id.sign_in_pass_second).isEnabled());
            assertTrue(page.findViewById(R.id.layoutbottom).isEnabled());
        } finally {
            System.setProperty(Urls.SERVER_PROPERTY, api);
        }
    }

    private View logIn(String login, String password) {
        return submit(Fragment_LogIn.class, R.id.log_in_mail, login, R.id.log_in_pass, password);
    }

    /** A prescription of the user's on the server, daily (weekday -1) or on that weekday, with one dose taken. */
    private Store.Taken takenDose(Store.User user, int weekday) {
        Store.Rx rx = new Store.Rx();
        rx.id = store.nextId();
        rx.userId = user.id;
        Store.Schedule schedule = new Store.Schedule();
        schedule.id = store.nextId();
        schedule.dayOfWeek = weekday;
        // A weekday of -1 makes the daily schedule; any other value adds one weekly entry.
        if (weekday < 0) {
            rx.daily = schedule;
        } else {
            rx.weekly.add(schedule);
        }
        Store.AlarmTime time = new Store.AlarmTime();
        time.id = store.nextId();
        time.time = "08:00:00";
        schedule.times.add(time);
        store.prescriptions.put(rx.id, rx);
        Store.Taken taken = new Store.Taken();
        taken.id = store.nextId();
        taken.alarmTimeId = time.id;
        taken.date = 1000000L;
        // Status 1 at a fixed date, one taken dose for the login sync to bring down.
        taken.status = 1;
        store.takens.add(taken);
        return taken;
    }

    @Test
    public void logInWithLoginOrMailOpensDrawer() throws Exception {
        Store.User lena = user("lena", "secret12", "lena@mail.example");
        Store.Taken daily = takenDose(lena, -1), weekly = takenDose(lena, 2);
        // background work runs at once, so each takens fetch ends before the sync goes on
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        logIn("lena", "secret12");
        assertOpensDrawer();
        assertEquals(String.valueOf(lena.id), new SessionManager(pager).getUserId());
        AlarmDBHelper db = new AlarmDBHelper(pager);
        // The login sync must store both taken records, daily and weekly, locally.
        AppStart.waitFor(() -> db.alarmTakenExists(daily.id) && db.alarmTakenExists(weekly.id));

        Store.User mira = user("mira", "secret12", "mira@mail.example");
        // A fresh activity, because the first one finished on opening the drawer.
        pager = Robolectric.buildActivity(LoginViewPager.class).setup().get();
        // The same password works with the mail in the login field.
        logIn("mira@mail.example", "secret12");
        assertOpensDrawer();
        assertEquals(String.valueOf(mira.id), new SessionManager(pager).getUserId());
    }

    @Test
    public void logInErrors() throws Exception {
        final View page = logIn("nobody", "secret12");
        // The unknown-login error arrives from the server together with a dialog offering an
        // account.
        AppStart.waitFor(() -> error(page, R.id.log_in_mail) != null);
        assertEquals(pager.getString(R.string.fragment_login_no_user_in_db), error(page, R.id.log_in_mail).toString());
        TextView prompt = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text);
        assertEquals(pager.getString(R.string.no_account_title), prompt.getText().toString());

        user("olga", "secret12", "olga@mail.example");
        logIn("olga", "wrong12");
        AppStart.waitFor(() -> error(page, R.id.log_in_pass) != null);
        assertEquals(pager.getString(R.string.fragment_login_wrong_pass), error(page, R.id.log_in_pass).toString());
        // A wrong password opens no activity.
        assertEquals(null, shadowOf(pager).getNextStartedActivity());

        // too short: the error shows and the buttons stay usable for another try
        logIn("cal", "secret12");
        // "cal" and "Mar" are both three characters; these errors are set at once, with the
        // buttons still enabled.
        assertEquals(pager.getString(R.string.fragment_login_proper_name), error(page, R.id.log_in_mail).toString());
        assertTrue(buttonsEnabled(page));
        logIn("olga", "Mar");
        assertEquals(pager.getString(R.string.fragment_login_proper_password), error(page, R.id.log_in_pass).toString());
        assertTrue(buttonsEnabled(page));
    }

    @Test
    public void logInWhoseAccountLookupFindsNobodyOpensNoDrawer() throws Exception {
        user("ann@home", "secret12", "ann@mail.example");
        // A login with "@" in it; the test waits until the buttons are enabled again and expects
        // no activity.
        final View page = logIn("ann@home", "secret12");
        AppStart.waitFor(() -> buttonsEnabled(page));
        assertEquals(null, shadowOf(pager).getNextStartedActivity());
    }

    private static boolean buttonsEnabled(View page) {
        // True only while all three buttons are enabled.
        return page.findViewById(R.id.layoutbottom).isEnabled() && page.findViewById(R.id.withoutAccount).isEnabled()
                && page.findViewById(R.id.googleSignInButton).isEnabled();
    }

    @Test
    public void logInWithoutAccountRegistersGuest() throws Exception {
        page(Fragment_LogIn.class).findViewById(R.id.withoutAccount).performClick();
        assertOpensDrawer();
        Store.User guest = store.userByLogin("guest5e1c7d2a9b304f68");
        assertEquals(String.valueOf(guest.id), new SessionManager(pager).getUserId());
    }

    @Test
    public void googleSignInThatFailsUnlocksTheButtons() throws Exception {
        View page = page(Fragment_LogIn.class);
        page.findViewById(R.id.googleSignInButton).performClick();
        // Tapping Google disables all three buttons while the sign-in activity is pending.
        assertFalse(buttonsEnabled(page));
        // the sign-in stand-in answers, without an account
        shadowOf(pager).receiveResult(shadowOf(pager).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, new Intent());
        assertTrue(buttonsEnabled(page));
    }

    private Dialog reset(String mail) throws Exception {
        pager.goToReset();
        // Idling lets the pager switch to the reset page before its fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The reset page reuses the log_in_mail id for its mail field.
        submit(Fragment_ResetPassword.class, R.id.log_in_mail, mail);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog opens as a progress dialog; waiting until its type changes yields the success
        // or error result.
        AppStart.waitFor(() -> ((SweetAlertDialog) dialog).getAlerType() != SweetAlertDialog.PROGRESS_TYPE);
        return dialog;
    }

    @Test
    public void resetPasswordForKnownMailGoesBackToLogin() throws Exception {
        user("rita", "secret12", "rita@mail.example");
        Dialog dialog = reset("rita@mail.example");
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, ((SweetAlertDialog) dialog).getAlerType());
        // Confirming returns the pager to page 0.
        dialog.findViewById(R.id.confirm_button).performClick();
        // The ViewPager is the first child of the content view.
        ViewPager viewPager = (ViewPager) ((ViewGroup) pager.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(0, viewPager.getCurrentItem());
    }

    @Test
    public void resetPasswordForUnknownMailSaysSo() throws Exception {
        Dialog dialog = reset("nobody@mail.example");
        assertEquals(SweetAlertDialog.ERROR_TYPE, ((SweetAlertDialog) dialog).getAlerType());
        TextView content = (TextView) dialog.findViewById(R.id.content_text);
        assertEquals(pager.getString(R.string.poket_caregiver_problem_no_user_in_db), content.getText().toString());
    }
}
