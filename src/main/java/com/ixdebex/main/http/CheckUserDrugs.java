/*
 * Fetches the drug list for one user, builds a `DrugModel` from each `Drug` element and stores the
 * ones not yet present locally. Parsing and inserts happen in `doInBackground`, so the database
 * work runs off the UI thread. The string handed to `onPostExecute` is not used there.
 */
package com.ixdebex.main.http;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdebex.main.communication.Urls;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.models.DrugModel;
import com.ixdebex.main.session.SessionManager;
import com.ixdebex.main.xml.XMLParser;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CheckUserDrugs extends AsyncTask<String, Void, String> {

    String response = null;
    Urls urls = new Urls();
    XMLParser parser = new XMLParser();
    AlarmDBHelper dbh;
    NodeList nodelist;


    SessionManager session;


    String Check;
    String alarmForUserId;

    ArrayList<NameValuePair> postParameters;


    public CheckUserDrugs(Context applicationContext, String UserId) {

        this.dbh = new AlarmDBHelper(applicationContext.getApplicationContext());
        // Opens or creates the writable database up front, before the background work runs.
        this.dbh.getWritableDatabase();
        this.session = new SessionManager(applicationContext.getApplicationContext());
        this.alarmForUserId = UserId;
        session.getUserId();
        // Query appended after the endpoint path, e.g. "userId=7".
        Check = "userId=" + this.alarmForUserId;
        urls.Main = session.getApi();


    }


    @Override
    protected String doInBackground(String... par) {
        // Stays "" if the GET failed, which is what onPostExecute then receives.
        String res = "";
        try {

            response = CustomHttpClient.executeHttpGet(session.getApi() + urls.get_user_drug_list + Check);

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (response != null) {
            // Only this whitespace-stripped copy is returned; parsing below uses the raw response.
            res = response.replaceAll("\\s+", "");
            nodelist = parser.getDomElement(response).getElementsByTagName("Drug");
            for (int i = 0; i < nodelist.getLength(); i++) {
                DrugModel tm = new DrugModel();
                tm.UserId = this.alarmForUserId;
                Element e = (Element) nodelist.item(i);
                tm.DrugName = parser.getValue(e, "Name");
                tm.DrugRemoteId = parser.getValue(e, "Id");
                NodeList children = e.getChildNodes();
                // The list children are matched by name in any case; each takes its `Value`
                // through `XMLParser.getValue`.
                for (int j = 0; j < children.getLength(); j++) {
                    Node child = children.item(j);
                    if (child.getNodeName().equalsIgnoreCase("Active_substances")) {
                        tm.ActiveSubstance = parser.getValue((Element) child, "Value");
                    }
                    if (child.getNodeName().equalsIgnoreCase("Ean_codes")) {
                        tm.EanCode = parser.getValue((Element) child, "Value");
                    }
                    if (child.getNodeName().equalsIgnoreCase("Pharmaceutical_forms")) {
                        tm.PharmaceuticalForm = parser.getValue((Element) child, "Value");
                    }
                }
// Drugs are de-duplicated by remote id, so running this twice inserts each remote drug at most
// once.
if (!dbh.userDrugExist(tm.getDrugRemoteId())){
                dbh.insertUserDrugLocal(tm);}
            }
        }
        return res;
    }


    public String getStringElementValues(Element el, String child, String defaultValue) {
        String nodeValue;

        try {
            nodeValue = el.getElementsByTagName(child).item(0).getChildNodes().item(0).getNodeValue();
        } catch (Exception e) {
            nodeValue = defaultValue;
        }
        return nodeValue;
    }


    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(String res) {
        super.onPostExecute(res);

    }
}
