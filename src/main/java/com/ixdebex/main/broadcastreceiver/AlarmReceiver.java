package com.ixdebex.main.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixdebex.main.alarmmanager.AlarmManagerHelper;

/**
 * The daily broadcast AlarmManagerHelper.setNewAlarm schedules: re-arms every enabled alarm.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmManagerHelper.setAlarms(context);
    }
}
