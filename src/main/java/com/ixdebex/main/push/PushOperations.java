/*
 * The constructor dispatches one received push by its numeric type, so creating the object is what
 * does the work. The entity is parsed as a JSON object with string members Key and Value, and
 * Value carries the remote id or user id that each case needs. Most cases only start background
 * tasks on a shared cached thread pool. Some cases first change the local alarm database, cancel a
 * notification and reschedule alarms. Unknown types do nothing, and a malformed entity is logged
 * and the push is dropped.
 */
package com.ixdebex.main.push;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.ixdebex.main.alarmmanager.AlarmManagerHelper;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.http.Appointment.AppointmentManager;
import com.ixdebex.main.http.CheckUserAlarmTakens;
import com.ixdebex.main.http.CheckUserAlarms;
import com.ixdebex.main.http.GetActiveUsersForUser;
import com.ixdebex.main.http.GetSpecificAlarmTime;
import com.ixdebex.main.http.GetSpecificUserAlarm;
import com.ixdebex.main.http.GetUserImage;
import com.ixdebex.main.http.ReceiveUserDetails;
import com.ixdebex.main.models.AlarmModel;
import com.ixdebex.main.models.AppointmentModel;
import com.ixdebex.main.models.PushModel;
import com.ixdebex.main.session.SessionManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public  class PushOperations  {

    private SessionManager sm;



    private AlarmDBHelper dbh;



    private Context context;

    /**
     * The pool is static, so every PushOperations instance shares it. A cached pool makes threads
     * on demand and reuses idle ones, so a burst of pushes is not queued behind one worker.
     */
    private static final ExecutorService PUSH_EXECUTOR = Executors.newCachedThreadPool();

    public PushOperations (Context c, PushModel pm) {
        context=c;
        sm= new SessionManager(context);
        dbh = new AlarmDBHelper(context);
        String Value="";

        JSONObject JsonPair;
        try {
            // getENTITY must hold JSON text with string members Key and Value. getString throws
            // JSONException if either is missing, and that skips the whole switch.
            JsonPair = new JSONObject(pm.getENTITY().toString());
            Value = JsonPair.getString("Value");
            String Key = JsonPair.getString("Key");
            Log.d("Push",pm.getTYPE()+" -> "+JsonPair.toString());
            Integer chooser = pm.getTYPE();
            switch (chooser) {
                case 102:
                    ReceiveUserDetails ru = new ReceiveUserDetails(c, Value.toString());
                    // Every task goes to a shared cached thread pool, so tasks started for one
                    // push run in parallel with no order between them.
                    ru.executeOnExecutor(PUSH_EXECUTOR);
                    break;
                case 106:
                    // Types 106 and 109 start the same two tasks in opposite order. Because both
                    // run on the pool, that order gives no guarantee about which finishes first.
                    Log.d("106", Value.toString());
                    GetUserImage gi = new GetUserImage(context, pm.getSENDER_USER_ID());
                    gi.executeOnExecutor(PUSH_EXECUTOR);
                    GetActiveUsersForUser au = new GetActiveUsersForUser(context, false);
                    au.executeOnExecutor(PUSH_EXECUTOR);
                    break;
                case 109:
                    Log.d("109", Value.toString());
                    GetActiveUsersForUser au1 = new GetActiveUsersForUser(context, false);
                    au1.executeOnExecutor(PUSH_EXECUTOR);
                    GetUserImage gi1 = new GetUserImage(context, pm.getSENDER_USER_ID());
                    gi1.executeOnExecutor(PUSH_EXECUTOR);
                    break;

                case 202:
                    Log.d("AKtywowanie","AKtywowanie");
                    break;

                //ALARMS

                case 301:
                    // Alarms are refreshed both for the sending user and for the signed-in user,
                    // as two independent tasks; type 304 does the same.
                    CheckUserAlarms ua2 = new CheckUserAlarms(context, pm.getSENDER_USER_ID());
                    ua2.executeOnExecutor(PUSH_EXECUTOR);

                    CheckUserAlarms ua3 = new CheckUserAlarms(context, sm.getUserId());
                    ua3.executeOnExecutor(PUSH_EXECUTOR);
                    break;

                case 302:

                    // Value is the remote alarm id. A known alarm is handled locally, and an
                    // unknown one is fetched from the server through GetSpecificAlarmTime instead.
                    // For example, Value "42" with alarm 42 stored checks its takens for the
                    // sender, removes its pending card and cancels notification 42.
                    if (dbh.alarmExists(Integer.valueOf(Value))) {
                        AlarmModel am = dbh.getAlarmByRemoteId(Long.valueOf(Value));
                        if (am != null) {
                            CheckUserAlarmTakens cat = new CheckUserAlarmTakens(context,
                                    Integer.valueOf(Value),
                                    String.valueOf(pm.getSENDER_USER_ID()));
                            cat.executeOnExecutor(PUSH_EXECUTOR);
                            dbh.removePendingCardIfExist(Long.valueOf(Value));
                            // All alarms are cancelled here and setAlarms runs last, so the
                            // schedule is rebuilt only after the pending card has been removed.
                            AlarmManagerHelper.cancelAlarms(context);
                            String ns = Context.NOTIFICATION_SERVICE;
                            NotificationManager nMgr = (NotificationManager) context.getSystemService(ns);
                            // The notification id cancelled is the remote alarm id itself.
                            nMgr.cancel(Integer.valueOf(Value));
                            AlarmManagerHelper.setAlarms(context);
                        }
                    }
                    else{
                        GetSpecificAlarmTime sat = new GetSpecificAlarmTime(c,  Integer.valueOf(Value));
                        sat.executeOnExecutor(PUSH_EXECUTOR);
                    }
                    break;

                case 303: //Alarm time to add
                    GetSpecificAlarmTime sat1 = new GetSpecificAlarmTime(c,  Integer.valueOf(Value));
                    sat1.executeOnExecutor(PUSH_EXECUTOR);

                    break;
                case 304:
                    CheckUserAlarms ua4 = new CheckUserAlarms(context, pm.getSENDER_USER_ID());
                    ua4.executeOnExecutor(PUSH_EXECUTOR);

                    CheckUserAlarms ua5= new CheckUserAlarms(context, sm.getUserId());
                    ua5.executeOnExecutor(PUSH_EXECUTOR);
                    break;

                case 309:
                    GetSpecificUserAlarm sua = new GetSpecificUserAlarm(context, Value);
                    sua.executeOnExecutor(PUSH_EXECUTOR);
                    break;
                //APPOINTMENTS


                case 501:
                    if (Value!=null) {
                        AppointmentModel apm = new AppointmentModel();
                        // The model carries only the remote id. The third AppointmentManager
                        // argument differs by case: 2 here, 6 for 502 and 1 for 503.
                        apm.RemoteId = Integer.valueOf(Value);
                        AppointmentManager aum = new AppointmentManager(context, apm, 2);
                        aum.executeOnExecutor(PUSH_EXECUTOR);
                    }
                    break;

                case 502:

                    if (Value!=null) {
                        AppointmentModel apm = new AppointmentModel();
                        apm.RemoteId = Integer.valueOf(Value);
                        AppointmentManager aum = new AppointmentManager(context, apm, 6);
                        aum.executeOnExecutor(PUSH_EXECUTOR);
                    }
                    break;

                case 503:


                    if (Value!=null) {
                        AppointmentModel apm = new AppointmentModel();

                        apm.RemoteId = Integer.valueOf(Value);
                        // The local row is deleted synchronously before the task is queued, so it
                        // is gone whatever the task later does.
                        dbh.deleteAppointmentRemoteId(apm.RemoteId);
                        AppointmentManager aum = new AppointmentManager(context, apm, 1);
                        aum.executeOnExecutor(PUSH_EXECUTOR);
                    }
                    break;

                case 801: // clear local events and fetch them again from the server
                    // dropTable finishes before either refresh task is queued, so the tasks start
                    // from an empty table.
                    dbh.dropTable();
                    CheckUserAlarms ua = new CheckUserAlarms(context, sm.getUserId());
                    ua.executeOnExecutor(PUSH_EXECUTOR);

                    GetActiveUsersForUser au2 = new GetActiveUsersForUser(context, false);
                    au2.executeOnExecutor(PUSH_EXECUTOR);
                    break;
                default:
                    break;
            }


        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("JSONException",e.toString());
        }


    }
}
