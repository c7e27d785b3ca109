/*
 * Rebuilds the medication alarms through AlarmManagerHelper whenever onReceive runs, cancelling
 * them first and then setting them again under a partial wake lock. SetAlarm and CancelAlarm
 * manage the repeating START_ALARM broadcast, and both must build the PendingIntent with the same
 * action and request code for the cancel to match.
 */
package com.ixdebex.main.broadcastreceiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.PowerManager;

import com.ixdebex.main.alarmmanager.AlarmManagerHelper;
import com.ixdebex.main.models.IntentModel;
import com.ixdebex.main.session.SessionManager;

import java.util.Calendar;

/*
 Re-registers the medication alarms each time the repeating sync alarm fires.
 */
public class AlarmSyncHelperBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
		// Held from before the alarm rebuild until the end of onReceive, so the CPU stays awake
		// while the alarms are rescheduled.
		wakeLock.acquire();
		AlarmManagerHelper.cancelAlarms(context);
		AlarmManagerHelper.setAlarms(context);
		if (isOnline(context)) {
			new SessionManager(context);
			Calendar.getInstance();
		}
		wakeLock.release();
	}

	public boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// False when there is no active network; true when the active one is connected or still
		// connecting.
		return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting());
	}

	public void SetAlarm(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent("com.ixdebex.main.START_ALARM");
		PendingIntent pi = PendingIntent.getBroadcast(context, IntentModel.Intent.ALARM_SYNC_HELPER, i, 0);
		// The first delivery is due at once, then about every two hours; RTC_WAKEUP wakes the
		// device, and the system may shift inexact deliveries.
		am.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_HOUR * 2, pi);
	}
	/**
	 * Cancels the alarm SetAlarm registers: the same action and request code ALARM_SYNC_HELPER.
	 */
	public void CancelAlarm(Context context) {
		Intent intent = new Intent("com.ixdebex.main.START_ALARM");
		PendingIntent pIntent = PendingIntent.getBroadcast(context, IntentModel.Intent.ALARM_SYNC_HELPER, intent, 0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pIntent);
	}
}
