/*
 * Posts a weekly drinking advice notification and manages the repeating alarm that triggers it.
 * setAlarm registers a broadcast to this receiver every seven days from the next Friday at 19:00,
 * and CancelAlarm removes it by building a matching PendingIntent. onReceive holds a partial wake
 * lock while it checks the notification_week_summary preference, which is off by default. It then
 * loads the user's distinct drugs and their overall interaction, and notifies only when the user
 * has alarms.
 */
package com.ixdebex.main.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.ixdebex.main.R;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.database.DrugDatabase;
import com.ixdebex.main.models.InteractionOverallModel;
import com.ixdebex.main.session.SessionManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * notification class for keeping user up to date of their drug of planned drugs
 *
 */
public class WeekSummaryAlarm extends BroadcastReceiver {

    AlarmDBHelper dbHelper;
    SessionManager sm;
    DrugDatabase db;

    @Override
    public void onReceive(Context context, Intent intent) {
        sm = new SessionManager(context);
        db = new DrugDatabase(context, sm.databaseSelector());
        dbHelper = new AlarmDBHelper(context);
        Boolean week_summary = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notification_week_summary", false);
        PowerManager pm = (PowerManager) context.getSystemService(context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        wl.acquire();

        if (week_summary) {

            ArrayList<InteractionOverallModel> interactionOverallModels = dbHelper.getDistinctUserDrugs(sm.getUserId());
            InteractionOverallModel interactionOverallModel = db.getInteractionOverall(interactionOverallModels);

            try {
                if (dbHelper.haveAlarms(sm.getUserId())) {
                    NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(
                            context);
                    // A drink value of 0 picks the allowed title with the green icon, and any
                    // other value picks the warning title with the red icon.
                    if (interactionOverallModel.getDrink() == 0) {
                        nBuilder.setContentTitle(context.getResources().getString(R.string.do_drink));//do drink today
                        nBuilder.setContentText(context.getString(R.string.poket_text_weekly_summary));
                        nBuilder.setSmallIcon(R.drawable.drink_ico_green);
                    } else {
                        nBuilder.setContentTitle(context.getResources().getString(R.string.do_not_drink));// do not drink alcohol today
                        nBuilder.setContentText(context.getString(R.string.poekt_text_weekend_summary_interaction));
                        nBuilder.setSmallIcon(R.drawable.drink_ico_red);
                    }
                    nBuilder.setAutoCancel(true);
                    NotificationManager notifyMgr = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    // The fixed id 70 makes each weekly notification replace the previous one if
                    // it is still shown.
                    notifyMgr.notify(70, nBuilder.build());
                }

            } catch (NullPointerException e) {
                throw new NullPointerException(e.toString());
            }

        }
        wl.release();
    }

    public void setAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, WeekSummaryAlarm.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
        cal.setTimeInMillis(System.currentTimeMillis());
        // Moves the calendar to Friday 19:00 of its current week, while seconds and milliseconds
        // keep the current time's values.
        cal.set(Calendar.DAY_OF_WEEK,
                Calendar.FRIDAY);

        cal.set(Calendar.HOUR_OF_DAY, 07 +12);
        cal.set(Calendar.MINUTE, 00);

        Calendar now = Calendar.getInstance();
        now.setTimeZone(TimeZone.getDefault());
        now.setTimeInMillis(System.currentTimeMillis());

        // If that moment is not after now, for example when called on Saturday after this week's
        // Friday has passed, it is pushed one week ahead so the first trigger is never in the
        // past.
        if (cal.compareTo(now) <= 0) {
            cal.add(Calendar.WEEK_OF_YEAR, 1);
        }
        // The interval 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms still fits in an int.
        am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
                7 * 24 * 60 * 60 * 1000, pi);
    }

    public void CancelAlarm(Context context) {
        Intent intent = new Intent(context, WeekSummaryAlarm.class);
        // Uses the same component, request code 0 and flags as setAlarm, so this resolves to the
        // PendingIntent registered there and cancel stops the repeating alarm.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }
}
