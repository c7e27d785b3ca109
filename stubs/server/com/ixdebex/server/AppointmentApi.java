// Part of the replacement API server: appointments (api/User/...Appointment...).
package com.ixdebex.server;

import com.ixdebex.server.ApiServer.Request;
import com.ixdebex.server.Store.Appointment;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppointmentApi {
    private final Store store;

    AppointmentApi(ApiServer server) {
        this.store = server.store;
        server.route("api/User/AddAppointment", this::add);
        server.route("api/User/EditAppointment", this::edit);
        server.route("api/User/RemAppointmentById", r -> store.appointments.remove(key(r)) != null ? "1" : "0");
        server.route("api/User/ActivateAppointment", this::activate);
        server.route("api/User/GetAppointmentById", this::one);
        server.route("api/User/GetAppointmentsForUserId", this::forUser);
    }

    private static int key(Request r) {
        Integer id = r.intParam("appId");
        return id == null ? 0 : id;
    }

    /**
     * POST ?deviceNumber= JSON {UserCallendar, Date (seconds), Location, Title, Description, UserInvited,
     * IsActive}: the bare new id; an empty body (which the app takes as a failure) when either user is unknown.
     */
    private Object add(Request r) {
        JSONObject body = r.json();
        Appointment a = new Appointment();
        a.userCallendar = body.optInt("UserCallendar");
        a.userInvited = body.optInt("UserInvited");
        if (store.user(a.userCallendar) == null || store.user(a.userInvited) == null) {
            return "";
        }
        fill(a, body);
        a.id = store.nextId();
        store.appointments.put(a.id, a);
        return a.id;
    }

    /** POST ?deviceNumber= JSON {Id, Date, Location, Title, Description, IsActive}: "1", or "0" for an unknown id. */
    private Object edit(Request r) {
        JSONObject body = r.json();
        Appointment a = store.appointments.get(body.optInt("Id"));
        if (a == null) {
            return "0";
        }
        fill(a, body);
        return "1";
    }

    private static void fill(Appointment a, JSONObject body) {
        a.date = body.optLong("Date", a.date);
        a.location = UserApi.text(body, "Location", a.location);
        a.title = UserApi.text(body, "Title", a.title);
        a.description = UserApi.text(body, "Description", a.description);
        a.active = body.optBoolean("IsActive", a.active);
    }

    /** POST ?appId=&deviceNumber=: marks it active; "1", or "0" for an unknown id. */
    private Object activate(Request r) {
        Appointment a = store.appointments.get(key(r));
        if (a == null) {
            return "0";
        }
        a.active = true;
        return "1";
    }

    /** GET ?appId=&deviceNumber=: that appointment, or none. */
    private Object one(Request r) {
        Appointment a = store.appointments.get(key(r));
        return list(a == null ? Collections.<Appointment>emptyList() : Collections.singletonList(a));
    }

    /** GET ?userId=&deviceNumber=: the appointments in that user's calendar or made by that user. */
    private Object forUser(Request r) {
        List<Appointment> out = new ArrayList<>();
        Integer userId = r.intParam("userId");
        for (Appointment a : store.appointments.values()) {
            if (userId != null && (a.userCallendar == userId || a.userInvited == userId)) {
                out.add(a);
            }
        }
        return list(out);
    }

    /** <Appointments> elements under a root of another name, as the app reads every Appointments element. */
    private static String list(List<Appointment> appointments) {
        List<Object> out = new ArrayList<>();
        for (Appointment a : appointments) {
            out.add(Xml.fields("Date", a.date, "Description", a.description, "Id", a.id, "IsActive", a.active,
                    "Location", a.location, "Title", a.title, "UserCallendar", a.userCallendar, "UserInvited", a.userInvited));
        }
        return Xml.element("AppointmentList", Xml.items("Appointments", out));
    }
}
