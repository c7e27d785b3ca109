/*
 * Posts a new prescription with its alarm times to the API on a background thread, then writes the
 * server-assigned ids back into the local alarm rows. The constructor cancels the scheduled
 * alarms, and doInBackground hands the stored model to sendJson. sendJson builds one JSON body
 * whose alarm section depends on the model's daily, on-date or weekly flag, posts it, and pairs
 * each returned alarm-time id with a local alarm by position. onPostExecute cancels and
 * re-registers the alarms, so the schedule is rebuilt after the ids are saved.
 */
package com.ixdebex.main.http;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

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
public class AddRxToUser extends AsyncTask<String, Void, String>{
	
	/**
	 * Inserts the defined Rx on the API server and stores the returned
	 * remote alarm ids in the local database.
	 */
	
	String response = null;
	/**
	 * Model to send. doInBackground passes this same object to sendJson, so inside sendJson am and
	 * userModal refer to one instance.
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
	
	
/**
 * Holds one alarm's ids before they are written with updateAlarmRemoteValues; a new one is made
 * for each returned alarm time.
 */
public class AlarmId{
   	long RemoteRxId;
   	int RemoteAlarmId;
   	String Time;
   	boolean isSync;
   	/**
   	 * Local row key taken from the alarm's remoteRxId through intValue, so it passes through int
   	 * before being stored as long.
   	 */
   	long LocalRemoteId;
   }
	
	public AddRxToUser(Context context, UserModel am){
		this.am = am;
		dbh = new AlarmDBHelper(context.getApplicationContext());
		sm = new SessionManager(context.getApplicationContext());
		MainUserId = sm.getUserId();
		this.context = context;
		// Alarms are cancelled on the calling thread at construction, before the request starts;
		// onPostExecute sets them again.
		AlarmManagerHelper.cancelAlarms(context);
	}
	
	/**
	 * Sends the Rx described by the given model to the API.
	 * 
	 * @param userModal model of the Rx to create
	 * @return String response from API if successful, otherwise null
	 */
	
	protected String sendJson(UserModel userModal) {
		// Null flags become false so that the unboxing in the branch tests below cannot throw.
		if(userModal.IsOnDate == null)
			userModal.IsOnDate = false;
		if(userModal.IsMonthly == null)
			userModal.IsMonthly = false;
		if(userModal.IsWeekly == null)
			userModal.IsWeekly = false;
		if(userModal.IsDaily == null)
			userModal.IsDaily = false;
		HttpClient hc = new DefaultHttpClient();
		// Only the 10000 ms connect timeout is set; reading the response has no limit set here.
		HttpConnectionParams.setConnectionTimeout(hc.getParams(), 10000);
		JSONObject json = new JSONObject(); // Add to user
		JSONObject dailyAlarm = new JSONObject(); // Daily Alarm
		JSONObject onDateAlarm = new JSONObject(); // OnDate Alarm
		JSONArray WeeklyAlarms = new JSONArray(); // Weekly Alarm
		JSONArray AlarmTimes = new JSONArray();
		try { 
			HttpPost req = new HttpPost(sm.getApi()+url.addRxToUser+"deviceId="+sm.getDevId());
			req.setHeader("Authorization", SessionManager.getAuth());
			json.put("Name", userModal.getNameUTF());
			json.put("Description", userModal.getDescriptionUTF());
			// At most one section is sent. The flags are tested as daily, then on-date, then
			// weekly, so the first true one wins. With an empty AlarmTimes list, or only IsMonthly
			// set, the body carries no alarm section but is still posted.
			if(am.AlarmTimes.size() != 0){
			if(userModal.IsDaily)//add as daily
			{
				for(int i = 0; i <am.AlarmTimes.size(); i++)
				{
					JSONObject alamTimes= new JSONObject();
					// Joins the text from the hour and minute getters as hour:minute:00; no
					// padding is added here.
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
					// On-date entries send alarmTime as StopDate, where the daily and weekly
					// branches send alarmStopDate.
					alamTimes.put("StopDate",am.AlarmTimes.get(i).alarmTime);
					AlarmTimes.put(alamTimes);
				}
				//making shift
				if(userModal.isShift)
				{
					JSONObject shiftAlarm = new JSONObject();
					// Shift settings are read from the first alarm time only and apply to the
					// whole on-date alarm.
					shiftAlarm.put("ShiftType", am.AlarmTimes.get(0).shift_type);
					shiftAlarm.put("ShiftValue", am.AlarmTimes.get(0).shift);
					onDateAlarm.put("AlarmShift", shiftAlarm);
				}
				onDateAlarm.put("AlarmTimes", AlarmTimes);
				json.put("DateAlarm", onDateAlarm);
			}
			else if(userModal.IsWeekly)// add as on weekly
			{
				
				// AlarmTimes is taken to hold the same times repeated once per selected day, so
				// only the first block of size divided by the day count is sent. For example, 6
				// entries over 3 days send entries 0 and 1. At least one repeating day is
				// expected, since the count is a divisor.
				for(int i = 0; i <am.AlarmTimes.size()/userModal.getNumberOfRepeatingDays();i++ )
				{
					JSONObject alamTimes= new JSONObject();
					alamTimes.put("Time",am.AlarmTimes.get(i).getTimeHour()+":"+am.AlarmTimes.get(i).getTimeMinute()+":00");
					alamTimes.put("Dosage", am.AlarmTimes.get(i).getAlarmDosageUTF());
					alamTimes.put("IsActive",userModal.IsActive );
					alamTimes.put("OccurrenceNumber", am.AlarmTimes.get(i).OccurrenceNumber);
					alamTimes.put("StopDate",am.AlarmTimes.get(i).alarmStopDate);
					AlarmTimes.put(alamTimes);
				}
				
				// Days 0 to 6 are scanned, and every selected day gets an entry that shares the
				// same AlarmTimes array. For example, days 1 and 3 yield two WeeklyAlarms entries.
				for(int x = 0; x <= 6; x++)
				{
					if(userModal.getRepeatingDay(x)==true)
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
			// These are fixed values, UserDrugId 0 and IsActive true; the model's UserDrugId goes
			// out as DrugPackageId.
			json.put("UserDrugId", 0);
			json.put("IsActive", true);
			json.put("AddingUserId",userModal.AddingUserId);
			json.put("UserId", am.ForUserId);
			json.put("DrugPackageId", userModal.UserDrugId);
			StringEntity se = new StringEntity(json.toString()); 
			se.setContentType(new BasicHeader("Content-Type","application/json"));
			req.setEntity(se); 
			HttpResponse resp = hc.execute(req);
			if (resp!=null) {
			if (!resp.toString().equalsIgnoreCase("")) {
				InputStream in= resp.getEntity().getContent();
				String re = convertStreamToString(in);
				AlarmModel retAm = new AlarmModel();
				JSONObject jObject = new JSONObject(re);
				// Response Id is the new remote Rx id. A parse failure here throws into the outer
				// catch, and the method returns null.
				retAm.rx_id = Long.valueOf(jObject.getString("Id"));
				if(retAm.rx_id!=-1)
				{
					if(!jObject.isNull("DateAlarmId"))
					{
						JSONObject DateAlarmId = jObject.getJSONObject("DateAlarmId");
						retAm.DateAlarmId = Long.valueOf(DateAlarmId.getString("Id"));
						JSONArray prods = DateAlarmId.getJSONArray("AlarmTimeIds");
						// Ids are paired with local alarms by index, and only when the counts
						// match; otherwise nothing is written for this section. A JSONException on
						// one element skips only that element.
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
							// With every new AlarmTime we need to find its local (SQLite) DB RemoteId to be able to sync it
						Integer temporary_counter = 0;
						// The counter runs across all days and pairs the returned ids in order
						// with AlarmTimes. For example, 2 times over 3 days map six returned ids
						// to entries 0 to 5, matching the per-day layout sent above. It advances
						// only after a successful write.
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
												temp.LocalRemoteId = am.AlarmTimes.get(temporary_counter).remoteRxId.intValue();
												temp.isSync = true;
												dbh.updateAlarmRemoteValues(temp.LocalRemoteId,temp.RemoteAlarmId,temp.RemoteRxId,temp.isSync);
												temporary_counter++;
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
				// With Id -1, or any ":-" in the body (as a negative value right after a key would
				// give), the caller gets a fixed marker string instead of the JSON, and in the
				// first case no ids are saved.
				if(re.contains(":-"))
				{
					re = "blad api";
				}
				return re;
			}}
		} catch (Exception e) {
			// Network, HTTP and JSON errors all end here, and the method then returns null. Ids
			// already written before the error stay written.
			e.printStackTrace();
		} finally {
			// Runs on both the success and the error path, releasing the client's connections.
			hc.getConnectionManager().shutdown();
		}
		return null;
	}
	
	String convertStreamToString(InputStream is) {  
	    // The \A delimiter matches only at the start of input, so the whole stream comes back as
	    // one token; an empty stream yields "".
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
		// Cancelling and then setting rebuilds the schedule from the updated rows. This runs
		// whether sendJson returned a body or null.
		AlarmManagerHelper.cancelAlarms(context);
		AlarmManagerHelper.setAlarms(context);
		Log.i(getClass().getName(), "Async DrugActionOnTime add Post");  
		} 
	
	@Override  
	protected void onPreExecute() {  
			super.onPreExecute();  

		}  
}
