/*
 * Creates a ward account on behalf of an existing user. It posts a JSON body with login, password,
 * name, email, role id 1 and an active flag to the create-ward endpoint. The adding user's id and
 * the device number go in the query string. The reply body is returned as text, or null if any
 * exception occurs, and passed to the listener. dialogShow runs before the request. Both callbacks
 * call the listener without a null check, so it must be supplied.
 */
package com.ixdebex.main.http;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdebex.main.communication.Urls;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.interfaces.ApiListener;
import com.ixdebex.main.session.SessionManager;

import java.io.InputStream;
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
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class RegisterWardWithDependent extends AsyncTask<String, Void, String> {

    Context context;
    AlarmDBHelper dbHelper;
    String response = null, input_user_login, input_user_password, input_user_email, uid, addingUser, input_user_real_name;
    ArrayList<NameValuePair> postParameters;
    Urls url = new Urls();
    ApiListener apiListener;
    String getReg;
    SessionManager sm;

    public RegisterWardWithDependent(Context context, String addingUser, String input_user_login,
                                     String input_user_password, String real_name, String input_user_email,
                                     String uid, ApiListener apiListener) {

        this.sm = new SessionManager(context);
        this.dbHelper = new AlarmDBHelper(context);
        this.context = context;
        this.input_user_login = input_user_login;
        this.input_user_password = input_user_password;
        this.input_user_email = input_user_email;
        this.uid = uid;
        this.addingUser = addingUser;
        this.input_user_real_name = real_name;
        this.apiListener = apiListener;
        // Sets the base URL, but the request below builds its address from sm.getApi() directly.
        this.url.Main = sm.getApi();
    }

    public boolean isInteger(String input) {
        try {
            Integer.parseInt(input);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    String convertStreamToString(InputStream is) {
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    @Override
    protected String doInBackground(String... par) {

        String res = null;

        HttpClient httpClient = new DefaultHttpClient();

        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000); //Timeout Limit

        JSONObject json = new JSONObject();
        HttpPost post = null;
        try {
            // The adding user and device identify the caller in the query, while the new ward's
            // details travel in the JSON body.
            post = new HttpPost(sm.getApi() + url.create_ward + "userId=" + addingUser + "&deviceNumber=" + uid);
            post.setHeader("Authorization", SessionManager.getAuth());

            json.put("Login", input_user_login);
            json.put("Password", input_user_password);
            json.put("Name", input_user_real_name);
            json.put("Email", input_user_email);
            // Every ward is created with RoleId 1 and IsActive true; neither comes from the
            // caller.
            json.put("RoleId", 1);
            json.put("IsActive", true);

            StringEntity se = new StringEntity(json.toString(), HTTP.UTF_8);
            se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            post.setEntity(se);

            HttpResponse response = httpClient.execute(post);

            if (response != null) {
                InputStream in = response.getEntity().getContent(); //Get the data in the entity
                String userRemoteId = convertStreamToString(in);
                // Both branches assign the body, so any reply, numeric or not, becomes the result.
                if (isInteger(userRemoteId)) {
                    res = userRemoteId;
                } else {
                    res = userRemoteId;
                }
            } else
                res = null;


        } catch (Exception e) {
            // An exception leaves res null, which onPostExecute still passes on.
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }


        return res;
    }

    @Override
    protected void onPostExecute(String res) {
        super.onPostExecute(res);

        // A failed request gives null, which the listener is told as well.
        apiListener.apiResult(res);


    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Called without a null check, so constructing this task with a null listener makes it
        // throw before the request runs.
        apiListener.dialogShow();


    }


}
