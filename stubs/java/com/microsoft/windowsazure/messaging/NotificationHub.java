// Stand-in for the Azure notification hub client (push service, not served here): registration
// is accepted locally; no traffic. Pushes reach PushReceiver.onReceive directly.
package com.microsoft.windowsazure.messaging;

import android.content.Context;

public class NotificationHub {
    public NotificationHub(String notificationHubPath, String connectionString, Context context) {
    }

    public String register(String pnsHandle, String... tags) {
        return pnsHandle;
    }
}
