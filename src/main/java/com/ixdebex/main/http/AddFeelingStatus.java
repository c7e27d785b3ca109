package com.ixdebex.main.http;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdebex.main.communication.Urls;
import com.ixdebex.main.session.SessionManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Background task that sends the user's wellbeing from the feeling card: 0 bad, 1 neutral, 2 good.
 * The result is the server reply ("1" stored), or null when the send failed.
 */
public class AddFeelingStatus extends AsyncTask<String, Void, String> {

    SessionManager sm;
    Integer status;
    Urls url = new Urls();

    public AddFeelingStatus(Context context, Integer status) {
        this.sm = new SessionManager(context);
        this.status = status;
        url.Main = sm.getApi();
    }

    @Override
    protected String doInBackground(String... par) {
        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
        try {
            HttpPost post = new HttpPost(sm.getApi() + url.addWellBeingStatus + "userId=" + sm.getUserId()
                    + "&status=" + status + "&deviceId=" + sm.getDevId());
            post.setHeader("Authorization", SessionManager.getAuth());
            HttpResponse response = client.execute(post);
            return EntityUtils.toString(response.getEntity());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
