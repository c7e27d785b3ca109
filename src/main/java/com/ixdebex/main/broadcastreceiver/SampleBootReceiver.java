/*
 * On BOOT_COMPLETED, logs the boot for the stored user and then registers the repeating sync
 * broadcast, the medication alarms and the WeekSummaryAlarm alarm; a broadcast with any other
 * action changes nothing.
 */
package com.ixdebex.main.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.crashlytics.android.answers.ContentViewEvent;
import com.ixdebex.main.alarmmanager.AlarmManagerHelper;
import com.ixdebex.main.communication.Logger;
import com.ixdebex.main.service.SyncIntervalService;
import com.ixdebex.main.service.WeekSummaryAlarm;
import com.ixdebex.main.session.SessionManager;

/***
 * Restores the alarms after the device has booted.
 */

public class SampleBootReceiver extends BroadcastReceiver {

	AlarmManagerHelper alarm = new AlarmManagerHelper();
	WeekSummaryAlarm weekSummaryAlarm = new WeekSummaryAlarm();
	SyncIntervalService syncIntervalService = new SyncIntervalService();
	AlarmSyncHelperBroadcast syncHelperBroadcast = new AlarmSyncHelperBroadcast();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
			// A NullPointerException while reading the session or building the log entry is
			// swallowed, so the three alarms below are still registered.
			try {
				SessionManager sm = new SessionManager(context);
				Logger mLogger = new Logger(new ContentViewEvent(), sm.getUserId(), "BOOT_COMPLETED");
			} catch (NullPointerException e) {

			}
			syncHelperBroadcast.SetAlarm(context);
			alarm.setAlarms(context);
			weekSummaryAlarm.setAlarm(context);
		}

	}


}
