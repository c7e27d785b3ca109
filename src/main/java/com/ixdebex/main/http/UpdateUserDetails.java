/*
 * Posts one user's details as a JSON body to the fill_user address, with the user and device ids
 * in the query, using its own short-lived client instead of the shared CustomHttpClient; the reply
 * text is returned and the client is always shut down afterwards.
 */
package com.ixdebex.main.http;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdebex.main.communication.Urls;
import com.ixdebex.main.models.LocalUserModel;
import com.ixdebex.main.session.SessionManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Background task that sends a user's details (name, surname, mail, phone, address, photo) to the
 * server. The result is the server reply, or null when the send failed.
 */
public class UpdateUserDetails extends AsyncTask<String, Void, String> {

    SessionManager sm;
    LocalUserModel user;
    Urls url = new Urls();

    public UpdateUserDetails(Context context, LocalUserModel user) {
        this.sm = new SessionManager(context);
        this.user = user;
        url.Main = sm.getApi();
    }

    @Override
    protected String doInBackground(String... par) {
        HttpClient client = new DefaultHttpClient();
        // Bounds only the connection wait, at 10 000 ms; no read timeout is set on this client.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
        try {
            // The user id travels twice: in the query here and as Id in the body.
            HttpPost post = new HttpPost(sm.getApi() + url.fill_user + "userId=" + user.getUserId() + "&deviceId=" + sm.getDevId());
            post.setHeader("Authorization", SessionManager.getAuth());
            JSONObject json = new JSONObject();
            json.put("Id", user.getUserId());
            json.put("Name", user.getName());
            json.put("Surname", user.getSurname());
            json.put("Email", user.Email);
            json.put("Phone", user.Phone);
            json.put("Address", user.getAddress());
            json.put("Photo", user.Photo);
            StringEntity se = new StringEntity(json.toString(), HTTP.UTF_8);
            se.setContentType(new BasicHeader("Content-Type", "application/json"));
            post.setEntity(se);
            HttpResponse response = client.execute(post);
            // With no charset argument, the reply is decoded by the charset the response declares,
            // falling back to ISO-8859-1.
            return EntityUtils.toString(response.getEntity());
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, from building the JSON to the network, ends as null.
            return null;
        } finally {
            // Runs on success and failure alike, closing the connections of this one-off client.
            client.getConnectionManager().shutdown();
        }
    }
}
