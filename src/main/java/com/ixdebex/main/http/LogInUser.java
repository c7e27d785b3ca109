/*
 * Signs a user in on a background thread. It sends the credentials to the secure-login endpoint
 * and reads the last int element of the XML reply. Only when that value is "1" does it fetch the
 * user's profile by email or by login, store the user locally if absent and open a session.
 * doInBackground returns "1" on success and an empty string otherwise. The lum field carries the
 * parsed profile to onPostExecute, which queues image and alarm downloads after a success and then
 * passes the result to the listener.
 */
package com.ixdebex.main.http;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixdebex.main.communication.Urls;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.interfaces.ApiListener;
import com.ixdebex.main.models.LocalUserModel;
import com.ixdebex.main.session.SessionManager;
import com.ixdebex.main.xml.XMLParser;

import java.net.URLEncoder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LogInUser extends AsyncTask<String, Void, String> {

    /**
     * response stays null when the login call throws, and the check further down then treats the
     * attempt as a failure.
     */
    String response = null, user_name, user_password, deviceId, mainUrl;
    Urls url = new Urls();
    Context context;
    ApiListener apiListener;
    SessionManager sm;
    AlarmDBHelper dbh;
    /**
     * Filled on the background thread in doInBackground and read on the UI thread in
     * onPostExecute, which needs its UserId to start the follow-up downloads.
     */
    LocalUserModel lum = new LocalUserModel();
    /**
     * Stays null when the parsed document is null, because the resulting NullPointerException is
     * caught and nothing is assigned.
     */
    NodeList nodel;
    String getUrl;
    Boolean from_log_in;

    public LogInUser(Context context, String input_user_name, String input_user_password, String deviceId, ApiListener apiListener, Boolean from_log_in, String mailUrl) {
        this.user_name = input_user_name;
        this.user_password = input_user_password;
        this.context = context;
        this.apiListener = apiListener;
        this.sm = new SessionManager(context);
        this.deviceId = deviceId;
        this.dbh = new AlarmDBHelper(context);
        this.from_log_in = from_log_in;
        // The mailUrl argument is the base URL that every endpoint path below is appended to.
        this.mainUrl = mailUrl;

    }

    @Override
    protected String doInBackground(String... par) {
        try {
            // Any exception leaves response null, so the task falls through and returns the empty
            // string.
            response = CustomHttpClient.LoginSecure(mainUrl + url.user_secure_login, user_name, user_password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The empty default means failure; only the exact value "1", ignoring case, counts as a
        // successful login below.
        String result_remote = "";
        XMLParser parser = new XMLParser();

        if (response != null && !response.equalsIgnoreCase("")) {
            Document doc = parser.getDomElement(response);
            try {
                // A null document from the parser throws here; the catch keeps the task going with
                // nodel unset.
                nodel = doc.getElementsByTagName("int");
            } catch (NullPointerException e) {
                Log.e("login", e.toString());
            }
            // Each pass overwrites result_remote, so only the last int element counts; for
            // example, values "0" then "1" give "1".
            if (nodel != null)
                for (int i = 0; i < nodel.getLength(); i++) {
                    Element e = (Element) nodel.item(i);
                    result_remote = parser.getElementValue(e);
                }


        }

        // The profile is fetched only after the server accepted the credentials.
        if (result_remote.equalsIgnoreCase("1")) {
            try {
                String userInfo;
                // An "@" in the name selects lookup by email, otherwise by login; both URL-encode
                // the name, so "a b" is sent as "a+b".
                if (user_name.contains("@"))
                    userInfo = CustomHttpClient.executeHttpGet(mainUrl + url.get_user_info_by_mail + "email=" + URLEncoder.encode(user_name, "UTF-8") + "&deviceNumber=" + deviceId);
                else
                    userInfo = CustomHttpClient.executeHttpGet(mainUrl + url.get_user_info + "login=" + URLEncoder.encode(user_name, "UTF-8") + "&deviceNumber=" + deviceId);


                XMLParser parser_user = new XMLParser();


                if (userInfo != null && !userInfo.equalsIgnoreCase("")) {
                    // Every User element writes into the same lum, so with several elements the
                    // last one's values remain and the session is created once per element.
                    Document doc1 = parser.getDomElement(userInfo);
                    NodeList nodelista = doc1.getElementsByTagName("User");

                    for (int i = 0; i < nodelista.getLength(); i++) {
                        Element e = (Element) nodelista.item(i);
                        lum.Address = parser_user.getValue(e, "Address");
                        lum.Email = parser_user.getValue(e, "Email");
                        lum.UserId = parser_user.getValue(e, "Id");
                        lum.Login = parser_user.getValue(e, "Login");
                        lum.Name = parser_user.getValue(e, "Name");
                        lum.Surname = parser_user.getValue(e, "Surname");
                        lum.Phone = parser_user.getValue(e, "Phone");
                        lum.RoleId = parser_user.getValue(e, "RoleId");
                        // Only a case-insensitive "true" gives true; a missing or any other value
                        // gives false.
                        lum.HealthPointAvailable = parseBoolean(parser_user.getValue(e, "HealthPointAvailable"));


                        // An empty Id skips the local insert, and an Id already in the database is
                        // not inserted again.
                        if (!lum.getUserId().equalsIgnoreCase("")) {
                            if (!dbh.userExist(lum.getUserId()))
                                dbh.createUserLocal(lum);
                        }

                        // Runs for every User element, even one whose Id is empty; the check after
                        // the try then turns such a login into a failure.
                        sm.createLoginSession(lum.UserId, lum.Login, lum.RoleId, deviceId);

                    }

                }


            } catch (Exception e1) {
                e1.printStackTrace();
                // A failure while fetching or parsing the profile turns an accepted login into a
                // failed result.
                result_remote = "";
            }
            // Even an accepted login fails when no User with an Id came back, so the listener
            // never receives "1" without lum.UserId being set.
            if (lum.UserId == null || lum.UserId.equalsIgnoreCase(""))
                result_remote = "";

        }

        return result_remote;
    }

    /**
     * Delegates to toBoolean: null or any text other than "true", ignoring case, yields false.
     */
    static boolean parseBoolean(String s) {
        return toBoolean(s);
    }

    private static boolean toBoolean(String name) {
        return name != null && name.equalsIgnoreCase("true");
    }

    @Override
    protected void onPostExecute(String res) {
        super.onPostExecute(res);

        // Downloads start only after a successful login and both use the id held in lum.
        if (res != null && res.equalsIgnoreCase("1")) {
            // Queued, not awaited, so the UI thread does not block on the downloads.
            new GetUserImage(context, lum.UserId).execute();
            new CheckUserAlarms(context, lum.UserId).execute();

        }

        // The listener is told the result on both success and failure.
        if (apiListener != null) {
            apiListener.apiResult(res);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // from_log_in is unboxed here, so it must not be null; the progress dialog appears only
        // when it is true.
        if (apiListener != null && from_log_in)
            apiListener.dialogShow();
    }


}
