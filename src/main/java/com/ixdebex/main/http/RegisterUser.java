/*
 * Registers a new account. sendJson posts a JSON body to the register endpoint, with the login,
 * password, email and role under "Key" and the device type and number under "Value". It returns
 * the reply body only if that parses as an integer: other bodies and a null response become "-99",
 * and any exception becomes null. The listener's showDialog runs before the request, and
 * registerResult receives the value afterwards on the UI thread.
 */
package com.ixdebex.main.http;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdebex.main.communication.Urls;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.interfaces.RegisterListener;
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

public class RegisterUser extends AsyncTask<String, Void, String> {

    Context context;
    AlarmDBHelper dbHelper;
    String response = null, input_user_name, input_user_password, input_user_email, uid, MainUrl;
    /**
     * Sent as RoleId in the request body.
     */
    Integer user_type;
    ArrayList<NameValuePair> postParameters;
    Urls url = new Urls();
    RegisterListener apiListener;
    String getReg;
    SessionManager sm;

    public RegisterUser(Context context, Integer user_type, String input_user_name,
                        String input_user_password, String input_user_email, String uid, RegisterListener apiListener, String mainUrl) {
        this.sm = new SessionManager(context);
        this.dbHelper = new AlarmDBHelper(context);
        this.context = context;
        this.input_user_name = input_user_name;
        this.input_user_password = input_user_password;
        this.input_user_email = input_user_email;
        this.uid = uid;
        this.user_type = user_type;
        this.apiListener = apiListener;
        MainUrl = mainUrl;

    }


    /**
     * The uid argument becomes DeviceNumber in the nested Value object, beside the credentials in
     * Key.
     */
    protected String sendJson(String login, String pwd, String email, String uid) {
        HttpClient httpClient = new DefaultHttpClient();

        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000); //Timeout Limit

        HttpResponse response;
        JSONObject json = new JSONObject();
        JSONObject Key = new JSONObject();
        JSONObject Device = new JSONObject();

        String s = null;
        try {
            HttpPost post = new HttpPost(MainUrl + url.registerUser);
            post.setHeader("Authorization", SessionManager.getAuth());

            Key.put("Login", login);
            Key.put("Password", pwd);
            Key.put("Email", email);
            Key.put("RoleId", user_type);
            // DeviceType is always 1 for this request.
            Device.put("DeviceType", 1);
            Device.put("DeviceNumber", uid);
            // The body nests two objects, e.g.
            // {"Value":{"DeviceType":1,"DeviceNumber":uid},"Key":{"Login":...,"Password":...,"Email":...,"RoleId":...}}.
            json.put("Value", Device);
            json.put("Key", Key);

            StringEntity se = new StringEntity(json.toString(), HTTP.UTF_8);
            se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            post.setEntity(se);

            response = httpClient.execute(post);


            if (response != null) {
                InputStream in = response.getEntity().getContent(); //Get the data in the entity
                s = convertStreamToString(in);
                in.close();
                // For example "42" is kept, while "Error", "" or "42" followed by a newline fail
                // parseInt and become "-99".
                if (!isInteger(s)) {
                    s = "-99";
                }
            } else {
                s = "-99";
            }

        } catch (Exception e) {
            e.printStackTrace();
            // null marks a thrown exception, which the listener can tell apart from the "-99" of
            // an unreadable reply.
            s = null;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }


        return s;

    }

    /**
     * Any parse failure, including null input or a value beyond int range such as "3000000000",
     * returns false.
     */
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
        // The execute arguments are ignored; everything comes from the constructor fields.
        String res = sendJson(input_user_name, input_user_password, input_user_email, uid);
        return res;
    }

    @Override
    protected void onPostExecute(String res) {
        super.onPostExecute(res);

        if (apiListener != null) {
            apiListener.registerResult(res);
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (apiListener != null)
            apiListener.showDialog();


    }


}
