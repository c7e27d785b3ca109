/*
 * Registers the device for push messages through Google Cloud Messaging and an Azure Notification
 * Hub when the service is created. onCreate runs registration only when the session is not yet
 * marked registered and a network is connected or connecting. register routes incoming
 * notifications to PushReceiver and builds the hub client, then hands the network calls to a
 * background task. Failures there are swallowed silently.
 */
package com.ixdebex.main.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.ixdebex.main.push.PushReceiver;
import com.ixdebex.main.session.SessionManager;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.microsoft.windowsazure.messaging.NotificationHub;
import com.microsoft.windowsazure.notifications.NotificationsManager;

public class PoketService extends Service {
    private static final String TAG = "PoketService";

    private NotificationHub hub;
    /**
     * The sender id is used both to route notifications to PushReceiver and to request the GCM
     * registration id.
     */
    private String SENDER_ID = "YOUR_GCM_SENDER_ID";

    private GoogleCloudMessaging gcm;
    private SessionManager sm;

    private void register() {

        try {
            NotificationsManager.handleNotifications(this.getApplicationContext(), SENDER_ID, PushReceiver.class);
            gcm = GoogleCloudMessaging.getInstance(this.getApplicationContext());
            String connectionString = "Endpoint=sb://notification-hub.example/;SharedAccessKeyName=RootManageSharedAccessKey;SharedAccessKey=YOUR_SHARED_ACCESS_KEY";
            hub = new NotificationHub("YOUR_HUB_NAME", connectionString, this.getApplicationContext());
            registerWithNotificationHubs();
        } catch (Exception e) {

        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null; //not implemented
    }


    // tworzymy nowe zadanie dla asynctask
    private void registerWithNotificationHubs() {
        // The hub registration needs the GCM id first, with the user login as its tag. The session
        // flag is set only after both calls succeed, so any exception skips it.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                try {
                    //pobieramy ID z google
                    String regid = gcm.register(SENDER_ID);
                    //tworzymy rejestracje z wykorzystaniem hub'a
                    hub.register(regid, sm.getUserLogin());
                    //tracking ilości rejestracji na urządzeniu
                    sm.setUserRegistredInHub();
                } catch (Exception e) {
                }

                return null;
            }
        }.execute(null, null, null);
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // False when there is no active network, otherwise whether it is connected or connecting.
        return cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        sm = new SessionManager(getApplicationContext());

        if (!sm.isRegistred() && isOnline()) {
            register();
        }

    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
    }

    /**
     * Legacy start callback; it only logs.
     */
    @Override
    public void onStart(Intent intent, int startid) {
        Log.d(TAG, "onStart");
    }
}
