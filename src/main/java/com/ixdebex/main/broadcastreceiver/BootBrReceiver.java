/*
 * Receives a broadcast and returns without acting on it; its SessionManager field is not set here.
 */
package com.ixdebex.main.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixdebex.main.session.SessionManager;

public class BootBrReceiver extends BroadcastReceiver {

	SessionManager session;

	@Override
	public void onReceive(Context context, Intent intent) {
	}


}
