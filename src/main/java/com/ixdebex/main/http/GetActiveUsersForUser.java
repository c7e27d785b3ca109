/*
 * Fetches the users linked above the session user as XML and adds the ones not yet stored to the
 * local database. doInBackground sends an authorized GET, turns each User element into a
 * LocalUserModel by matching child element names, derives RoleId from the Role element's Id and
 * calls createUserLocal for ids that userExist does not find. The result is the raw body, "-1"
 * when execute returns no response, or "null" when an exception happens before the body is read.
 * The FirstLaunch flag is stored by the constructor but not read by any of the methods shown.
 */
package com.ixdebex.main.http;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdebex.main.communication.Urls;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.models.LocalUserModel;
import com.ixdebex.main.session.SessionManager;
import com.ixdebex.main.xml.XMLParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetActiveUsersForUser extends AsyncTask<String, Void, String> {

	SessionManager sm;
	AlarmDBHelper dbh;
	Context context;
	/**
	 * Holds the raw response body, which becomes the task's result.
	 */
	String respo = null;
	Urls urls = new Urls();
	NodeList nodelist;
	Boolean FirstLaunch;

	public GetActiveUsersForUser(Context ctx, Boolean frstlaunch) {
		this.context = ctx;
		this.dbh = new AlarmDBHelper(context);
		this.sm = new SessionManager(context);
		this.FirstLaunch = frstlaunch;
		urls.Main = sm.getApi();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected String doInBackground(String... par) {
		HttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000); // 10s

		try {

			// The id comes from the session, so this runs the same query as
			// GetActiveUsersForSelectedUser for the signed-in user.
			HttpGet post = new HttpGet(sm.getApi()
					+ urls.get_active_upper_users_for_user + "id="
					+ sm.getUserId());
			post.setHeader(new BasicHeader("Content-Type",
					"application/xml"));
			post.setHeader("Authorization", sm.getAuth());
			HttpResponse response = client.execute(post);
			if (response != null) {
				InputStream in = response.getEntity().getContent();
				String s = convertStreamToString(in);
				// The body is kept in respo before parsing, so a later parse or database error
				// still returns it.
				respo = s;
				XMLParser parser = new XMLParser();
				Document doc = parser.getDomElement(respo);
				nodelist = doc.getElementsByTagName("User");
				// Each User element anywhere in the document becomes one new model, processed in
				// document order.
				for (int i = 0; i < nodelist.getLength(); i++) {
					Element e = (Element) nodelist.item(i);
					LocalUserModel lum = new LocalUserModel();
					NodeList userAlarmsList = e.getChildNodes();
					for (int j = 0; j < userAlarmsList.getLength(); j++) {
						Node elementFromWeb = e.getChildNodes().item(j);
						String nodeName = elementFromWeb.getNodeName();
						if (nodeName.equalsIgnoreCase("Email")) {
							lum.Email = elementFromWeb.getTextContent();
						}
						if (nodeName.equalsIgnoreCase("Id")) {
							lum.UserId = elementFromWeb.getTextContent();
						}
						if (nodeName.equalsIgnoreCase("Login")) {
							lum.Login = elementFromWeb.getTextContent();
						}
						if (nodeName.equalsIgnoreCase("Name")) {
							lum.Name = elementFromWeb.getTextContent();
						}
						if (nodeName.equalsIgnoreCase("Surname")) {
							lum.Surname = elementFromWeb.getTextContent();
						}
						if (nodeName.equalsIgnoreCase("Password")) {
							lum.Password = elementFromWeb.getTextContent();
						}
						if (nodeName.equalsIgnoreCase("Phone")) {
							lum.Phone = elementFromWeb.getTextContent();
						}
						// The RoleId element's text is read and discarded; RoleId is filled only
						// from the Role element.
						if (nodeName.equalsIgnoreCase("RoleId")) {
							elementFromWeb.getTextContent();
						}
						if (nodeName.equalsIgnoreCase("Role")) {
							// Only the first two child nodes of Role are checked for an Id, and
							// whitespace text nodes count toward those two.
							for (int k = 0; k < 2; k++) {
								Node RoleId = elementFromWeb.getChildNodes()
										.item(k);
								String Id_role = RoleId.getNodeName();
								if (Id_role.equalsIgnoreCase("Id")) {
									String rol = RoleId.getTextContent();
									// Ids "2" and "3" both become "-1", and any other id is copied
									// unchanged, e.g. "5" stays "5".
									if (rol.equalsIgnoreCase("2")) {
										lum.RoleId = "-1";
									} else {

										if (rol.equalsIgnoreCase("3")) {
											lum.RoleId = "-1";
										} else {
											lum.RoleId = RoleId.getTextContent();
										}
									}

								}
							}
						}
					}
					// Duplicate ids, whether already stored or repeated in the response after the
					// first insert, are skipped if userExist finds them.
					if (!dbh.userExist(lum.UserId))
						dbh.createUserLocal(lum);
				}
			} else {
				// The caller sees "-1" only when execute returns null; other failures are reported
				// through the body or "null".
				respo = "-1";
				return "-1";
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		// String.valueOf turns a still-null respo into the text "null" rather than a null result.
		return String.valueOf(respo);
	}

	@Override
	protected void onPostExecute(String res) {
		super.onPostExecute(res);

	}

	/**
	 * "\\A" makes the scanner return the whole stream in one next() call; an empty stream gives
	 * "".
	 */
	String convertStreamToString(InputStream is) {
		Scanner s = new Scanner(is).useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

}
