/*
 * An Android service that only declares onBind, which returns null, so clients cannot bind to it.
 */
package com.ixdebex.main.alarmmanager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AlarmManager extends Service {

	AlarmManager manager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
