package com.ixdebex.main.http;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdebex.main.communication.Urls;
import com.ixdebex.main.session.SessionManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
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
		HttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
		try {
			HttpPost post = new HttpPost(sm.getApi() + url.send_message + "deviceId=" + sm.getDevId());
			post.setHeader("Authorization", SessionManager.getAuth());
			JSONObject json = new JSONObject();
			json.put("AddingUserId", sm.getUserId());
			json.put("UserId", userId);
			json.put("Message", msg);
			json.put("Title", title);
			StringEntity se = new StringEntity(json.toString(), "UTF-8");
			se.setContentType(new BasicHeader("Content-Type", "application/json"));
			post.setEntity(se);
			HttpResponse response = client.execute(post);
			return EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
