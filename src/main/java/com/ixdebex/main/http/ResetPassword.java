/*
 * Requests a password reset. It sends a GET to the reset-password endpoint with the address in an
 * "email" header and XML requested, then reads the whole body line by line. The result is the text
 * of the last int element, or the raw body if there is none, and null if the request throws one of
 * the caught exceptions. The listener's dialogShow runs before the request and apiResult receives
 * the result.
 */
package com.ixdebex.main.http;

import android.os.AsyncTask;

import com.ixdebex.main.communication.Urls;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.interfaces.ApiListener;
import com.ixdebex.main.session.SessionManager;
import com.ixdebex.main.xml.XMLParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ResetPassword extends AsyncTask<String, Void, String> {

    HttpResponse response;
    Urls url = new Urls();
    ApiListener apiListener;
    String user_mail, mainUrl;
    AlarmDBHelper dbh;

    public ResetPassword(String input_user_name, String mainUrl, ApiListener apiListener) {
        this.apiListener = apiListener;
        user_mail = input_user_name;
        this.mainUrl = mainUrl;
    }

    @Override
    protected String doInBackground(String... par) {

        String all = null;
        BufferedReader in = null;
        try {
            // Obtains the client from CustomHttpClient; unlike the other tasks here, this one does
            // not shut the client down afterwards.
            HttpClient client = CustomHttpClient.getThreadSafeClient();
            HttpGet request = new HttpGet();
            request.addHeader("Accept", "application/xml");
            request.setHeader("Authorization", SessionManager.getAuth());
            // The address travels as a request header, not as a query parameter.
            request.setHeader("email", user_mail);
            request.setURI(new URI(mainUrl + url.user_reset_password));
            HttpResponse response = client.execute(request);
            in = new BufferedReader(
                    new InputStreamReader(
                            response.getEntity().getContent()));

            StringBuffer sb = new StringBuffer("");
            String l = "";
            // Each line gets the platform separator appended, so on Android a body "a\r\nb" is
            // rebuilt as "a\nb\n".
            String nl = System.getProperty("line.separator");
            while ((l = in.readLine()) != null) {
                sb.append(l + nl);
            }
            // Closing here and again in finally is harmless, since closing an already closed
            // BufferedReader does nothing.
            in.close();
            all = sb.toString();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        // all stays null only when a caught exception interrupted the request or the read.
        if (all == null) {
            return null;
        }

        NodeList nodel;
        XMLParser parser = new XMLParser();
        Document doc = parser.getDomElement(all);
        nodel = doc.getElementsByTagName("int");
        // Defaults to the whole body; a reply containing int elements "0" then "3" gives "3",
        // since each later element overwrites the earlier one.
        String result = all;
        for (int i = 0; i < nodel.getLength(); i++) {
            Element e = (Element) nodel.item(i);
            result = parser.getElementValue(e);
        }

        return result;
    }


    @Override
    protected void onPostExecute(String res) {
        super.onPostExecute(res);

        if (apiListener != null)
            apiListener.apiResult(res);


    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (apiListener != null)
            apiListener.dialogShow();


    }


}
