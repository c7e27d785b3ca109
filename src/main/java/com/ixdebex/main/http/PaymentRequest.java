/*
 * Confirms a payment by posting the token PIN and the session's user id as query parameters to the
 * payment-confirmation endpoint, with the session's Authorization header. The response body is
 * returned unparsed and handed to the listener, or null if the request throws an IOException. The
 * listener is asked to show its dialog before the request starts.
 */
package com.ixdebex.main.http;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdebex.main.communication.Urls;
import com.ixdebex.main.interfaces.ApiListener;
import com.ixdebex.main.session.SessionManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class PaymentRequest extends AsyncTask<String, Void, String> {

    String response = null,tokenPin=null;
    Urls url = new Urls();
    SessionManager sm;
    ApiListener apiListener;
    String resultFromPayment=null;

    public PaymentRequest(Context context, ApiListener apiListener,String tokenPin) {
        this.tokenPin = tokenPin;
        this.apiListener = apiListener;
        this.sm = new SessionManager(context);
    }

    @Override
    protected String doInBackground(String... par) {
        HttpClient httpClient = new DefaultHttpClient();

        // Only connection setup is limited, to 10,000 ms.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000); //Timeout Limit

        // Uses url.Main as the base rather than a passed-in URL; tokenPin and the user id are
        // concatenated into the query exactly as given.
        HttpPost httppost = new HttpPost(url.Main+url.user_payment_confirmation+"tokenPin="+tokenPin+"&userId="+sm.getUserId());
        httppost.setHeader("Authorization", SessionManager.getAuth());
	       
		HttpResponse httpresponse;

        try {
		httpresponse = httpClient.execute(httppost);

        HttpEntity httpresponseentity = httpresponse.getEntity();

        InputStream in= httpresponseentity.getContent();

        // Reads the entire body into one string.
        resultFromPayment = convertStreamToString(in);
        in.close();

        } catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs in finally so the client's connections are released whether execute succeeded
			// or threw.
			httpClient.getConnectionManager().shutdown();
		}

		return resultFromPayment;
    }

    String convertStreamToString(InputStream is){
        // The "\A" delimiter makes the whole stream a single token; an empty stream has no token
        // and gives "".
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }


    @Override
    protected void onPostExecute(String res) {
        super.onPostExecute(res);
        if(apiListener!=null) {
            apiListener.apiResult(res);
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Shows the dialog only when a listener was supplied.
        if(apiListener!=null)
            apiListener.dialogShow();
    }


}
