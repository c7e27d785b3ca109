/*
 * Registers one on-demand alarm for a user on the server and stores the ids the server assigns in
 * the local alarm database. onPreExecute asks the caller to show its dialog. doInBackground posts
 * a JSON description built from the AlarmModel and reads back the new ids. onPostExecute passes
 * the updated model to the OnApiResult callback only when the background step produced an alarm
 * time id. The AlarmModel is changed in place, so the caller sees the new ids on the same object.
 */
package com.ixdebex.main.http;

import android.content.Context;
import android.os.AsyncTask;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ixdebex.main.communication.Urls;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.interfaces.OnApiResult;
import com.ixdebex.main.models.AlarmModel;
import com.ixdebex.main.session.SessionManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddOnDemandToUser extends AsyncTask<String, Void, String> {
    Context context;
    SessionManager sm;
    AlarmModel alarmModel;
    AlarmDBHelper db;
    SweetAlertDialog pdialog;
    Urls url = new Urls();
    String response = null;
    Boolean state = null;
    String getReg, devId;
    ArrayList<NameValuePair> postParameters;
    OnApiResult onApiResult;
    Integer alarmRxId, alarm_hour, alarm_minute;
    String alarm_dosage;

    public AddOnDemandToUser(Context context, AlarmModel alarmModel, OnApiResult onApiResult) {
        this.context = context;
        this.sm = new SessionManager(context);
        this.alarmModel = alarmModel;
        db = new AlarmDBHelper(context);
        this.onApiResult=onApiResult;
        devId = sm.getDevId();
    }
    /**
     * The \A delimiter matches only the start of input, so the whole stream comes back as one
     * token. An empty stream gives "".
     */
    String convertStreamToString(InputStream is) {
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }


    @Override
    protected String doInBackground(String... par) {
        String res = null;
        HttpClient client = new DefaultHttpClient();
        // Only the connection timeout is set, at 10000 ms.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000); //Timeout Limit
        JSONObject json = new JSONObject();
        JSONObject DateAlarm = new JSONObject();
        JSONArray AlarmTimes = new JSONArray();
        JSONObject AlarmTimer = new JSONObject();
        JSONObject AlarmShift = new JSONObject();
        try {
            HttpPost post = new HttpPost(sm.getApi() + url.addRxToUser + "deviceId=" + sm.getDevId());
            post.setHeader("Authorization", SessionManager.getAuth());
            // Non-ASCII characters are removed, so "Café" becomes "Caf".
            json.put("Name", alarmModel.rName.replaceAll("[^\\x00-\\x7F]", ""));

            AlarmTimer.put("Dosage", alarmModel.getAlarmDosageUTF());
            AlarmTimer.put("StopDate", alarmModel.alarmDosageDate);
            // The alarm carries a single time entry, and ShiftType and ShiftValue are both sent as
            // -1.
            AlarmTimer.put("OccurrenceNumber", 1);
            AlarmTimes.put(AlarmTimer);
            AlarmShift.put("ShiftType", -1);
            AlarmShift.put("ShiftValue", -1);

            DateAlarm.put("AlarmTimes", AlarmTimes);
            DateAlarm.put("AlarmShift", AlarmShift);

            json.put("DateAlarm", DateAlarm);
            json.put("IsActive", true);
            json.put("AddingUserId", sm.getUserId());
            json.put("UserId", alarmModel.alarmForUserId);
            json.put("DrugPackageId", alarmModel.id);
            StringEntity se = new StringEntity(json.toString());
            se.setContentType(new BasicHeader("Content-Type", "application/json"));
            post.setEntity(se);
            HttpResponse response = client.execute(post);
            if (response != null) {
                InputStream in = response.getEntity().getContent();
                String s = convertStreamToString(in);
                JSONObject jObject = new JSONObject(s);
                JSONObject DateAlarmId = jObject.getJSONObject("DateAlarmId");
                alarmModel.rx_id = Long.valueOf(jObject.getString("Id"));
                JSONArray prods = DateAlarmId.getJSONArray("AlarmTimeIds");
                // The old remote id is captured before the loop overwrites remoteRxId, because the
                // database update below needs it to find the local row.
                Long localremote = (long) alarmModel.remoteRxId.intValue();
                // When several AlarmTimeIds arrive, the last one that parses sets both remoteRxId
                // and res, and entries that fail to parse are skipped. An empty array leaves res
                // null, so the callback is not invoked even though the row is still updated.
                for (int i = 0; i < prods.length(); i++) {
                    try {
                        JSONObject oneObject = prods.getJSONObject(i);
                        alarmModel.remoteRxId = Integer.valueOf(oneObject.getString("Id"));
                        res = String.valueOf(alarmModel.remoteRxId);
                    } catch (JSONException e) {
                    }
                }
                db.updateAlarmRemoteValues(localremote, alarmModel.remoteRxId, alarmModel.rx_id, true);
            }
        } catch (Exception e) {
            // A failure before the id loop, such as a network error or a malformed JSON body,
            // leaves res null.
            e.printStackTrace();
        } finally {
            // The connection manager is shut down on every path, on success or failure.
            client.getConnectionManager().shutdown();
        }
        return res;
    }

    @Override
    protected void onPostExecute(String res) {
        super.onPostExecute(res);
        // A null result means no alarm time id was read, so the callback is skipped.
        if (res!=null) {
            if (onApiResult!=null) {
                onApiResult.onApiResult(alarmModel);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (onApiResult!=null) {
            onApiResult.dialogShow();
        }
    }

}
