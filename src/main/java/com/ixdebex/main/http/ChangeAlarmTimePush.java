package com.ixdebex.main.http;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdebex.main.communication.Urls;
import com.ixdebex.main.models.AlarmModel;
import com.ixdebex.main.session.SessionManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Sends a changed alarm time, dosage and state of one alarm time (remoteRxId) to the server. The
 * reply is "1" when it was changed; null when the request failed.
 */
public class ChangeAlarmTimePush extends AsyncTask<Void, Void, String> {

    AlarmModel alarmModel;
    SessionManager sm;
    Urls url = new Urls();

    public ChangeAlarmTimePush(Context context, AlarmModel alarmModel) {
        this.alarmModel = alarmModel;
        sm = new SessionManager(context.getApplicationContext());
    }

    @Override
    protected String doInBackground(Void... voids) {
        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
        try {
            HttpPost post = new HttpPost(sm.getApi() + url.updateAlarmTime + "alarmTimeId=" + alarmModel.remoteRxId + "&deviceId=" + sm.getDevId());
            post.setHeader("Authorization", SessionManager.getAuth());
            JSONObject json = new JSONObject();
            json.put("Time", alarmModel.timeHour + ":" + alarmModel.timeMinute + ":00");
            json.put("Dosage", alarmModel.alarmDosage);
            json.put("IsActive", alarmModel.isEnabled);
            StringEntity se = new StringEntity(json.toString(), "UTF-8");
            se.setContentType(new BasicHeader("Content-Type", "application/json"));
            post.setEntity(se);
            HttpResponse response = client.execute(post);
            return EntityUtils.toString(response.getEntity());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
