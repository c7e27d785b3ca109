/*
 * Posts a user report as form parameters to a reports server on a background thread. The
 * constructor builds the parameters, and doInBackground sends them once through CustomHttpClient.
 */
package com.ixdebex.main.http;

import android.os.AsyncTask;
import android.util.Log;

import com.ixdebex.main.communication.Urls;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SendReport extends AsyncTask <String, Void, String>{
	 
	/** Defining Variables */
	String error_ean;
	Urls urls = new Urls();
	ArrayList <NameValuePair> postParameters;
	
	String userId;
	String appId;
	
	public SendReport(String userId,String topic,String msg) {
		
		
		if(msg!=null)
			try {
				// Re-encodes the text: its UTF-8 bytes are read back as ISO-8859-1, so each
				// non-ASCII character becomes two to four characters, one per byte. A null message
				// is passed on as null.
				msg = new String(msg.getBytes("UTF-8"), "ISO-8859-1");
			} catch (UnsupportedEncodingException e) {
				Log.e("utf8", "conversion",e);
			}

		postParameters = new ArrayList<NameValuePair>();
		
		postParameters.add(new BasicNameValuePair("action", "poket_report"));
		postParameters.add(new BasicNameValuePair("msg", msg));
		postParameters.add(new BasicNameValuePair("userid", userId));
		postParameters.add(new BasicNameValuePair("title", topic));
		
	}
	@Override
	protected void onPreExecute() {
		
	}
	@Override
	protected String doInBackground(String... par) {
		
		try {
			
			// The server reply is discarded and exceptions are only printed, so the result does
			// not show whether the report arrived.
			CustomHttpClient.executeHttpOldApiPost(Urls.server("http://reports.example/") + "index.php?", postParameters);
 
		} catch (Exception e) {
			e.printStackTrace();
		}

		return error_ean;
		
	}
	
	
	

	@Override
	protected void onPostExecute(String error_ean) {
		super.onPostExecute(error_ean);
	}
}
