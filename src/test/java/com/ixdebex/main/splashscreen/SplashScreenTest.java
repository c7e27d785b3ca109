/*
 * Starts the app from SplashScreen under Robolectric and checks where it sends the user: a fresh
 * install goes to the tutorial and then to login, while a stored session goes straight to the
 * drawer. Starting the splash also sets up local data, so the tests check that the local tables
 * exist and that the "us" drug database is installed and answers a search.
 */
package com.ixdebex.main.splashscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.ixdebex.main.AppStart;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.database.DrugDatabase;
import com.ixdebex.main.drawer.DrawerActivity;
import com.ixdebex.main.session.SessionManager;
import com.ixdebex.main.tutorial.TutorialIntro;
import com.ixdebex.main.usercontroller.LoginViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    private Intent startFromSplash() throws InterruptedException {
        // setup runs create, start and resume; nextStartedActivity then waits up to 10,000 ms for
        // the activity the splash opens.
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        return AppStart.nextStartedActivity(splash, 10000);
    }

    @Test
    public void newUserGoesThroughTutorialToLogin() throws Exception {
        Intent next = startFromSplash();
        assertEquals(TutorialIntro.class.getName(), next.getComponent().getClassName());

        Context context = RuntimeEnvironment.getApplication();
        AlarmDBHelper local = new AlarmDBHelper(context);
        // The splash has created these local tables and filled the drug database before it moves
        // on.
        assertTrue(local.isTableExists("feelTable"));
        assertTrue(local.isTableExists("allergiesTable"));
        assertFalse(new DrugDatabase(context, "us").getAllDrugArrayByName().isEmpty());

        TutorialIntro tutorial = (TutorialIntro) AppStart.launch(next);
        // Skipping leaves the tutorial for the login pages.
        tutorial.onSkipPressed();
        Intent login = AppStart.nextStartedActivity(tutorial, 1000);
        assertEquals(LoginViewPager.class.getName(), login.getComponent().getClassName());
        AppStart.launch(login);
    }

    @Test
    public void loggedInUserGoesToDrawer() throws Exception {
        // A stored session is enough to skip the tutorial.
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("7", "anna", "1", "device");
        assertEquals(DrawerActivity.class.getName(), startFromSplash().getComponent().getClassName());
    }

    @Test
    public void installedDrugDatabaseAnswersNameSearch() throws Exception {
        // Called only for the drug database it installs.
        startFromSplash();
        DrugDatabase drugs = new DrugDatabase(RuntimeEnvironment.getApplication(), "us");
        assertEquals("Ibuprofen", drugs.searchDrugArrayByName("ibu").get(0).Name);
    }
}
