/*
 * Reports the user's action on one alarm dose to the server in the background, then marks the
 * local alarm record as synced if the server accepts it. onPreExecute asks the DemandResult
 * callback to show a dialog. doInBackground checks connectivity and calls sendJson, which posts a
 * JSON body and stores the plain-text reply as an integer in remoteAlarmTaken. onPostExecute runs
 * on the UI thread: on success it copies that id into the AlarmModel and writes it through
 * AlarmDBHelper, then it calls onDemandResult whether or not the send worked.
 */
package com.ixdebex.main.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import com.ixdebex.main.communication.Urls;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.interfaces.DemandResult;
import com.ixdebex.main.models.AlarmModel;
import com.ixdebex.main.session.SessionManager;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

/**
 * The Long result is the alarm's dosage date returned by sendJson; null means the device was
 * offline, the request failed or the server rejected it.
 */
public class DrugActionOnDemand extends AsyncTask<String, Void, Long> {

    SessionManager sm;
    AlarmDBHelper dbh;
    Context context;
    String MainUserId, getReg;
    Calendar cal;
    Urls url = new Urls();
    ArrayList<NameValuePair> postParameters;
    AlarmModel dam;
    DemandResult demandResult;
    /**
     * remoteAlarmTaken is written by sendJson on the background thread and read in onPostExecute;
     * AsyncTask runs these in that order.
     */
    Integer remoteAlarmTaken, action;
    String response = null;

    public DrugActionOnDemand(Context ctx, AlarmModel alarm, DemandResult demandResult) {
        this.dam = alarm;
        this.dbh = new AlarmDBHelper(ctx.getApplicationContext());
        this.sm = new SessionManager(ctx.getApplicationContext());
        this.context = ctx;
        this.demandResult = demandResult;
        this.MainUserId = sm.getUserId();
        url.Main = sm.getApi();
    }

    /**
     * Returns false when there is no active network, so doInBackground skips sendJson and
     * onPostExecute receives null.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    protected Long sendJson(AlarmModel alarm) {
        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000); // 10s
        JSONObject json = new JSONObject();
        cal = Calendar.getInstance();

        // The Time field is the device clock at send time in 24-hour form (for example 14:05:09),
        // while Date comes from the alarm's dosage date.
        DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        Date date = new Date();
        try {
            // Nothing is inserted between the endpoint string and "alarmTimeId=", so that endpoint
            // string has to end where a query parameter can start.
            HttpPost post = new HttpPost(sm.getApi() + url.sendDrugTakenAction + "alarmTimeId=" + alarm.remoteRxId + "&deviceId=" + sm.getDevId());
            post.setHeader("Authorization", sm.getAuth());

            json.put("Id", alarm.remoteRxId);
            json.put("Date", alarm.alarmDosageDate);
            json.put("Time", dateFormat.format(date));
            json.put("Status", alarm.alarmAction);
            // A non-numeric session user id throws NumberFormatException here; the catch below
            // turns it into a null result.
            json.put("ConfirmingUserId", Integer.valueOf(MainUserId));

            // The model's action date changes before the request is sent, so it stays changed even
            // when the send fails.
            alarm.alarmActionDate = alarm.alarmDosageDate;

            StringEntity se = new StringEntity(json.toString());
            se.setContentType(new BasicHeader("Content-Type", "application/json"));
            post.setEntity(se);
            HttpResponse response = client.execute(post);
            if (response != null) {

                InputStream in = response.getEntity().getContent();
                String s = convertStreamToString(in);
                in.close();

                // A body of "-12" yields null; any other body must parse as an integer, e.g. "587"
                // sets remoteAlarmTaken to 587 and returns the dosage date, while a non-numeric
                // body throws and also ends in null.
                if (!s.equalsIgnoreCase("-12")) {
                    remoteAlarmTaken = Integer.valueOf(s);
                    return alarm.alarmActionDate;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return above, so each call releases its own
            // client.
            client.getConnectionManager().shutdown();
        }
        return null;
    }

    /**
     * "\\A" matches only at the start of input, so next() returns the whole stream as one token;
     * an empty stream gives "".
     */
    String convertStreamToString(InputStream is) {
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    @Override
    protected Long doInBackground(String... par) {
        Long res = null;
        if (isOnline()) {
            res = this.sendJson(dam);
        }
        return res;
    }

    @Override
    protected void onPostExecute(Long res) {
        super.onPostExecute(res);
        if (res != null) {
            dam.isSync = 1;
            dam.remoteTakenId = remoteAlarmTaken;
            dbh.updateAlarmTaken(dam);

        }
        // Called on both success and failure, so the callback cannot assume the record was synced.
        demandResult.onDemandResult();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        demandResult.dialogShow();
    }

}
