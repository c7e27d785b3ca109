package com.ixdebex.main.http;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdebex.main.communication.Urls;
import com.ixdebex.main.session.SessionManager;

/**
 * Switches a whole prescription on or off on the server:
 * POST EditDrugAlarmById?alarmId=rx_id&isActive=&deviceId= with no body. The result is the
 * server's reply ("1" changed, "0" unknown prescription), or null when the send failed. The
 * server takes neither the type nor the user; every caller passes type 0.
 */
public class ChangeRxAlarmState extends AsyncTask<String, Void, String> {
    SessionManager sm;
    Urls url = new Urls();
    int rxId;
    Boolean isActive;

    public ChangeRxAlarmState(Context context, int rxId, int type, Boolean isActive, Integer userId) {
        this.sm = new SessionManager(context.getApplicationContext());
        this.rxId = rxId;
        this.isActive = isActive;
    }

    @Override
    protected String doInBackground(String... par) {
        try {
            return CustomHttpClient.executeHttpJsonPost(sm.getApi() + url.setAlarmStateRx + "alarmId=" + rxId + "&isActive=" + isActive
                    + "&deviceId=" + sm.getDevId(), null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
