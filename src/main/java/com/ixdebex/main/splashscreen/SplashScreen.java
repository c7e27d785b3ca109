/*
 * Shows an animated splash, then prepares the databases and routes the user. onCreate sets up
 * Crashlytics, the session and the alarm database helper, and after one second starts StarterDb
 * with this activity as its listener. onTaskFinished then creates the storage folder and adds any
 * missing alarm tables and columns. It opens DrawerActivity for a logged-in user or TutorialIntro
 * otherwise, and finishes the splash.
 */
package com.ixdebex.main.splashscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.ixdebex.main.R;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.database.StarterDb;
import com.ixdebex.main.drawer.DrawerActivity;
import com.ixdebex.main.session.SessionManager;
import com.ixdebex.main.tutorial.TutorialIntro;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Splashscreen activity. Set up user/alarm database(s)
 *
 */
@SuppressLint("SdCardPath")
public class SplashScreen extends Activity implements StarterDb.StarterTaskFinishedListener {

    SessionManager sessionManager;
    AlarmDBHelper dbHelper;
    ImageView imageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // enable Crashlytics logging
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.splash);

        // get sessionmanager to check if user is logged in
        sessionManager = new SessionManager(getApplicationContext());
        // get database connection
        dbHelper = new AlarmDBHelper(getApplicationContext());
        // get layout information
        imageView = (ImageView) findViewById(R.id.splashImage);
        Animation zoomin = AnimationUtils.loadAnimation(this,
                R.anim.anim_scale_in);
        imageView.startAnimation(zoomin);
        Animation pulse = AnimationUtils.loadAnimation(this,
                R.anim.pulse);
        // startAnimation replaces the view's current animation, so the pulse supersedes the
        // zoom-in started just above.
        imageView.startAnimation(pulse);

        // create timer to init start-task
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
                                           @Override
                                           public void run() {
                                               // Cancelling inside the task ends the Timer's
                                               // background thread after this single run.
                                               timer.cancel();
                                               // Posted to the UI thread so StarterDb is created
                                               // and started there rather than on the Timer thread.
                                               runOnUiThread(new Runnable() {
                                                   @Override
                                                   public void run() {
                                                       new StarterDb(
                                                               getApplicationContext(), sessionManager.databaseSelectorWithoutLog(), SplashScreen.this).execute();

                                                   }
                                               });
                                           }
                                       },
                1000);
    }

    /**
     * Create the needed directory's if not exits
     */
    public void createDirectory() {
        //create path if not exists
        File poketFoldr = new File("/sdcard/ixdeBex/");
        if (!poketFoldr.exists()) {
            // mkdir creates only the final folder, so this relies on /sdcard/ already existing.
            poketFoldr.mkdir();
        }
    }

    @Override
    public void onTaskFinished() {
        // this is called, when the task is finished and we can start the next Activity
        createDirectory();

        Intent i;

        // Each start brings older databases up to date: a table or column is created only when its
        // existence check finds it missing, so repeated runs change nothing.
        if (!dbHelper.isTableExists("feelTable")) {
            dbHelper.createFeelTable();
        }
        if (!dbHelper.isTableExists("allergiesTable")) {
            dbHelper.createAllergieTable();
        }
        if (!dbHelper.columnExistsInTable("careUsers", "HealthPointAvailable")) {
            dbHelper.createNewColumnInTable("careUsers", "HealthPointAvailable", "BOOLEAN");
            if (dbHelper.columnExistsInTable("careUsers", "HealthPointAvailable")) ;
        }
        if (!dbHelper.columnExistsInTable("alarmTable", "preRemoteId")) {
            dbHelper.createNewColumnInTable("alarmTable", "preRemoteId", "INTEGER");
            if (dbHelper.columnExistsInTable("alarmTable", "preRemoteId")) ;
        }

        // A logged-in user gets allergy info set to true only when displayAllergy returns false,
        // then goes to DrawerActivity with CLEAR_TOP, so if an instance is already in the task the
        // activities above it are closed.
        if (sessionManager.isLoggedIn()) {
            //reset notification settings for every freshstart user
            sessionManager.updateNotificationOnly();
            if(!sessionManager.displayAllergy()){
                sessionManager.createAllergyInfo(true);
                sessionManager.updateAllergyInfo(true);
            }

            i = new Intent(SplashScreen.this, DrawerActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        } else {
            // A user who is not logged in always gets allergy info set to true and starts with the
            // tutorial.
            sessionManager.createAllergyInfo(true);
            sessionManager.updateAllergyInfo(true);
            i = new Intent(SplashScreen.this, TutorialIntro.class);
        }

        startActivity(i);
        // close this activity
        finish();
    }

}
