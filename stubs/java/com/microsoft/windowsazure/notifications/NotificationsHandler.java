// Stand-in for the Azure notifications handler base class (push service, not served here): the
// app's handler receives each push's extras in onReceive.
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

public class NotificationsHandler {
    public void onReceive(Context context, Bundle bundle) {
    }
}
