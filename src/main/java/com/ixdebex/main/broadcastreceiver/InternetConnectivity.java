/*
 * Receives a broadcast and returns at once, keeping no state and causing no effect.
 */
package com.ixdebex.main.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InternetConnectivity extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
