/*
 * Fetches one alarm time by id from the API and writes its dosage, hour, minute and active flag
 * into the local database. doInBackground sends the alarmTimeId query held in the constructor's
 * Check field and parses each AlarmTime element in the reply. For each element it cancels
 * scheduled alarms, calls updateSpecificTime and then sets alarms again through
 * AlarmManagerHelper. The result is the whitespace-stripped response, or null after a failed
 * request.
 */
package com.ixdebex.main.http;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdebex.main.alarmmanager.AlarmManagerHelper;
import com.ixdebex.main.communication.Urls;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.models.AlarmModel;
import com.ixdebex.main.session.SessionManager;
import com.ixdebex.main.xml.XMLParser;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetSpecificAlarmTime extends AsyncTask<String, Void, String> {
    String response = null;
    String Check;
    Urls url;
    XMLParser parser;
    NodeList nodelist;
    ArrayList<NameValuePair> postParameters;
    Context context;
    String alarmForUserId;
    AlarmDBHelper dbHelper;
    SessionManager session;
    Integer AlarmTimeId;


    public GetSpecificAlarmTime(Context applicationContext, Integer AlarmTimeId) {
        this.url = new Urls();
        this.parser = new XMLParser();
        context = applicationContext;
        this.dbHelper = new AlarmDBHelper(applicationContext.getApplicationContext());
        this.session = new SessionManager(applicationContext.getApplicationContext());
        this.AlarmTimeId = AlarmTimeId;
        this.url.Main = this.session.getApi();
        // This is the query pair for the request, so id 42 gives alarmTimeId=42.
        this.Check = "alarmTimeId=" + AlarmTimeId;
    }

    @Override
    protected String doInBackground(String... par) {
        AlarmModel am;
        int i;

        try {
            // If this call throws, response stays null and the method returns null without parsing
            // anything.
            this.response = CustomHttpClient.executeHttpGet(this.session.getApi() + this.url.getSpecificAlarmTime + this.Check);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String res = this.response;
        if (res != null) {
            // The stripped copy is only returned; parsing below works on the unmodified
            // this.response.
            res = res.replaceAll("\\s+", "");
            XMLParser parser = new XMLParser();
            this.nodelist = parser.getDomElement(this.response).getElementsByTagName("AlarmTime");
            if (this.nodelist.getLength() != 0) {
                i = 0;
                while (i < this.nodelist.getLength()) {
                    am = new AlarmModel();
                    Element e2 = (Element) this.nodelist.item(i);
                    am.alarmDosage = String.valueOf(parser.getValue(e2, "Dosage"));
                    String time = String.valueOf(parser.getValue(e2, "Time"));
                    // An empty Time becomes 00:00; otherwise it is split on ':', so "08:30" gives
                    // hour 8 and minute 30.
                    if (time.equalsIgnoreCase("")) {
                        am.timeHour = Integer.valueOf(0);
                        am.timeMinute = Integer.valueOf(0);
                    } else {
                        String[] alarmDates = time.split(":");
                        am.timeHour = Integer.valueOf(alarmDates[0]);
                        am.timeMinute = Integer.valueOf(alarmDates[1]);
                    }
                    // The requested id, not a value read from the XML, is stored as remoteRxId.
                    am.remoteRxId = this.AlarmTimeId;
                    // parseBoolean yields true only for "true" in any letter case; anything else,
                    // including null, gives false.
                    am.isEnabled = Boolean.valueOf(Boolean.parseBoolean(parser.getValue(e2, "IsActive")));
                    // Scheduled alarms are cancelled before the row changes and set again after
                    // it, once for each AlarmTime element.
                    AlarmManagerHelper.cancelAlarms(this.context);
                    this.dbHelper.updateSpecificTime(am);
                    AlarmManagerHelper.setAlarms(this.context);
                    i++;
                }
            }
        }
        return res;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(String res) {
        super.onPostExecute(res);
    }
}
