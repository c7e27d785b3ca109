/*
 * Reposts a medication reminder from a received broadcast. Its title and text come from the
 * intent's name and alarmDosage extras, and tapping it launches an activity from that same intent.
 * Any alarm that uses that pending intent is then cancelled.
 */
package com.ixdebex.main.broadcastreceiver;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.ixdebex.main.R;
import com.ixdebex.main.drawer.DrawerActivity;
import com.ixdebex.main.notifications.EventNotification;

public class SnoozeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Both pending intents wrap the incoming intent with request code 10; with flags 0, an
		// existing matching pending intent is reused.
		PendingIntent notioFication = PendingIntent.getActivity(context, 10, intent, 0);
		PendingIntent alarmSnooze = PendingIntent.getBroadcast(context, 10, intent, 0);
		new Intent(context, DrawerActivity.class);
		new Intent(context, DrawerActivity.class);
		EventNotification eventNotification = new EventNotification(context);
		// A missing name or alarmDosage extra is appended as the text null.
		NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.med_sachet_white_24dp).setContentTitle(
				context.getString(R.string.poket_notification_time_for)
						+ intent.getStringExtra("name")).setContentText(context.getString(R.string.poket_notification_take) + intent.getStringExtra("alarmDosage")).setContentIntent(
				notioFication);
		nBuilder.setAutoCancel(true);
		// The fixed id 1 makes each new reminder replace the previous one rather than stack.
		int notificationId = 1;
		String service = Context.NOTIFICATION_SERVICE;
		NotificationManager notifyMgr = (NotificationManager) context.getSystemService(service);
		notifyMgr.notify(notificationId, nBuilder.build());
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(notioFication);

	}


}
