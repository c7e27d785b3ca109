// Part of the replacement API server: messages between users and wellbeing answers (api/User/...).
package com.ixdebex.server;

import com.ixdebex.server.ApiServer.Request;
import com.ixdebex.server.Store.Message;
import com.ixdebex.server.Store.Wellbeing;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageApi {
    private final Store store;

    MessageApi(ApiServer server) {
        this.store = server.store;
        server.route("api/User/SendMessage", this::send);
        server.route("api/User/GetUserAllMessages", this::all);
        server.route("api/User/AddWellbeingStatus", this::wellbeing);
    }

    /** POST ?deviceId= JSON {AddingUserId, UserId, Message, Title}: the new message's id, or "0" when either user is unknown. */
    private Object send(Request r) {
        JSONObject body = r.json();
        Message m = new Message();
        m.addingUserId = body.optInt("AddingUserId");
        m.userId = body.optInt("UserId");
        if (store.user(m.addingUserId) == null || store.user(m.userId) == null) {
            return "0";
        }
        m.message = body.optString("Message");
        m.title = body.optString("Title");
        // the format the app gives messages it dates itself
        m.date = new SimpleDateFormat("MM.d.yyyy HH:mm").format(new Date());
        m.id = store.nextId();
        store.messages.add(m);
        return m.id;
    }

    /** GET ?userId=: the messages sent to that user, as <UserMessage> elements. */
    private Object all(Request r) {
        List<Object> out = new ArrayList<>();
        Integer userId = r.intParam("userId");
        for (Message m : store.messages) {
            if (userId != null && m.userId == userId) {
                out.add(Xml.fields("AddingUserId", m.addingUserId, "Date", m.date, "Id", m.id,
                        "Message", m.message, "Title", m.title, "UserId", m.userId));
            }
        }
        return Xml.element("UserMessages", Xml.items("UserMessage", out));
    }

    /**
     * The feeling card's request (AddFeelingStatus): POST AddWellbeingStatus?userId=<id>&status=<0 bad,
     * 1 neutral, 2 good>&deviceId=<device>, no body. "1" stored, "0" for an unknown user or status.
     */
    private Object wellbeing(Request r) {
        Integer status = r.intParam("status");
        if (store.user(r.intParam("userId")) == null || status == null || status < 0 || status > 2) {
            return "0";
        }
        Wellbeing w = new Wellbeing();
        w.userId = r.intParam("userId");
        w.status = status;
        w.date = System.currentTimeMillis();
        store.wellbeing.add(w);
        return "1";
    }
}
