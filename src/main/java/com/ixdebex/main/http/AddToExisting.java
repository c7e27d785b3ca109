/*
 * Adds new dosages to a prescription that already exists on the API and records the returned alarm
 * ids locally, running off the main thread as an AsyncTask. The constructor keeps the model and a
 * list of only the newly added weekly dosages, and cancels the scheduled alarms. sendJson picks
 * the daily or weekly endpoint from the model's flags, builds the alarm section, posts it, and
 * writes ids back through AlarmDBHelper. For weekly replies, ids already known locally are skipped
 * and the rest are paired in order with that list. onPostExecute sets the alarms again.
 */
package com.ixdebex.main.http;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdebex.main.alarmmanager.AlarmManagerHelper;
import com.ixdebex.main.communication.Urls;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.models.AlarmModel;
import com.ixdebex.main.models.UserModel;
import com.ixdebex.main.session.SessionManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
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

@SuppressWarnings("deprecation")
public class AddToExisting extends AsyncTask<String, Void, String>{
	
	/**
	 * Adds dosages to an existing Rx on the API server.
	 */
	
	String response = null;
	/**
	 * Model to send. doInBackground passes this same object to sendJson, so am and userModal there
	 * are one instance.
	 */
	UserModel am;
	SessionManager sm;
	Urls url = new Urls();
    ArrayList<NameValuePair> postParameters;
    String getReg;
    String MainUserId;
    Calendar cal;
    AlarmDBHelper dbh;
    Context context;
    
    public class AlarmId{
    	long RemoteRxId;
    	int RemoteAlarmId;
    	String Time;
    	boolean isSync;
    	long LocalRemoteId;
    }
    
    /**
     * Newly added weekly dosages, in the order the server's new ids are matched to them. The
     * constructor replaces this initial empty list with the caller's list.
     */
    ArrayList<AlarmModel> wamOnly = new ArrayList<AlarmModel>();
    
    public AddToExisting(Context context, UserModel modal, ArrayList<AlarmModel>weeklyAddedDosagesOnly){
    	this.am = modal;
		dbh = new AlarmDBHelper(context.getApplicationContext());
		sm = new SessionManager(context.getApplicationContext());
		MainUserId = sm.getUserId();
		this.context = context;
		wamOnly = weeklyAddedDosagesOnly;
		// Alarms stay cancelled from here until onPostExecute sets them.
		AlarmManagerHelper.cancelAlarms(context);
	}
    /**
     * add dosages to existing Rx
     * @param userModal model holding the dosages to add
     * @return String response from API if successful, otherwise null
     */
	
	protected String sendJson(UserModel userModal) {
		HttpClient hc = new DefaultHttpClient();
		// Only the 10000 ms connect timeout is set; reading the response has no limit set here.
		HttpConnectionParams.setConnectionTimeout(hc.getParams(), 10000);
		JSONObject json = new JSONObject(); // Add to user
		JSONObject dailyAlarm = new JSONObject(); // Daily Alarm
		JSONObject onDateAlarm = new JSONObject(); // OnDate Alarm
		JSONArray WeeklyAlarms = new JSONArray(); // Weekly Alarm
		JSONArray AlarmTimes = new JSONArray();
		HttpPost req = null;
		// Null flags, including isShift here, default to false so that the boolean tests below
		// unbox without throwing.
		if(userModal.IsOnDate == null)
			userModal.IsOnDate = false;
		if(userModal.IsMonthly == null)
			userModal.IsMonthly = false;
		if(userModal.IsWeekly == null)
			userModal.IsWeekly = false;
		if(userModal.IsDaily == null)
			userModal.IsDaily = false;
		if(userModal.isShift == null)
			userModal.isShift = false;
		// An on-date dose goes to the same address, in the DateAlarm body built below.
		if(userModal.IsDaily || userModal.IsOnDate) // add as daily
		{
			// The target Rx comes from the rx_id of the first alarm time, so AlarmTimes must hold
			// at least one entry. Daily and on-date share this endpoint.
			req = new HttpPost(sm.getApi()+url.add_daily_to_existing+"alarmId="+am.AlarmTimes.get(0).rx_id+"&deviceId="+sm.getDevId());
		}
		// Tested after the daily check, so when a model is flagged both daily and weekly, this
		// later assignment decides the endpoint.
		if(userModal.IsWeekly) // add as weekly
		{
				req = new HttpPost(sm.getApi()+url.add_weekly_to_existing+"alarmId="+am.AlarmTimes.get(0).rx_id+"&deviceId="+sm.getDevId());
		}
		// req is assigned only for daily, on-date or weekly models, and this call runs outside the
		// try block.
		req.setHeader("Authorization", SessionManager.getAuth());
		try {
			if(am.AlarmTimes.size() != 0){
			// Branch order is daily, then on-date, then weekly, so the first true flag decides
			// which section the body carries.
			if(userModal.IsDaily)//add as daily
			{
				for(int i = 0; i <am.AlarmTimes.size(); i++)
				{
					JSONObject alamTimes= new JSONObject();
					alamTimes.put("Time",am.AlarmTimes.get(i).getTimeHour()+":"+am.AlarmTimes.get(i).getTimeMinute()+":00");
					alamTimes.put("Dosage", am.AlarmTimes.get(i).getAlarmDosageUTF());
					alamTimes.put("IsActive", userModal.IsActive);
					alamTimes.put("OccurrenceNumber", am.AlarmTimes.get(i).OccurrenceNumber);
					alamTimes.put("StopDate",am.AlarmTimes.get(i).alarmStopDate);
					AlarmTimes.put(alamTimes);
				}
				dailyAlarm.put("AlarmTimes", AlarmTimes);
				json.put("DailyAlarm", dailyAlarm);
			}
			else if(userModal.IsOnDate)// add as on date
			{
				for(int i = 0; i <am.AlarmTimes.size(); i++)
				{
					JSONObject alamTimes= new JSONObject();
					alamTimes.put("Time",am.AlarmTimes.get(i).getTimeHour()+":"+am.AlarmTimes.get(i).getTimeMinute()+":00");
					alamTimes.put("Dosage", am.AlarmTimes.get(i).getAlarmDosageUTF());
					alamTimes.put("IsActive", userModal.IsActive);
					alamTimes.put("OccurrenceNumber", am.AlarmTimes.get(i).OccurrenceNumber);
					// On-date entries send alarmTime as StopDate, where the other branches send
					// alarmStopDate.
					alamTimes.put("StopDate",am.AlarmTimes.get(i).alarmTime);
					AlarmTimes.put(alamTimes);
				}
				//making shift
				if(userModal.isShift)
				{
					JSONObject shiftAlarm = new JSONObject();
					// Shift settings come from the first alarm time only.
					shiftAlarm.put("ShiftType", am.AlarmTimes.get(0).shift_type);
					shiftAlarm.put("ShiftValue", am.AlarmTimes.get(0).shift);
					onDateAlarm.put("AlarmShift", shiftAlarm);
				}
				onDateAlarm.put("AlarmTimes", AlarmTimes);
				json.put("DateAlarm", onDateAlarm);
			}
			else if(userModal.IsWeekly)// add as on weekly
			{
				// Every entry in AlarmTimes is sent once, with no per-day division.
				for(int i = 0; i <am.AlarmTimes.size(); i++)
				{
					JSONObject alamTimes= new JSONObject();
					alamTimes.put("Time",am.AlarmTimes.get(i).getTimeHour()+":"+am.AlarmTimes.get(i).getTimeMinute()+":00");
					alamTimes.put("Dosage", am.AlarmTimes.get(i).getAlarmDosageUTF());
					alamTimes.put("IsActive", userModal.IsActive);
					alamTimes.put("OccurrenceNumber", am.AlarmTimes.get(i).OccurrenceNumber);
					alamTimes.put("StopDate",am.AlarmTimes.get(i).alarmStopDate);
					AlarmTimes.put(alamTimes);
				}
				for(int x = 0; x <= 6; x++)
				{
					// The set of days comes from the first alarm time's repeating days, not from
					// the model. Each selected day from 0 to 6 shares the one AlarmTimes array.
					if(am.AlarmTimes.get(0).getRepeatingDay(x)==true)
					{
						JSONObject WeekAlarms = new JSONObject();
						WeekAlarms.put("DayOfWeek",x);
						WeekAlarms.put("StartDate", 1);
						WeekAlarms.put("AlarmTimes", AlarmTimes);
						WeeklyAlarms.put(WeekAlarms);
					}
				}
				json.put("WeeklyAlarms", WeeklyAlarms);
			}
			}
			// Only the user ids and the alarm section go in the body; the Rx itself is named by
			// the alarmId parameter in the URL.
			json.put("AddingUserId",userModal.AddingUserId);
			json.put("UserId", userModal.ForUserId);
			StringEntity se = new StringEntity(json.toString()); 
			se.setContentType(new BasicHeader("Content-Type","application/json"));
			req.setEntity(se); 
			HttpResponse resp = hc.execute(req);
			if (resp!=null) {
				// There is no empty-body check. An empty or non-JSON body fails parsing, and the
				// method returns null through the catch.
				InputStream in= resp.getEntity().getContent();
				String re = convertStreamToString(in); 
				AlarmModel retAm = new AlarmModel();
				JSONObject jObject = new JSONObject(re);
				retAm.rx_id = Long.valueOf(jObject.getString("Id"));
				if(retAm.rx_id!=-1)
				{
					if(!jObject.isNull("DateAlarmId"))
					{
						JSONObject DateAlarmId = jObject.getJSONObject("DateAlarmId");
						retAm.DateAlarmId = Long.valueOf(DateAlarmId.getString("Id"));
						JSONArray prods = DateAlarmId.getJSONArray("AlarmTimeIds");
						// Returned ids are paired with AlarmTimes by index, and only when the
						// counts match. A JSONException on one element skips that element.
						if (prods.length() == am.AlarmTimes.size()) {
						for(int i = 0; i < prods.length(); i++)
						{
							AlarmId temp = new AlarmId();
							JSONObject oneObject = null;
								try {
									oneObject = prods.getJSONObject(i);
									temp.RemoteRxId = retAm.rx_id;
									temp.RemoteAlarmId = Integer.valueOf(oneObject.getString("Id"));
									temp.Time = oneObject.getString("Time");
									temp.LocalRemoteId = am.AlarmTimes.get(i).remoteRxId.intValue();
									temp.isSync = true;
									dbh.updateAlarmRemoteValues(temp.LocalRemoteId,temp.RemoteAlarmId,temp.RemoteRxId,temp.isSync);
								} catch (JSONException e) {
									
								}
						}
						}
					}
					if(!jObject.isNull("DailyAlarmId"))
					{
						JSONObject DailyAlarmId = jObject.getJSONObject("DailyAlarmId");
						retAm.DailyAlarmId = Long.valueOf(DailyAlarmId.getString("Id"));
						JSONArray prods = DailyAlarmId.getJSONArray("AlarmTimeIds");
						// Same rule as the on-date section: pairing by index happens only when the
						// returned count equals the number of alarm times.
						if(prods.length() == am.AlarmTimes.size())
						{
						for(int i = 0; i < prods.length(); i++)
						{
							AlarmId temp = new AlarmId();
							JSONObject oneObject = null;
								try {
									oneObject = prods.getJSONObject(i);
									temp.RemoteRxId = retAm.rx_id;
									temp.RemoteAlarmId = Integer.valueOf(oneObject.getString("Id"));
									temp.Time = oneObject.getString("Time");
									temp.LocalRemoteId = am.AlarmTimes.get(i).remoteRxId.intValue();
									temp.isSync = true;
									dbh.updateAlarmRemoteValues(temp.LocalRemoteId,temp.RemoteAlarmId,temp.RemoteRxId,temp.isSync);
								} catch (JSONException e) {
								}
							}
						}
					}
					if(!jObject.isNull("WeeklyAlarmIds"))
					{
						JSONArray WeeklyAlarmIds = jObject.getJSONArray("WeeklyAlarmIds");
						if(WeeklyAlarmIds.length() != 0)
						{
							// only alarms not yet stored locally are matched with the newly added dosages
							Integer temporary_counter = 0;
							// The counter indexes wamOnly, not AlarmTimes, and advances only when
							// an id is new and written. For example, if a day returns ids 10, 11
							// and 12 and 10 and 11 already exist locally, 12 goes to wamOnly entry
							// 0 and the next new id goes to entry 1.
							for(int i = 0; i < WeeklyAlarmIds.length(); i++)
							{
								if(!WeeklyAlarmIds.getJSONObject(i).isNull("Id"))
								{
									JSONObject WeeklyAlarmId = WeeklyAlarmIds.getJSONObject(i);
									JSONArray alarmsWeekly = WeeklyAlarmId.getJSONArray("AlarmTimeIds");
									if(alarmsWeekly.length() != 0)
									{
										for(int x = 0; x < alarmsWeekly.length();x++)
										{
											JSONObject weekObject = alarmsWeekly.getJSONObject(x);
											AlarmId temp = new AlarmId();
												try {
													temp.RemoteRxId = retAm.rx_id;
													temp.RemoteAlarmId =Integer.valueOf(weekObject.getString("Id"));
													temp.Time = weekObject.getString("Time");
													// alarmExists is keyed by the remote alarm id from
													// the reply. A JSONException on an element skips it
													// without moving the counter.
													if(!dbh.alarmExists(Integer.valueOf(weekObject.getString("Id"))))
													{
													temp.LocalRemoteId = wamOnly.get(temporary_counter).remoteRxId.intValue();
													temp.isSync = true;
													dbh.updateAlarmRemoteValues(temp.LocalRemoteId,temp.RemoteAlarmId,temp.RemoteRxId,temp.isSync);
													temporary_counter++;
													}
												} catch (JSONException e) {
													
												}
										}
									}
							}
							}
						}
					}
					if(!jObject.isNull("MonthlyAlarmIds"))
					{
						
					}
					
				}
				else
				{
					re = "blad api";
				}
				// With Id -1, or any ":-" in the body, the caller gets a fixed marker string
				// instead of the JSON.
				if(re.contains(":-"))
				{
					re = "blad api";
				}
				return re;
			}// end of if null
		} catch (Exception e) {
			// Network, HTTP and JSON errors end here, and the method returns null. Ids already
			// written stay written.
			e.printStackTrace();
		} finally {
			// Runs on both the success and the error path, releasing the client's connections.
			hc.getConnectionManager().shutdown();
		}
		return null;
	}
	
	String convertStreamToString(InputStream is) {  
	    // The \A delimiter makes the whole stream one token; an empty stream yields "".
	    Scanner s = new Scanner(is).useDelimiter("\\A");  
	    return s.hasNext() ? s.next() : "";  
	}   
	
	@Override  
	protected String doInBackground(String... par) {  
		String res = null;  
		// Execute parameters are ignored; the model comes from the constructor.
		res = sendJson(am);  
		return res;  
	}
	
	@Override  
	protected void onPostExecute(String res) {  
		super.onPostExecute(res); 
		// Only sets the alarms, since the cancel already happened in the constructor. This runs
		// whether sendJson returned a body or null.
		AlarmManagerHelper.setAlarms(context);
		
		} 
	
	@Override  
	protected void onPreExecute() {  
		super.onPreExecute();  
		}  
}
