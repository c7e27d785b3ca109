/*
 * Reports one dose action, such as taken or skipped, to the server and marks the local row as
 * synced when the server accepts it. The constructor copies the dose fields into an `AlarmModel`.
 * `doInBackground` posts only while a network is active, and `onPostExecute` writes the server's
 * taken id back through `AlarmDBHelper`. The Long passed between them is non-null only after a
 * successful post, so it acts as the success signal.
 */
package com.ixdebex.main.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import com.ixdebex.main.communication.Urls;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.models.AlarmModel;
import com.ixdebex.main.models.DosageModel;
import com.ixdebex.main.session.SessionManager;

import java.io.InputStream;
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

public class DosageActionOnTime extends AsyncTask<String, Void, Long> {
	
	Boolean update;
	Calendar cal;
    ArrayList<NameValuePair> postParameters;
    String response = null;
    Urls url = new Urls();
    AlarmModel dam = new AlarmModel();
    AlarmDBHelper dbh;
    SessionManager sm;
    Integer remoteAlarmTaken;
    String MainUserId;
    String getReg;
    Context context;
	/**
	 * Copies the dose identity, date, time and action so the task never reads the `DosageModel`
	 * again.
	 */
	public DosageActionOnTime(Context context, DosageModel dm) {

		dam.remoteRxId = dm.getRemoteRxId();
		dam.alarmDosageDate = dm.getAlarmDosageDate();
		dam.timeHour = dm.getAlarmTimeHour();
		dam.timeMinute = dm.getAlarmTimeMinute();
		dam.alarmAction = dm.getAlarm_action();
		dbh = new AlarmDBHelper(context.getApplicationContext());
		sm = new SessionManager(context.getApplicationContext());
		this.context = context;

		MainUserId = sm.getUserId();
        url.Main = sm.getApi();

	}

	/**
	 * True when an active network is connected or connecting; without one, `doInBackground` skips
	 * the request.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isConnectedOrConnecting();
	}

	protected Long sendJson(AlarmModel dam) {
        Long l = null;
        HttpClient client = new DefaultHttpClient();
        // Connection timeout of 10000 ms, i.e. ten seconds.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
        JSONObject json = new JSONObject();


        cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Date d = new Date();
        try {

            // The alarm time id and device id travel in the query string, and the body repeats the
            // id.
            HttpPost post = new HttpPost(sm.getApi() + url.sendDrugTakenAction + "alarmTimeId=" + dam.remoteRxId + "&deviceId=" + sm.getDevId() );
            post.setHeader("Authorization", SessionManager.getAuth());
            json.put("Id",dam.remoteRxId);
            json.put("Date",dam.alarmDosageDate);
            // Hour and minute are joined with a colon as they are; no zero padding is added here.
            json.put("Time",dam.getTimeHour()+":"+dam.getTimeMinute());
            json.put("Status",dam.alarmAction);
            // A non-numeric user id throws, the catch below absorbs it, and the method returns
            // null.
            json.put("ConfirmingUserId",Integer.valueOf(MainUserId));
            dam.alarmActionDate = dam.alarmDosageDate;
            StringEntity se = new StringEntity(json.toString());
            se.setContentType(new BasicHeader("Content-Type", "application/json"));
            post.setEntity(se);

            HttpResponse response = client.execute(post);
            if (response != null) {

                InputStream in = response.getEntity().getContent();
                String s = convertStreamToString(in);
                in.close();
                // "-2" means the action is not recorded, so `l` stays null. Any other body must be
                // an integer, or the parse throws and the method also returns null.
                if (!s.equalsIgnoreCase("-2")) {
                    remoteAlarmTaken = Integer.valueOf(s);
                    l = dam.alarmActionDate;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Releases the connection whether the post succeeded or failed.
            client.getConnectionManager().shutdown();
        }
        return l;
    }

    String convertStreamToString(InputStream is) {
        // The "\A" delimiter makes the whole stream a single token; an empty stream yields "".
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    @Override
	protected Long doInBackground(String... par) {
        Long res = null;

        // Offline gives null, so nothing is marked synced.
        if (isOnline()) {
          res =  sendJson(dam);
        }
        return res;
	}

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Long res) {
        super.onPostExecute(res);



        // Only a successful post marks the row synced and stores the server's taken id.
        if(res != null){
            dam.isSync = 1;
            dam.remoteTakenId=remoteAlarmTaken;
            dbh.updateAlarmTaken(dam);
        }
    }
}
