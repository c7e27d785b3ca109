package com.ixdebex.main.http;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdebex.main.communication.Urls;
import com.ixdebex.main.session.SessionManager;

import org.json.JSONObject;

/**
 * Background task that posts a message from the session user to another user. The result is the
 * server reply (the new message's id), or null when the send failed.
 */
public class SendMessage extends AsyncTask<String, Void, String> {

	SessionManager sm;
	Integer userId;
	String msg, title;
	Urls url = new Urls();

	public SendMessage(Context context, Integer userId, String msg, String title) {
		sm = new SessionManager(context);
		this.userId = userId;
		this.msg = msg;
		this.title = title;
		url.Main = sm.getApi();
	}

	@Override
	protected String doInBackground(String... par) {
		try {
			JSONObject json = new JSONObject();
			json.put("AddingUserId", sm.getUserId());
			json.put("UserId", userId);
			json.put("Message", msg);
			json.put("Title", title);
			return CustomHttpClient.executeHttpJsonPost(sm.getApi() + url.send_message + "deviceId=" + sm.getDevId(), json);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
