/*
 * Accepts or declines an invitation by POSTing to a URL built once in the constructor from the
 * session API base, the accept or decline path, the device id and the code. The background step
 * sends the session's Authorization header, reads the body as XML and returns the text of the last
 * <int> element. An IOException, or an empty or unparseable body, leaves the result as an empty
 * string.
 */
package com.ixdebex.main.http;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdebex.main.communication.Urls;
import com.ixdebex.main.session.SessionManager;
import com.ixdebex.main.xml.XMLParser;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ApiInvite extends AsyncTask<String, Void, String> {

	Context context;
	String response = null;
	Urls url;
	SessionManager sm;
	String uid;
	NodeList nodel;
	String getUrl;

	public ApiInvite(Context applicationContext,String invitationCode , Boolean accept) {
		sm = new SessionManager(applicationContext);

		url = new Urls();
		url.Main = sm.getApi();
		if (invitationCode != null){
			// accept picks the path; with code ABC and accept false the URL is base + decline path
			// + deviceId=<device>&code=ABC.
			if(accept)
				getUrl = sm.getApi() + url.api_invite_accept + "deviceId=" + sm.getDevId() + "&code=" + invitationCode;
			else
				getUrl = sm.getApi() + url.api_invite_decline + "deviceId=" + sm.getDevId() + "&code=" + invitationCode;
		}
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
	protected String doInBackground(String... params) {
		String result_remote = "";
		HttpResponse response;
		HttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000); // 10seg timeout

		try
		{
			HttpPost post = new HttpPost(getUrl);
			post.setHeader("Authorization", SessionManager.getAuth());
			response = client.execute(post);

			// A reply with no entity is treated as an empty body and goes to the parser like any
			// other.
			String res = response.getEntity() != null ? EntityUtils.toString(response.getEntity()) : "";

			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(res); // getting DOM element
			if (doc != null) {
				nodel = doc.getElementsByTagName("int");
				for (int i = 0; i < nodel.getLength(); i++) {
					Element e = (Element) nodel.item(i);
					result_remote = parser.getElementValue(e);
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs whether or not the request failed, closing the connections of the client
			// created for this call.
			client.getConnectionManager().shutdown();
		}

		return result_remote;
	}

}
