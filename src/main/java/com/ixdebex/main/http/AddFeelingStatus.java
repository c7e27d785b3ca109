package com.ixdebex.main.http;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdebex.main.communication.Urls;
import com.ixdebex.main.session.SessionManager;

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
        try {
            return CustomHttpClient.executeHttpJsonPost(sm.getApi() + url.addWellBeingStatus + "userId=" + sm.getUserId()
                    + "&status=" + status + "&deviceId=" + sm.getDevId(), null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
