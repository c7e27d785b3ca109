/*
 * Adapts BroadcastReceiver so subclasses react to every received broadcast through onNewAction,
 * ignoring its context and intent.
 */
package com.ixdebex.main.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class ActionReceiver extends BroadcastReceiver {

	protected abstract void onNewAction();

	@Override
	public void onReceive(Context context, Intent intent) {
		onNewAction();
	}
}
