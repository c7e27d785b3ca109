package com.ixdebex.main.http;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdebex.main.communication.Urls;
import com.ixdebex.main.models.AlarmModel;
import com.ixdebex.main.session.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the changed time and dosage of one alarm time to the server:
 * POST EditTimeAlarmById?alarmTimeId=remoteRxId&deviceId= with {Time, Dosage, IsActive}.
 * The result is the server's reply ("1" changed, "0" unknown alarm time), or null when the send
 * failed.
 */
public class ChangeAlarmTimePush extends AsyncTask<String, Void, String> {
    SessionManager sm;
    Urls url = new Urls();
    AlarmModel am;

    public ChangeAlarmTimePush(Context context, AlarmModel model) {
        this.sm = new SessionManager(context.getApplicationContext());
        this.am = model;
    }

    protected String address() {
        return sm.getApi() + url.updateAlarmTime + "alarmTimeId=" + am.remoteRxId + "&deviceId=" + sm.getDevId();
    }

    protected JSONObject body() throws JSONException {
        return new JSONObject().put("Time", am.getTimeHour() + ":" + am.getTimeMinute() + ":00")
                .put("Dosage", am.getAlarmDosage()).put("IsActive", am.isEnabled);
    }

    @Override
    protected String doInBackground(String... par) {
        try {
            return CustomHttpClient.executeHttpJsonPost(address(), body());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
