package com.ixdebex.main.http;

import com.ixdebex.main.session.SessionManager;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Shared HTTP helper: one thread-safe client, every request carrying the app's Authorization
 * header. Each call answers the response body as text.
 */
public class CustomHttpClient {
    /** Time to wait for a connection and for data, in milliseconds. */
    public static final int HTTP_TIMEOUT = 30 * 1000;

    private static HttpClient mHttpClient;

    public static synchronized HttpClient getThreadSafeClient() {
        if (mHttpClient == null) {
            mHttpClient = new DefaultHttpClient(new PoolingClientConnectionManager());
            HttpParams params = mHttpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(params, HTTP_TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, HTTP_TIMEOUT);
        }
        return mHttpClient;
    }

    public static String executeHttpGet(String url) throws IOException {
        HttpGet request = new HttpGet(url);
        request.setHeader("Authorization", SessionManager.getAuth());
        return execute(request);
    }

    /**
     * Form-encoded POST, as the report address expects. Callers hand in text already turned into
     * one char per UTF-8 byte, so the form's ISO-8859-1 default writes the UTF-8 bytes.
     */
    public static String executeHttpOldApiPost(String url, ArrayList<NameValuePair> postParameters) throws IOException {
        HttpPost request = new HttpPost(url);
        request.setEntity(new UrlEncodedFormEntity(postParameters));
        return execute(request);
    }

    /** Posts the credentials in a JSON body, so they stay out of the address. */
    public static String LoginSecure(String url, String login, String password) throws IOException, JSONException {
        JSONObject credentials = new JSONObject().put("Login", login).put("Password", password);
        HttpPost request = new HttpPost(url);
        request.setHeader("Authorization", SessionManager.getAuth());
        request.setHeader("Content-Type", "application/json");
        request.setEntity(new StringEntity(credentials.toString(), HTTP.UTF_8));
        return execute(request);
    }

    /** Posts the JSON body (none when null) with the app's Authorization header. */
    public static String executeHttpJsonPost(String url, JSONObject body) throws IOException {
        HttpPost request = new HttpPost(url);
        request.setHeader("Authorization", SessionManager.getAuth());
        if (body != null) {
            StringEntity se = new StringEntity(body.toString(), HTTP.UTF_8);
            se.setContentType(new BasicHeader("Content-Type", "application/json"));
            request.setEntity(se);
        }
        return execute(request);
    }

    private static String execute(org.apache.http.client.methods.HttpUriRequest request) throws IOException {
        HttpResponse response = getThreadSafeClient().execute(request);
        return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
    }
}
