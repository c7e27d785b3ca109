package com.ixdebex.main.http;

import android.content.Context;

import com.ixdebex.main.models.AlarmModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the new shift of a prescription's on-date alarm: shift_type is the period and shift the
 * interval, as in AddToExisting's AlarmShift.
 * POST EditDateAlarmById?alarmId=rx_id&deviceId= with {ShiftType, ShiftValue}.
 */
public class ChangeAlarmShiftTime extends ChangeAlarmTimePush {

    public ChangeAlarmShiftTime(Context context, AlarmModel model) {
        super(context, model);
    }

    @Override
    protected String address() {
        return sm.getApi() + url.change_shift_value + "alarmId=" + am.rx_id + "&deviceId=" + sm.getDevId();
    }

    @Override
    protected JSONObject body() throws JSONException {
        return new JSONObject().put("ShiftType", am.shift_type).put("ShiftValue", am.shift);
    }
}
