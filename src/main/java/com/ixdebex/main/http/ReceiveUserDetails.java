/*
 * Refreshes a stored user's profile from the server. It fetches user info by id and device number,
 * then parses each User element. Name, surname, email, phone and the HealthPointAvailable flag are
 * compared with the local copy loaded in the constructor, and the row is updated without the photo
 * only when one of them differs. The raw response is returned on success, and null when the
 * request fails or returns empty, or when a NullPointerException occurs while parsing or
 * comparing. onPostExecute does nothing with the result.
 */
package com.ixdebex.main.http;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdebex.main.communication.Urls;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.models.LocalUserModel;
import com.ixdebex.main.session.SessionManager;
import com.ixdebex.main.xml.XMLParser;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ReceiveUserDetails extends AsyncTask<String, Void, String> {

    String response = null;
    Urls urls = new Urls();
    XMLParser parser = new XMLParser();
    ArrayList<NameValuePair> postParameters;
    Context context;
    NodeList nodelist;
    AlarmDBHelper dbh;
    LocalUserModel tempLum;
    String userId, Check;
    SessionManager session;

    public ReceiveUserDetails(Context applicationContext, String userId) {
        this.context = applicationContext;
        this.dbh = new AlarmDBHelper(context);
        this.session = new SessionManager(context);
        // Loaded when the task is built, so comparisons use the stored values at construction
        // time, not at execution.
        this.tempLum =  dbh.getSingleUserDetails(userId);
        this.userId = userId;
        // The query string is built once here, with the device number taken from the session.
        this.Check = "userId=" + userId + "&deviceNumber=" + this.session.getDevId();
        // Sets the base URL, although doInBackground reads session.getApi() again when building
        // the request.
        this.urls.Main = session.getApi();
    }

    static boolean parseBoolean(String s) {
        return toBoolean(s);
    }

    private static boolean toBoolean(String name) {
        return name != null && name.equalsIgnoreCase("true");
    }

    @Override
    protected String doInBackground(String... par) {
        String result_local = null;
        try {
            // An exception leaves response null, so the method returns null below.
            response = CustomHttpClient.executeHttpGet(session.getApi() + urls.get_user_info_by_id + Check);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A null or empty body returns null at once, with no database change.
            if (response == null || response.toString().equalsIgnoreCase("")) {
                return result_local;
            } else {
                XMLParser parser = new XMLParser();

                Document doc = parser.getDomElement(response);
                if (doc != null) {
                    nodelist = doc.getElementsByTagName("User");
                    if (nodelist != null) {
                        for (int i = 0; i < nodelist.getLength(); i++) {
                            Element e = (Element) nodelist.item(i);
                            LocalUserModel lum = new LocalUserModel();

                            lum.Address = parser.getValue(e, "Address");
                            lum.AddressId = parser.getValue(e, "AddressId");
                            lum.Email = parser.getValue(e, "Email");
                            // The id comes from the constructor argument, not the response, so the
                            // update always targets the requested user.
                            lum.UserId = userId;
                            lum.Login = parser.getValue(e, "Login");
                            lum.Name = parser.getValue(e, "Name");
                            lum.Surname = parser.getValue(e, "Surname");
                            lum.Password = parser.getValue(e, "Password");
                            lum.Phone = parser.getValue(e, "Phone");
                            lum.RoleId = parser.getValue(e, "RoleId");
                            lum.HealthPointAvailable = parseBoolean(parser.getValue(e, "HealthPointAvailable"));


                            // Any one of the five compared fields differing triggers the update; a
                            // change only to Address, Login, RoleId or Password does not, so an
                            // address-only edit is not stored.
                            Boolean changer = false;
                            // The comparisons ignore case, so "anna" becoming "Anna" is not a
                            // change; a null field on either side throws and is caught below,
                            // giving a null result.
                            if (!lum.getName().equalsIgnoreCase(tempLum.getName())) {
                                changer = true;
                            }

                            if (!lum.getSurname().equalsIgnoreCase(tempLum.getSurname())) {
                                changer = true;
                            }

                            if (!lum.getEmail().equalsIgnoreCase(tempLum.getEmail())) {
                                changer = true;
                            }

                            if (!lum.getPhone().equalsIgnoreCase(tempLum.getPhone())) {
                                changer = true;
                            }

                            if (lum.isHealthPointAvailable() != tempLum.isHealthPointAvailable()) {
                                changer = true;
                            }


                            if (changer) {
                                dbh.updateUserDetailsWithoutPhoto(lum);
                            }

                        }
                    }
                    // Set only when the document parsed, so a null document also yields null.
                    result_local = String.valueOf(response);

                }
            }
        }  catch (NullPointerException e) {
        }

        // Null unless the whole parse and compare pass finished without a NullPointerException.
        return result_local;
    }


    @Override
    protected void onPostExecute(String res) {
        super.onPostExecute(res);

    }

    @Override
    protected void onPreExecute() {
    }


}
