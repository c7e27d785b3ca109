/*
 * Runs one appointment operation against the remote API on a background thread and mirrors the
 * outcome into the local alarm database. The type field, fixed at construction, picks the
 * operation: 0 add, 1 delete, 2 fetch one and insert, 3 fetch all for a user and insert, 4 edit, 5
 * change active state, 6 fetch one and update. doInBackground builds each request from the
 * session's API base, the device number and the session Authorization header, then reads the whole
 * reply body. Depending on the type, it updates the model from that body or hands XML replies to
 * checkXML, which writes each parsed appointment through dbh. The reply body is the task result.
 */
package com.ixdebex.main.http.Appointment;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixdebex.main.communication.Urls;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.interfaces.Appointments;
import com.ixdebex.main.models.AppointmentModel;
import com.ixdebex.main.session.SessionManager;
import com.ixdebex.main.xml.XMLParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AppointmentManager extends AsyncTask <String, Void, String> implements Appointments {
	 
	/** Defining Variables */
	ArrayList <NameValuePair> postParameters;
	SessionManager sm;
	AppointmentModel appointmentModel;
	AlarmDBHelper dbh;
	String deviceNumber;
	String getReg;
	String response=null;
	Urls url = new Urls();
	/**
	 * Defaults to 0, so an instance built with the two-argument constructor performs an add.
	 */
	Integer type = 0;
	
	public AppointmentManager( Context context ,AppointmentModel appointmentModel) {
		sm = new SessionManager(context.getApplicationContext());
		dbh = new AlarmDBHelper(context.getApplicationContext());
		// The device number is read from the session once here and reused for every request this
		// task makes.
		deviceNumber = sm.getDevId();
		this.appointmentModel = appointmentModel;
	}
	public AppointmentManager(  Context context,AppointmentModel appointmentModel,int type) {
		sm = new SessionManager(context.getApplicationContext());
		dbh = new AlarmDBHelper(context.getApplicationContext());
		deviceNumber = sm.getDevId();
		this.appointmentModel = appointmentModel;
		url.Main = sm.getApi();
		this.type = type;
	}
	String convertStreamToString(java.io.InputStream is) {
	    // The \A delimiter matches only at the start of input, so next() returns the entire stream
	    // as one token; an empty body yields "", and closing the Scanner in finally also closes
	    // the stream.
	    java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
	    try {
	        return s.hasNext() ? s.next() : "";
	    } finally {
	        s.close();
	    }
	}
	
	@Override
	protected String doInBackground(String... par) {
		HttpClient client = new DefaultHttpClient();
		// Only the connection timeout is set, 10000 ms; the wait for the reply after connecting is
		// not bounded here.
		HttpConnectionParams.setConnectionTimeout(client.getParams(),
				10000); //Timeout Limit
		HttpResponse response;

		JSONObject json = new JSONObject();
		String res = "";
		try{
			HttpPost post;
			switch(type)
			{
			
				case 0: // add appointment
				{
					post = new HttpPost(sm.getApi()+url.user_addAppointment + "deviceNumber="+ deviceNumber);
					post.setHeader("Authorization", SessionManager.getAuth());
					json.put("UserCallendar", appointmentModel.UserCallendar);
					// Model dates are in milliseconds and the server takes seconds; integer
					// division drops the fraction, so 90500 ms is sent as 90.
					json.put("Date", appointmentModel.Date/1000);
					json.put("Location", appointmentModel.Location);
					json.put("Title", appointmentModel.Title);
					json.put("Description", appointmentModel.Description);
					json.put("UserInvited", appointmentModel.UserInvited);
					json.put("IsActive", appointmentModel.IsActive);
					StringEntity se = new StringEntity( json.toString());  
					se.setContentType(new BasicHeader("Content-Type", "application/json"));
					post.setEntity(se);
					response = client.execute(post);
		
		            /*Checking response */
					if(response!=null){
						InputStream in = response.getEntity().getContent(); //Get the data in the entity
						res= convertStreamToString(in);
						
						if(res!=null){
							try{
								// The add reply is expected to be the new server id as plain
								// digits; storing it as RemoteId lets later delete, get, edit and
								// activate calls address the row. A non-numeric reply throws
								// NumberFormatException, which this catch does not cover, so the
								// outer catch ends the task with the local row left unsynced.
								appointmentModel.RemoteId = Integer.valueOf(res);
								appointmentModel.IsSync = true;
								dbh.updateAppointment(appointmentModel);
							}catch(NullPointerException e){}
						}
					}
					break;
				}
 				
				case 1: // delete appointment
				{
					// Uses the RemoteId from an earlier successful add; the reply is returned as
					// the result, but nothing local changes.
					post = new HttpPost(sm.getApi()+url.user_delAppointment + "appId="+ appointmentModel.RemoteId + "&deviceNumber="+ deviceNumber);
					post.setHeader("Authorization", SessionManager.getAuth());
					response = client.execute(post);
		  
					if(response!=null){
						InputStream in = response.getEntity().getContent(); //Get the data in the entity
						res = convertStreamToString(in);
					}
					break;
				}
			
				
				case 2: // get appointment and insert it locally
				{
					HttpGet get = new HttpGet(sm.getApi()+url.user_getAppointment + "appId="+ appointmentModel.RemoteId + "&deviceNumber="+ deviceNumber);
					get.setHeader("Authorization", SessionManager.getAuth());
		  
					get.setHeader(new BasicHeader("Content-Type","application/xml"));
		            response = client.execute(get);
		  
					if(response!=null){
						InputStream in = response.getEntity().getContent(); //Get the data in the entity
						res = convertStreamToString(in);
						checkXML(res,true);
					}
					break;
				}
		 
				case 3: // get all appointments and insert them locally
				{
					
					// UserInvited supplies the user id here, so for a full fetch the passed model
					// needs only that field set.
					HttpGet All = new HttpGet(sm.getApi()+url.user_getAllAppointments + "userId="+ appointmentModel.UserInvited + "&deviceNumber="+ deviceNumber);
					All.setHeader("Authorization", SessionManager.getAuth());
					
					All.setHeader(new BasicHeader("Content-Type","application/xml"));
					response = client.execute(All);
		  
					if(response!=null){
						InputStream in = response.getEntity().getContent(); //Get the data in the entity
						res = convertStreamToString(in);
						checkXML(res,true);
					}
					break;
				
				}
				case 4: // edit appointment
				{
					post = new HttpPost(sm.getApi()+url.user_editAppointment + "deviceNumber="+ deviceNumber);
					post.setHeader("Authorization", SessionManager.getAuth());
		
					// Edit sends Id in place of UserCallendar and UserInvited, so an edit does not
					// change those two fields.
					json.put("Id", appointmentModel.RemoteId);
					json.put("Date", appointmentModel.Date/1000);
					json.put("Location", appointmentModel.Location);
					json.put("Title", appointmentModel.Title);
					json.put("Description", appointmentModel.Description);
					json.put("IsActive", appointmentModel.IsActive);
					StringEntity sse = new StringEntity( json.toString());  
					sse.setContentType(new BasicHeader("Content-Type", "application/json"));
					post.setEntity(sse);
					response = client.execute(post);

					if(response!=null){
						InputStream in = response.getEntity().getContent(); //Get the data in the entity
						res = convertStreamToString(in);
						try{
							if(res!=null){
								// Only a body of "1", in any letter case, counts as success and
								// marks the local row synced; any other reply is logged and the
								// row stays unsynced.
								if(res.equalsIgnoreCase("1")){
									appointmentModel.IsSync = true;
									dbh.updateAppointment(appointmentModel);
								}else
									Log.e("updateApp","failed "+res);
							}
						}catch(NullPointerException e){}
					}
					break;
				}
 				
				case 5: // change active state of appointment
				{
					// As with delete, the reply is returned but is not checked or stored locally.
					post = new HttpPost(sm.getApi()+url.user_activateAppointment + "appId="+ appointmentModel.RemoteId + "&deviceNumber="+ deviceNumber);
					post.setHeader("Authorization", SessionManager.getAuth());
					response = client.execute(post);
		  
					if(response!=null){
						InputStream in = response.getEntity().getContent(); //Get the data in the entity
						res = convertStreamToString(in);
					}
					break;
				}
				case 6: // get appointment and update it locally
				{
					HttpGet gaet = new HttpGet(sm.getApi()+url.user_getAppointment + "appId="+ appointmentModel.RemoteId + "&deviceNumber="+ deviceNumber);
					gaet.setHeader("Authorization", SessionManager.getAuth());
					
					gaet.setHeader(new BasicHeader("Content-Type","application/xml"));
					response = client.execute(gaet);
		  
					if(response!=null){
						InputStream in = response.getEntity().getContent(); //Get the data in the entity
						res = convertStreamToString(in);
						// Passing false makes checkXML update the existing local row instead of
						// inserting a second one.
						checkXML(res,false);
					}
					break;
				}
					default:
						break;
			}
		  
		
		
		}catch(Exception e){
			// Any failure, including a parse error inside checkXML, ends up here; res keeps
			// whatever body was read before, or "" if none was.
			e.printStackTrace();
			
		}

		finally{
			// Shuts down the per-task client whether or not the request threw, releasing its
			// connections.
			client.getConnectionManager().shutdown();
		}
		return res;


	}
	
	
	
	@Override
	protected void onPostExecute(String res) {
		super.onPostExecute(res);
	}

	@Override
	protected void onPreExecute() {
		
		super.onPreExecute();
	}

	@Override
	public int createApp(AppointmentModel appointmentModel) {
		// Does no work and returns 0; the operations run only by executing the task with a type.
		return 0;
	}

	/**
	 * Walks each Appointments element of the reply, copies its child values into
	 * remote_appointment and passes it to dbh for insert or update. A non-numeric Id,
	 * UserCallendar, UserInvited or Date throws NumberFormatException out of this method, so later
	 * elements are not written. The return value is 0 in every case.
	 */
	public long checkXML(String res,boolean insert) {
		AppointmentModel remote_appointment;
		XMLParser parser = new XMLParser();
		String xml = res; // XML from the server response
		NodeList nodelist = parser.getDomElement(xml).getElementsByTagName("Appointments");

		if (nodelist != null) {
			// One model object serves all elements; each pass overwrites its fields before handing
			// it to dbh.
			remote_appointment = new AppointmentModel();
			if(nodelist.getLength()!=0)
				for (int i = 0; i < nodelist.getLength(); i++) {
					Element e = (Element) nodelist.item(i);
					remote_appointment.RemoteId = Integer.valueOf(parser.getValue(e, "Id"));
					remote_appointment.UserCallendar = Integer.valueOf(parser.getValue(e, "UserCallendar"));
					remote_appointment.UserInvited = Integer.valueOf(parser.getValue(e, "UserInvited"));
					// The server sends seconds, as it was given them; Date is held in milliseconds.
					remote_appointment.Date = Long.valueOf(parser.getValue(e, "Date")) * 1000;
					remote_appointment.Title = String.valueOf(parser.getValue(e, "Title"));
					remote_appointment.Location = String.valueOf(parser.getValue(e, "Location"));
					remote_appointment.Description = String.valueOf(parser.getValue(e, "Description"));
					// Boolean.valueOf gives true only for "true" in any letter case; any other
					// text, including null, gives false.
					remote_appointment.IsActive = Boolean.valueOf(parser.getValue(e, "IsActive"));
					remote_appointment.IsSync = true;
					if(insert)
						dbh.addNewAppointment(remote_appointment);
					else
						dbh.updateAppointment(remote_appointment);
					
				}
		}
		return 0;
	}
	
	
	@Override
	public int deleteApp(AppointmentModel appointmentModel) {
		// Returns 0 without contacting the server; deletion is done by running the task with type
		// 1.
		return 0;
	}
	
	@Override
	public int setInactive(AppointmentModel appointmentModel) {
		// Returns 0 without doing any work; the active state is changed by running the task with
		// type 5.
		return 0;
	}
}
