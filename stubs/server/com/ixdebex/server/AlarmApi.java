// Part of the replacement API server: prescriptions, their alarm times and the doses taken (api/Alarm/..., api/Alarms/...).
package com.ixdebex.server;

import com.ixdebex.server.ApiServer.Request;
import com.ixdebex.server.Store.AlarmTime;
import com.ixdebex.server.Store.Rx;
import com.ixdebex.server.Store.Schedule;
import com.ixdebex.server.Store.Taken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class AlarmApi {
    private final Store store;

    AlarmApi(ApiServer server) {
        this.store = server.store;
        server.route("api/Alarm/SaveAlarm", this::save);
        server.route("api/Alarm/AddDailyAlarmToExistingAlarm", r -> addToExisting(r, false));
        server.route("api/Alarm/AddWeeklyAlarmToExistingAlarm", r -> addToExisting(r, true));
        server.route("api/Alarm/GetActiveAlarmForUser", this::activeForUser);
        server.route("api/Alarm/GetSpecificAlarmForUser", r -> userAlarms(one(store.prescriptions.get(key(r, "alarmId")))));
        server.route("api/Alarm/EditTimeAlarmById", this::editTime);
        server.route("api/Alarm/EditDateAlarmById", this::editShift);
        server.route("api/Alarm/EditDrugAlarmById", this::editState);
        server.route("api/Alarms/AddDrugTaken", this::addTaken);
        server.route("api/Alarms/GetDrugTakenForAlarmTime", this::takens);
        server.route("api/Alarms/GetSpecificAlarmTime", this::specificTime);
    }

    private static int key(Request r, String name) {
        Integer id = r.intParam(name);
        return id == null ? 0 : id;
    }

    private static List<Rx> one(Rx rx) {
        return rx == null ? Collections.<Rx>emptyList() : Collections.singletonList(rx);
    }

    /**
     * POST ?deviceId= JSON {Name, Description, UserDrugId, IsActive, AddingUserId, UserId, DrugPackageId} and
     * exactly one of DailyAlarm {AlarmTimes}, DateAlarm {AlarmTimes, AlarmShift?} (AlarmShift {-1,-1} for an
     * on-demand dose) and WeeklyAlarms [{DayOfWeek, StartDate, AlarmTimes}]: the new ids in the order sent,
     * or Id -1 when the user is unknown or there is not exactly one schedule with times.
     */
    private Object save(Request r) throws JSONException {
        JSONObject body = r.json();
        JSONObject daily = body.optJSONObject("DailyAlarm");
        JSONObject date = body.optJSONObject("DateAlarm");
        JSONArray weekly = body.optJSONArray("WeeklyAlarms");
        int kinds = (daily != null ? 1 : 0) + (date != null ? 1 : 0) + (weekly != null ? 1 : 0);
        if (store.user(body.optInt("UserId")) == null || kinds != 1) {
            return rejected();
        }
        Rx rx = new Rx();
        rx.id = store.nextId();
        rx.userId = body.optInt("UserId");
        rx.addingUserId = body.optInt("AddingUserId");
        rx.drugPackageId = body.optInt("DrugPackageId");
        rx.name = body.optString("Name");
        rx.description = body.optString("Description");
        rx.active = body.optBoolean("IsActive", true);
        rx.daily = schedule(daily);
        rx.date = schedule(date);
        addWeekly(rx, weekly);
        if (rx.times().isEmpty()) {
            return rejected();
        }
        store.prescriptions.put(rx.id, rx);
        return reply(rx.id, ids(rx.daily, rx.daily == null ? null : rx.daily.times),
                ids(rx.date, rx.date == null ? null : rx.date.times), weeklyIds(rx));
    }

    /**
     * POST ?alarmId=<prescription>&deviceId= JSON {DailyAlarm, DateAlarm or WeeklyAlarms, AddingUserId, UserId}:
     * more times for the prescription (the daily address takes a DateAlarm too). Daily or on-date: the ids of the
     * new times; weekly: every weekly alarm with all its times (the app skips the ids it knows); Id -1 for an
     * unknown prescription or no times.
     */
    private Object addToExisting(Request r, boolean weekly) throws JSONException {
        Rx rx = store.prescriptions.get(key(r, "alarmId"));
        if (rx == null) {
            return rejected();
        }
        JSONObject body = r.json();
        JSONObject dated = body.optJSONObject("DateAlarm");
        int before = rx.times().size();
        List<AlarmTime> added = weekly ? null : times(dated != null ? dated : body.optJSONObject("DailyAlarm"));
        if (weekly) {
            addWeekly(rx, body.optJSONArray("WeeklyAlarms"));
        } else if (!added.isEmpty()) {
            if (dated == null && rx.daily == null) {
                rx.daily = new Schedule();
                rx.daily.id = store.nextId();
            } else if (dated != null && rx.date == null) {
                rx.date = new Schedule();
                rx.date.id = store.nextId();
            }
            (dated != null ? rx.date : rx.daily).times.addAll(added);
        }
        if (rx.times().size() == before) {
            return rejected();
        }
        return weekly ? reply(rx.id, JSONObject.NULL, JSONObject.NULL, weeklyIds(rx))
                : dated != null ? reply(rx.id, JSONObject.NULL, ids(rx.date, added), JSONObject.NULL)
                : reply(rx.id, ids(rx.daily, added), JSONObject.NULL, JSONObject.NULL);
    }

    private static String rejected() throws JSONException {
        return reply(-1, JSONObject.NULL, JSONObject.NULL, JSONObject.NULL);
    }

    private static String reply(int rxId, Object daily, Object date, Object weekly) throws JSONException {
        return new JSONObject().put("Id", rxId).put("DateAlarmId", date).put("DailyAlarmId", daily)
                .put("WeeklyAlarmIds", weekly).put("MonthlyAlarmIds", JSONObject.NULL).toString();
    }

    /** {"Id", "AlarmTimeIds": [{"Id", "Time"}]} for those times of the schedule. */
    private static Object ids(Schedule s, List<AlarmTime> times) throws JSONException {
        if (s == null) {
            return JSONObject.NULL;
        }
        JSONArray ids = new JSONArray();
        for (AlarmTime t : times) {
            ids.put(new JSONObject().put("Id", t.id).put("Time", t.time));
        }
        return new JSONObject().put("Id", s.id).put("AlarmTimeIds", ids);
    }

    private static Object weeklyIds(Rx rx) throws JSONException {
        if (rx.weekly.isEmpty()) {
            return JSONObject.NULL;
        }
        JSONArray out = new JSONArray();
        for (Schedule s : rx.weekly) {
            out.put(ids(s, s.times));
        }
        return out;
    }

    private Schedule schedule(JSONObject json) {
        if (json == null) {
            return null;
        }
        Schedule s = new Schedule();
        s.id = store.nextId();
        JSONObject shift = json.optJSONObject("AlarmShift");
        if (shift != null) {
            s.shiftType = shift.optInt("ShiftType");
            s.shiftValue = shift.optInt("ShiftValue");
        }
        s.times.addAll(times(json));
        return s;
    }

    /** Adds the times of each day to that day's weekly alarm, or to a new one; the alarms stay in day order. */
    private void addWeekly(Rx rx, JSONArray weekly) {
        for (int i = 0; weekly != null && i < weekly.length(); i++) {
            JSONObject day = weekly.optJSONObject(i);
            List<AlarmTime> times = times(day);
            if (times.isEmpty()) {
                continue;
            }
            Schedule s = null;
            for (Schedule known : rx.weekly) {
                s = known.dayOfWeek == day.optInt("DayOfWeek") ? known : s;
            }
            if (s == null) {
                s = new Schedule();
                s.id = store.nextId();
                s.dayOfWeek = day.optInt("DayOfWeek");
                s.startDate = day.optInt("StartDate");
                rx.weekly.add(s);
            }
            s.times.addAll(times);
        }
        List<Schedule> sorted = new ArrayList<>(rx.weekly);
        sorted.sort(Comparator.comparingInt(s -> s.dayOfWeek));
        rx.weekly.clear();
        rx.weekly.addAll(sorted);
    }

    /** The schedule's AlarmTimes [{Time "H:M:00", Dosage, IsActive, OccurrenceNumber, StopDate}] as new alarm times. */
    private List<AlarmTime> times(JSONObject schedule) {
        List<AlarmTime> out = new ArrayList<>();
        JSONArray times = schedule == null ? null : schedule.optJSONArray("AlarmTimes");
        for (int i = 0; times != null && i < times.length(); i++) {
            JSONObject json = times.optJSONObject(i);
            if (json != null) {
                AlarmTime t = new AlarmTime();
                t.id = store.nextId();
                t.time = clock(json.optString("Time"));
                t.dosage = json.optString("Dosage");
                t.active = json.optBoolean("IsActive", true);
                t.occurrenceNumber = json.optInt("OccurrenceNumber");
                t.stopDate = json.optLong("StopDate", -1);
                out.add(t);
            }
        }
        return out;
    }

    /** "8:5:00" as "08:05:00"; "" for a missing or unreadable time. */
    static String clock(String time) {
        String[] parts = time.split(":");
        try {
            return String.format("%02d:%02d:%02d", Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                    parts.length > 2 ? Integer.parseInt(parts[2]) : 0);
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** GET ?userId=: that user's active prescriptions. */
    private Object activeForUser(Request r) {
        List<Rx> out = new ArrayList<>();
        for (Rx rx : store.prescriptions.values()) {
            if (rx.active && rx.userId == key(r, "userId")) {
                out.add(rx);
            }
        }
        out.sort(Comparator.comparingInt(rx -> rx.id));
        return userAlarms(out);
    }

    /** <UserAlarm> elements with no text between them, as the app casts every child to an element. */
    private static String userAlarms(List<Rx> prescriptions) {
        List<Object> out = new ArrayList<>();
        for (Rx rx : prescriptions) {
            List<Object> weekly = new ArrayList<>();
            for (Schedule s : rx.weekly) {
                weekly.add(Xml.fields("AlarmTimes", timesXml(s), "DayOfWeek", s.dayOfWeek, "Id", s.id, "StartDate", s.startDate));
            }
            Map<String, Object> date = null;
            if (rx.date != null) {
                date = Xml.fields("AlarmTimes", timesXml(rx.date), "Id", rx.date.id, "AlarmShift", rx.date.shiftType == null
                        ? null : Xml.fields("ShiftType", rx.date.shiftType, "ShiftValue", rx.date.shiftValue));
            }
            // the app keeps one drug id per prescription: CheckUserAlarms reads it as DrugPackageId,
            // GetSpecificUserAlarm as UserDrugId
            out.add(Xml.fields("AddingUserId", rx.addingUserId,
                    "DailyAlarm", rx.daily == null ? null : Xml.fields("AlarmTimes", timesXml(rx.daily), "Id", rx.daily.id),
                    "DateAlarm", date, "Description", rx.description, "DrugPackageId", rx.drugPackageId, "Id", rx.id,
                    "IsActive", rx.active, "MonthlyAlarms", null, "Name", rx.name, "UserDrugId", rx.drugPackageId,
                    "WeeklyAlarms", Xml.items("WeeklyAlarm", weekly)));
        }
        return Xml.element("UserAlarms", Xml.items("UserAlarm", out));
    }

    private static Xml.Items timesXml(Schedule s) {
        List<Object> out = new ArrayList<>();
        for (AlarmTime t : s.times) {
            out.add(timeFields(t));
        }
        return Xml.items("AlarmTime", out);
    }

    private static Map<String, Object> timeFields(AlarmTime t) {
        return Xml.fields("Dosage", t.dosage, "Id", t.id, "IsActive", t.active, "OccurrenceNumber", t.occurrenceNumber,
                "StopDate", t.stopDate, "Time", t.time);
    }

    /**
     * The request of ChangeAlarmTimePush and ChangeAlarmStatePush: POST EditTimeAlarmById?alarmTimeId=<id>&deviceId=<device>
     * JSON {Time "H:M:00", Dosage, IsActive}, each optional. "1" changed, "0" for an unknown alarm time.
     */
    private Object editTime(Request r) {
        Integer id = r.intParam("alarmTimeId");
        AlarmTime t = Store.alarmTime(store.prescriptionOf(id), id);
        if (t == null) {
            return "0";
        }
        JSONObject body = r.json();
        String time = clock(body.optString("Time"));
        t.time = time.isEmpty() ? t.time : time;
        t.dosage = UserApi.text(body, "Dosage", t.dosage);
        t.active = body.optBoolean("IsActive", t.active);
        return "1";
    }

    /**
     * The request of ChangeAlarmShiftTime: POST EditDateAlarmById?alarmId=<prescription>&deviceId=<device>
     * JSON {ShiftType, ShiftValue}. "1" changed, "0" for an unknown prescription or one without a DateAlarm.
     */
    private Object editShift(Request r) {
        Rx rx = store.prescriptions.get(key(r, "alarmId"));
        JSONObject body = r.json();
        if (rx == null || rx.date == null || !body.has("ShiftType") || !body.has("ShiftValue")) {
            return "0";
        }
        rx.date.shiftType = body.optInt("ShiftType");
        rx.date.shiftValue = body.optInt("ShiftValue");
        return "1";
    }

    /**
     * The request of ChangeRxAlarmState: POST EditDrugAlarmById?alarmId=<prescription>&isActive=<true|false>&deviceId=<device>,
     * no body. "1" changed, "0" for an unknown prescription or no isActive.
     */
    private Object editState(Request r) {
        Rx rx = store.prescriptions.get(key(r, "alarmId"));
        String active = r.param("isActive");
        if (rx == null || !("true".equalsIgnoreCase(active) || "false".equalsIgnoreCase(active))) {
            return "0";
        }
        rx.active = Boolean.parseBoolean(active);
        return "1";
    }

    /**
     * POST ?alarmTimeId=&deviceId= JSON {Id, Date, Time, Status, ConfirmingUserId}: the taken's id (one per alarm
     * time and dose date, so a later answer for that dose updates it); an empty body (a failure to the app) for
     * an unknown alarm time.
     */
    private Object addTaken(Request r) {
        Integer alarmTimeId = r.intParam("alarmTimeId");
        if (Store.alarmTime(store.prescriptionOf(alarmTimeId), alarmTimeId) == null) {
            return "";
        }
        JSONObject body = r.json();
        Taken taken = null;
        for (Taken t : store.takens) {
            taken = t.alarmTimeId == alarmTimeId && t.date == body.optLong("Date") ? t : taken;
        }
        if (taken == null) {
            taken = new Taken();
            taken.id = store.nextId();
            taken.alarmTimeId = alarmTimeId;
            taken.date = body.optLong("Date");
            store.takens.add(taken);
        }
        taken.time = body.optString("Time");
        taken.status = body.optInt("Status");
        taken.confirmingUserId = body.optInt("ConfirmingUserId");
        return taken.id;
    }

    /** GET ?alarmTimeId=: <AlarmTaken> Id, Date, Status for each dose of that alarm time. */
    private Object takens(Request r) {
        List<Object> out = new ArrayList<>();
        for (Taken t : store.takens) {
            if (t.alarmTimeId == key(r, "alarmTimeId")) {
                out.add(Xml.fields("Date", t.date, "Id", t.id, "Status", t.status));
            }
        }
        return Xml.element("AlarmTakens", Xml.items("AlarmTaken", out));
    }

    /** GET ?alarmTimeId=: that <AlarmTime>, or none. */
    private Object specificTime(Request r) {
        Integer id = r.intParam("alarmTimeId");
        AlarmTime t = Store.alarmTime(store.prescriptionOf(id), id);
        return t == null ? Xml.element("AlarmTimes", null) : Xml.element("AlarmTime", timeFields(t));
    }
}
