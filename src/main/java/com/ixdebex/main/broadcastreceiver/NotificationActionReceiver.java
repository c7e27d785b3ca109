/*
 * Handles an action chosen on a medication notification. It loads the stored alarm by remote id,
 * or by local id if that lookup fails, then applies the action and dose date from the extras and
 * sends them through DrugActionOnTime. Afterwards it stops the event notification, cancels the
 * related notifications and broadcasts a refresh.
 */
package com.ixdebex.main.broadcastreceiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.http.DrugActionOnTime;
import com.ixdebex.main.models.AlarmModel;
import com.ixdebex.main.notifications.EventNotification;

/**
 * Will pass Remote and local id of alarm and take either medicine or not medicine
 */
public class NotificationActionReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) throws NullPointerException {
		AlarmModel alarm = new AlarmModel();
		AlarmModel sendAlarm = new AlarmModel();
		AlarmDBHelper alarmDBHelper = new AlarmDBHelper(context.getApplicationContext());
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Without a name extra no lookup runs, and sendAlarm stays the blank model created
				// above.
				if (bundle.containsKey("name")) {
					// A missing remoteId reads as 0 and is looked up like any other id.
					alarm.remoteRxId = intent.getIntExtra("remoteId", 0);

					sendAlarm = alarmDBHelper.getAlarmByRemoteId(alarm.remoteRxId);
					if (sendAlarm == null) {
						alarm.id = intent.getLongExtra("id", 0);
						sendAlarm = alarmDBHelper.getAlarmByLocalId(alarm.id);
					}


				}
				if (bundle.containsKey("ALARM_ACTION")) {
					sendAlarm.alarmAction = intent.getIntExtra("ALARM_ACTION", 0);
				}
				if (bundle.containsKey("alarmDate")) {
					alarm.alarmDosageDate = intent.getLongExtra("alarmDate", 0);
				}
				// A result code of 1 overrides any ALARM_ACTION extra with action 1.
				if (this.getResultCode() == 1) {
					sendAlarm.alarmAction = 1;
				}
				// When the alarmDate extra is absent, this copies 0 onto sendAlarm.
				sendAlarm.alarmDosageDate = alarm.alarmDosageDate;
				EventNotification.stop(context);
				DrugActionOnTime drugActionOnTime = new DrugActionOnTime(context.getApplicationContext(), sendAlarm, sendAlarm.alarmAction, true);
				drugActionOnTime.execute();
				String ns = Context.NOTIFICATION_SERVICE;
				NotificationManager nMgr = (NotificationManager) context.getSystemService(ns);
				// Each id the notification may have been posted under is cancelled: the extra's
				// remote id, the stored remote id and preRemoteRxId.
				nMgr.cancel(alarm.remoteRxId);
				nMgr.cancel(sendAlarm.remoteRxId);
				nMgr.cancel(sendAlarm.preRemoteRxId);
				Intent iref = new Intent(Intent.ACTION_MAIN).putExtra("pkt_push", "Refresh").putExtra("pkt_type", "10");
				context.sendBroadcast(iref);
			}
		}
	}

}
