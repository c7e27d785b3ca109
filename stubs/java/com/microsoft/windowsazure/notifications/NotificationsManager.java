// Stand-in for the Azure notifications manager (push service, not served here): it remembers which
// handler class takes the pushes that NotificationsBroadcastReceiver delivers.
package com.microsoft.windowsazure.notifications;

import android.content.Context;

public class NotificationsManager {
    static final String PREFERENCES = "notifications";
    static final String HANDLER = "handler";

    public static void handleNotifications(Context context, String senderId, Class<? extends NotificationsHandler> handler) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(HANDLER, handler.getName()).commit();
    }
}
