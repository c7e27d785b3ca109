package com.ixdebex.main.http;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixdebex.main.communication.Urls;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.models.LocalUserModel;
import com.ixdebex.main.session.SessionManager;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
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
import org.json.JSONObject;

/**
 * Background task that posts a missed dose message for the current user. The result is the server
 * reply, or null when nothing was sent or the send failed.
 */
public class SendMessageForCaregiver extends AsyncTask <String, Void, String>{
	 
	/** Defining Variables */
	ArrayList <NameValuePair> postParameters;
	SessionManager sm;
	Integer UserId;
	String msg,getReg;
	ArrayList <LocalUserModel> localUserModels;

	String title;
    AlarmDBHelper dbHelper;
	Context context;
	String response=null;
	Urls url = new Urls();
	public SendMessageForCaregiver(Context context, String msg) {
		sm = new SessionManager(context);
		dbHelper = new AlarmDBHelper(context);

		this.context = context;
		this.msg = msg;
		// Loaded once, at construction. doInBackground sends only when this list is not empty, and
		// its first entry becomes the recipient.
		localUserModels = dbHelper.getAllLocalUserListWithUppers(sm.getUserId());

		url.Main = sm.getApi();
	}
    public String formatUtf(String stringinput){
    	String s = null;
	     try {
	    	// Re-reads the UTF-8 bytes as ISO-8859-1 so each byte becomes one char, e.g. "é"
	    	// becomes two chars. StringEntity's default ISO-8859-1 encoding then writes the
	    	// original UTF-8 bytes. Returns null if the conversion throws.
	    	s = new String(stringinput.getBytes("UTF-8"), "ISO-8859-1");
	      } catch (UnsupportedEncodingException e) {
	          Log.e("utf8", "conversion rDescription", e);
	    }   
	return s;
    }
    /**
     * Sends a missed dose message to the first linked user
     * @param msg
     * @return the server reply, "-99" without a response, or null on error
     */
	protected String sendJson(String msg) {

				   // initialize message response string
		String loginReply=null;
		HttpClient client = new DefaultHttpClient();
		// This limits only how long connecting may take, 10 s. No read timeout is set here.
		HttpConnectionParams.setConnectionTimeout(client.getParams(),
		  10000); //Timeout Limit
		HttpResponse response;

		JSONObject json = new JSONObject();
		 
		try{
		HttpPost post = new HttpPost(sm.getApi()+url.send_message + "deviceId="+ sm.getDevId());
		post.setHeader("Authorization", SessionManager.getAuth());
		json.put("AddingUserId", sm.getUserId());
		json.put("UserId", localUserModels.get(0).getUserId());

		json.put("Message", formatUtf(msg));
		// The title is the current user's name plus " missed dose!", taken from the first user
		// details row. If there is no row, the call throws and the method returns null.
		json.put("Title", formatUtf(dbHelper.getUserDetails(sm.getUserId()).get(0).getName()+ " missed dose!"));
		StringEntity se = new StringEntity( json.toString());  
        se.setContentType(new BasicHeader("Content-Type", "application/json"));
        post.setEntity(se);
        response = client.execute(post);

          /*
		  Checking response
		  */
		  if(response!=null){
		   InputStream in = response.getEntity().getContent(); //Get the data in the entity
		   loginReply= convertStreamToString(in);
		   in.close();

		   }
		else
			loginReply="-99";
		  

		}catch(Exception e){
		e.printStackTrace();
		loginReply=null;
		}finally{
		client.getConnectionManager().shutdown();
		}

		return loginReply;
		}
	
 

	/**
	 * Check if the input is an integer
	 * @param input
	 * @return
	 */
	public boolean isInteger(String input) {
		try {
			Integer.parseInt(input);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	/**
	 * Read the data from the input stream and put it into a string
	 * @param is
	 * @return
	 */
	String convertStreamToString(java.io.InputStream is) {
		// "\A" matches only at the start of input, so one token holds the whole stream. An empty
		// stream gives "".
		java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}
	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 * Sends the message only if there is a linked user
	 */
	@Override
	protected String doInBackground(String... par) {

		String res = null;

		// Without a linked user no request is made and the result is null.
		if(localUserModels != null && localUserModels.size()!=0){
			res = sendJson(msg);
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

}
