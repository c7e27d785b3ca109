// Stand-in for the push delivery of the Azure notifications library (push service, not served
// here): a push arriving as a GCM RECEIVE broadcast goes, with its extras, to the handler that
// NotificationsManager.handleNotifications named; with none named it is dropped.
package com.microsoft.windowsazure.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationsBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String handler = context.getSharedPreferences(NotificationsManager.PREFERENCES, Context.MODE_PRIVATE)
                .getString(NotificationsManager.HANDLER, null);
        if (handler == null) {
            return;
        }
        try {
            ((NotificationsHandler) Class.forName(handler).newInstance()).onReceive(context, intent.getExtras());
        } catch (ReflectiveOperationException e) {
            Log.e("NotificationsHandler", handler, e);
        }
    }
}
