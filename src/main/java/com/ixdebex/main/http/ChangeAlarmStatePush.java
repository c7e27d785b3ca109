package com.ixdebex.main.http;

import android.content.Context;

import com.ixdebex.main.models.AlarmModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the server that one alarm time is switched on or off (isEnabled):
 * POST EditTimeAlarmById?alarmTimeId=remoteRxId&deviceId= with {IsActive}.
 */
public class ChangeAlarmStatePush extends ChangeAlarmTimePush {

    public ChangeAlarmStatePush(Context context, AlarmModel model) {
        super(context, model);
    }

    @Override
    protected String address() {
        return sm.getApi() + url.setAlarmStateAlarmRemoteId + "alarmTimeId=" + am.remoteRxId + "&deviceId=" + sm.getDevId();
    }

    @Override
    protected JSONObject body() throws JSONException {
        return new JSONObject().put("IsActive", am.isEnabled);
    }
}
