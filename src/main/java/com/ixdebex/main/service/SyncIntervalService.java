/*
 * Runs a repeating background sync for a logged-in user. onStartCommand builds the session and
 * database helpers and then starts a Timer. The timer's Synkro task posts each tick to mHandler,
 * so the sync work runs on the thread that created the service, not on the timer thread. Each tick
 * reschedules local alarms. When online it also uploads unsynced prescriptions, starts fetch tasks
 * for linked users, caregivers, messages and each local user's data, and resends unsynced dose
 * actions. onStartCommand sets sm and dbHelper, which every tick reads, before it starts the
 * timer.
 */
package com.ixdebex.main.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.ixdebex.main.alarmmanager.AlarmManagerHelper;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.database.DrugDatabase;
import com.ixdebex.main.http.AddOnDemandToUser;
import com.ixdebex.main.http.AddRxToUser;
import com.ixdebex.main.http.Appointment.AppointmentManager;
import com.ixdebex.main.http.CheckUserAlarms;
import com.ixdebex.main.http.DosageActionOnTime;
import com.ixdebex.main.http.GetActiveCaregiversForUser;
import com.ixdebex.main.http.GetActiveUsersForSelectedUser;
import com.ixdebex.main.http.GetActiveUsersForUser;
import com.ixdebex.main.http.GetAllMessages;
import com.ixdebex.main.http.GetUserImage;
import com.ixdebex.main.http.ReceiveUserDetails;
import com.ixdebex.main.models.AlarmModel;
import com.ixdebex.main.models.AppointmentModel;
import com.ixdebex.main.models.DosageModel;
import com.ixdebex.main.models.LocalUserModel;
import com.ixdebex.main.models.PushModel;
import com.ixdebex.main.models.UserModel;
import com.ixdebex.main.session.SessionManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SyncIntervalService extends Service {

    /**
     * Null after stopTimer; syncStart replaces it with a new Timer.
     */
    public Timer mTimer = null; //deklaracja timera
    SessionManager sm;
    AlarmDBHelper dbHelper;
    DrugDatabase db;
    /**
     * Bound to the Looper of the thread that constructs the service; every tick's work runs there.
     */
    private Handler mHandler = new Handler();

    /**
     * The context argument is ignored; both constructors leave all setup to onStartCommand.
     */
    public SyncIntervalService(Context applicationContext) {
    }

    public SyncIntervalService() {
    }

    public void onCreate() {
        super.onCreate();

    }

    public void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;

        }
    }


    /**
     * Cancelling the previous timer first means repeated start commands do not leave two schedules
     * running; cancel also ends the old Timer's thread.
     */
    public void syncStart() {
        if (mTimer != null) {
            mTimer.cancel();

        }
        //pobieramy instancje timerów
        mTimer = new Timer();

        // first run after 1 s, then every 3 hours
        mTimer.scheduleAtFixedRate(new Synkro(), 1000, 10800000L);
    }

    /**
     * Does no work itself; it only posts the sync body to mHandler.
     */
    class Synkro extends TimerTask {
        public void run() {
            mHandler.post(new Runnable() {
                public void run() {

                    if (sm.isLoggedIn()) {

                        // Alarms are cancelled and registered again on every tick, even when
                        // offline.
                        AlarmManagerHelper.cancelAlarms(getApplicationContext());
                        AlarmManagerHelper.setAlarms(getApplicationContext());

                        if (isOnline()) {

                            Calendar calendar = Calendar.getInstance();
                            try {

                                // Each id is a prescription whose alarms are not yet uploaded. Its
                                // alarm rows are sent as one UserModel built from the first row.
                                List<Long> results = dbHelper.getAlarmsWithoutSync();
                                if (results != null) {
                                    for (int i = 0; i < results.size(); i++) {


                                        Boolean onDemand = false;


                                        long rx = results.get(i);

                                        // Add alarms to user on synchronize

                                        UserModel um = new UserModel();
                                        um.AlarmTimes = dbHelper.getAlarmsRx(rx);
                                        um.IsActive = true;
                                        um.Name = um.AlarmTimes.get(0).getName();
                                        um.Description = um.AlarmTimes.get(0).getDescription();


                                        // The ids are stored as strings and parsed here. A
                                        // non-numeric value throws, and the catch below ends the
                                        // rest of this tick.
                                        um.UserDrugId = Integer.valueOf(um.AlarmTimes.get(0).getUserDrugId());

                                        um.ForUserId = Integer.valueOf(um.AlarmTimes.get(0).alarmForUserId);
                                        um.AddingUserId = Integer.valueOf(sm.getUserId());

                                        um.IsDaily = um.AlarmTimes.get(0).isDaily;
                                        um.IsWeekly = um.AlarmTimes.get(0).repeatWeekly;
                                        // AddRxToUser sends a weekly prescription for the days its rows hold
                                        um.repeatingDays = new boolean[7];
                                        // The days are the union over all rows. If one row repeats
                                        // on days 0 and 2 and another on days 2 and 4,
                                        // repeatingDays holds 0, 2 and 4.
                                        for (AlarmModel time : um.AlarmTimes) {
                                            for (int day = 0; day < 7; day++) {
                                                um.repeatingDays[day] |= time.getRepeatingDay(day);
                                            }
                                        }

                                        if (um.AlarmTimes != null && um.AlarmTimes.size() != 0) {
                                            // A first row that is a shift with shift -1 marks an
                                            // on-demand prescription. It is sent through
                                            // AddOnDemandToUser with that row only and its rName
                                            // set to the prescription name.
                                            if (um.AlarmTimes.get(0).isShift && um.AlarmTimes.get(0).shift == -1) {
                                                um.AlarmTimes.get(0).rName = um.Name;
                                                onDemand = true;

                                            }
                                        }


                                        if (!onDemand) {

                                            // The default serial executor runs AddRxToUser tasks, so
                                            // regular prescriptions upload one after another.
                                            new AddRxToUser(getApplicationContext(), um).execute();

                                        } else {
                                            new AddOnDemandToUser(getApplicationContext(), um.AlarmTimes.get(0), null).execute();
                                        }
                                    }
                                }


                                // Fetch tasks start without waiting for the uploads above.
                                GetActiveUsersForUser g = new GetActiveUsersForUser(getApplicationContext(), false);
                                g.execute();
                                GetActiveCaregiversForUser h = new GetActiveCaregiversForUser(getApplicationContext());
                                h.execute();


                                ArrayList<PushModel> non_sync_messages = dbHelper.getPushMessagesWithoutSync();
                                 if (non_sync_messages != null) {
                                     if (non_sync_messages.size() != 0) {
                                         for (PushModel msg : non_sync_messages) {

                                         }
                                     }
                                 }


                                GetAllMessages gm = new GetAllMessages(getApplicationContext(), sm.getUserId());
                                gm.execute();

                                ArrayList<LocalUserModel> localUserModels = dbHelper.getAllLocalUserList();

                                if (localUserModels.size() != 0) {
                                    for (LocalUserModel lum : localUserModels) {

                                        // The logged-in user gets alarms, image, details and
                                        // related users fetched, plus an AppointmentManager call
                                        // in mode 3 with UserInvited set to their id.
                                        if (lum.getUserId().equalsIgnoreCase(sm.getUserId())) {

                                            CheckUserAlarms a = new CheckUserAlarms(getApplicationContext(), lum.getUserId());
                                            a.execute();

                                            GetUserImage u = new GetUserImage(getApplicationContext(), lum.getUserId());
                                            u.execute();

                                            ReceiveUserDetails r = new ReceiveUserDetails(getApplicationContext(), lum.getUserId());
                                            r.execute();

                                            GetActiveUsersForSelectedUser gug = new GetActiveUsersForSelectedUser(getApplicationContext(), lum.getUserId());
                                            gug.execute();


                                            AppointmentModel newmodel = new AppointmentModel();
                                            newmodel.UserInvited = Integer.valueOf(sm.getUserId());


                                            AppointmentManager aa = new AppointmentManager(getApplicationContext(), newmodel, 3);
                                            aa.execute();

                                        } else {

                                            // Other local users skip the alarm check when their
                                            // role id is -1, but still refresh image, details and
                                            // related users.
                                            if (!lum.getRoleId().equalsIgnoreCase("-1")) {
                                                CheckUserAlarms b = new CheckUserAlarms(getApplicationContext(), lum.getUserId());
                                                b.execute();
                                            }

                                            GetUserImage x = new GetUserImage(getApplicationContext(), lum.getUserId());
                                            x.execute();

                                            ReceiveUserDetails z = new ReceiveUserDetails(getApplicationContext(), lum.getUserId());
                                            z.execute();
                                            GetActiveUsersForSelectedUser f = new GetActiveUsersForSelectedUser(getApplicationContext(), lum.getUserId());
                                            f.execute();

                                        }
                                    }
                                }

                                ArrayList<DosageModel> taken_with_no_sync = new ArrayList<>();
                                taken_with_no_sync = dbHelper.getAlarmTakensWithoutSync();
                                for (DosageModel dm : taken_with_no_sync) {

                                    // Unsynced dose actions are resent only while the alarm for
                                    // their remoteRxId still exists locally.
                                    if (dbHelper.alarmExists(dm.remoteRxId)) {
                                        DosageActionOnTime dosage = new DosageActionOnTime(getApplicationContext(), dm);
                                        dosage.execute();
                                    }
                                }


                                // The catch below swallows any exception, so a failing step skips
                                // the rest of this tick while the timer keeps firing.
                                return;

                            } catch (Exception e) {
                            }
                        }

                    }

                }

            });
        }
    }

    public void stopSynchro() {
        mTimer.cancel();

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * stopSelf asks the system to stop the service, and calling onDestroy directly also cancels
     * the timer at once.
     */
    public void stopService() {

        //Stop Service
        stopSelf();
        onDestroy();

    }

    /**
     * Each start rebuilds the helpers, and the timer starts only for a logged-in session.
     * START_STICKY has the system restart the service after it is killed, and the restart repeats
     * this check.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startid) {

        dbHelper = new AlarmDBHelper(getApplicationContext());
        sm = new SessionManager(getApplicationContext());
        db = new DrugDatabase(getApplicationContext(), sm.databaseSelector());


        if (sm.isLoggedIn()) {
            sm.getUserLocale();
            syncStart();

        }
        return START_STICKY;
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * The catch absorbs the NullPointerException thrown when no timer was ever started, for
     * example when the session was not logged in.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // przerywamy timer
            mTimer.cancel();
            Log.d(getClass().getSimpleName(), "Stop Timer synchronizacji");
        } catch (Exception e) {

        }

    }
}
