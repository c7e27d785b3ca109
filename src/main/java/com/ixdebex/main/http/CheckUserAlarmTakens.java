/*
 * Downloads the recorded takes for one remote alarm time and stores the new ones in the local
 * alarm database. Each <AlarmTaken> node is merged into the local alarm with the same remote id,
 * taking its Id, Date and Status and the given user id, and is then inserted as already synced.
 * The work shows up as database rows; doInBackground adds nothing to the list it returns.
 */
package com.ixdebex.main.http;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdebex.main.communication.Urls;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.models.AlarmModel;
import com.ixdebex.main.session.SessionManager;
import com.ixdebex.main.xml.XMLParser;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CheckUserAlarmTakens extends AsyncTask<String, Void, ArrayList<AlarmModel>> {

	String response = null;
	Urls urls;
	AlarmDBHelper dbHelper;
	SessionManager session;
	String Check;
	NodeList nodelist;
	Context context;
	ArrayList<NameValuePair> postParameters;
	String alarmForUserId;
	Integer AlarmTimeId;
	XMLParser parser;
	public CheckUserAlarmTakens(Context applicationContext, Integer id, String myId) {
		parser = new XMLParser();
		urls = new Urls();
		context = applicationContext;
		alarmForUserId =myId;
		dbHelper = new AlarmDBHelper(applicationContext.getApplicationContext());
		session = new SessionManager(applicationContext.getApplicationContext());
		AlarmTimeId = id;
		// Query part sent after the takens path; id 42 gives alarmTimeId=42.
		Check = "alarmTimeId=" + id;
		urls.Main = session.getApi();
	}

	@Override
	protected void onPostExecute(ArrayList<AlarmModel> insertAlarmList) {
		super.onPostExecute(insertAlarmList);


	}

	@Override
	protected void onPreExecute() {
		
	}

	@Override
	protected ArrayList<AlarmModel> doInBackground(String... params) {
				
		ArrayList<AlarmModel> insertAlarmList = new ArrayList<AlarmModel>();
		try {
			response = CustomHttpClient.executeHttpGet(session.getApi()
					+ urls.getAlarmTakensForAlarmRemoteId + Check);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try{
			if (response != null) {
				response.toString().replaceAll("\\s+", "");

				XMLParser parser = new XMLParser();
				Document doc = parser.getDomElement(response); // getting DOM element

				nodelist= doc.getElementsByTagName("AlarmTaken");
				if (nodelist != null) {
					if(nodelist.getLength() !=0){
						for (int i = 0; i < nodelist.getLength(); i++) {
							AlarmModel am = new AlarmModel();
							Element e = (Element) nodelist.item(i);
							// Reloads the local alarm for every node, so each node starts from the
							// stored fields and only the fields set below differ.
							am = dbHelper.getAlarmByRemoteId(AlarmTimeId);
							try{
							am.remoteTakenId = Integer.valueOf(parser.getValue(e, "Id"));
							}catch (NullPointerException e2){}
							am.alarmActionDate = Long.valueOf(parser.getValue(e, "Date"));
							am.alarmDosageDate = am.alarmActionDate;
							am.alarmAction = Integer.valueOf(parser.getValue(e, "Status"));
							am.alarmForUserId =alarmForUserId;
							// store only takens that are not yet known locally
							if(am.alarmAction != -1){
								if(!dbHelper.alarmTakenExists(am.remoteTakenId)){
								am.isSync = 1;
								dbHelper.insertAlarmOccurrence(am);
								}
							}

						}

					}

				}
			}
		}catch (NullPointerException npe){

		}

		
		return insertAlarmList;
	}
}
