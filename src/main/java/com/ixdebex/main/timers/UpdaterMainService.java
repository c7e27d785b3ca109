/*
 * An Android service that returns null from onBind, so clients cannot bind to it, and that exposes
 * three Synchronize overloads taking a context and an optional Boolean or Integer flag.
 */
package com.ixdebex.main.timers;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class UpdaterMainService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void Synchronize(Context cntx, Boolean syncOnlyAlarmsFlag) {

    }


    public void Synchronize(Context cntx, Integer schedulingServiceFlag) {

    }

    public void Synchronize(final Context context) {

    }
}
