// Part of the replacement API server: accounts and pictures (api/User/...).
package com.ixdebex.server;

import com.ixdebex.server.ApiServer.Request;
import com.ixdebex.server.Store.User;

import org.json.JSONObject;

public class UserApi {
    private final ApiServer server;
    private final Store store;

    UserApi(ApiServer server) {
        this.server = server;
        this.store = server.store;
        server.route("api/User/TryLogin", this::tryLogin);
        server.route("api/User/SaveUser", this::saveUser);
        server.route("api/User/CreateWard", this::createWard);
        server.route("api/User/GetUserByLogin", r -> userXml(store.userByLogin(r.param("login"))));
        server.route("api/User/GetUserByEmail", r -> userXml(store.userByEmail(r.param("email"))));
        server.route("api/User/GetUserById", r -> userXml(store.user(r.intParam("userId"))));
        server.route("api/User/ResetMail", r -> intXml(store.userByEmail(r.headers.get("email")) != null ? 1 : 0));
        server.route("api/User/FillUser", this::fillUser);
        server.route("api/User/UploadPicture", this::uploadPicture);
        server.route("api/User/ReceivePicture", this::receivePicture);
        server.route("pictures", r -> store.pictures.get(r.intParam("userId")));
    }

    /** An answer whose last int element the app reads. */
    static String intXml(int value) {
        return Xml.element("int", value);
    }

    /** POST JSON {Login, Password}: 1 ok, 0 no such user (by login, or by mail), 3 wrong password, 2 a body without Login. */
    private Object tryLogin(Request r) {
        JSONObject body = r.json();
        if (!body.has("Login")) {
            return intXml(2);
        }
        String login = body.optString("Login");
        User user = store.userByLogin(login);
        if (user == null && login.contains("@")) {
            user = store.userByEmail(login);
        }
        return intXml(user == null ? 0 : user.password.equals(body.optString("Password")) ? 1 : 3);
    }

    /** POST JSON {Key: {Login, Password, Email, RoleId}, Value: {DeviceType, DeviceNumber}}. */
    private Object saveUser(Request r) {
        JSONObject body = r.json();
        JSONObject key = body.optJSONObject("Key") != null ? body.optJSONObject("Key") : new JSONObject();
        User user = account(key);
        if (body.optJSONObject("Value") != null) {
            user.deviceNumber = body.optJSONObject("Value").optString("DeviceNumber");
        }
        return register(user);
    }

    /** POST ?userId=caregiver&deviceNumber= JSON {Login, Password, Name, Email, RoleId, IsActive}: a dependent linked to the caregiver. */
    private Object createWard(Request r) {
        User caregiver = store.user(r.intParam("userId"));
        if (caregiver == null) {
            return "0";
        }
        JSONObject body = r.json();
        User ward = account(body);
        ward.name = body.optString("Name");
        ward.active = body.optBoolean("IsActive", true);
        int id = register(ward);
        if (id > 0) {
            store.link(caregiver.id, id);
            // whoever adds a dependent is a caregiver from then on, as the app records it locally
            if (caregiver.roleId == 1) {
                caregiver.roleId = 2;
            }
        }
        return id;
    }

    private static User account(JSONObject fields) {
        User user = new User();
        user.login = fields.optString("Login");
        user.password = fields.optString("Password");
        user.email = fields.optString("Email");
        user.roleId = fields.optInt("RoleId", 1);
        return user;
    }

    /** The sign-up rule: -4 login shorter than 4, -1 login taken, -3 password shorter than 6, else the new id. */
    private int register(User user) {
        synchronized (store) {
            if (user.login.length() < 4) {
                return -4;
            }
            if (store.userByLogin(user.login) != null) {
                return -1;
            }
            if (user.password.length() < 6) {
                return -3;
            }
            return store.addUser(user).id;
        }
    }

    /** One user as GetUserByLogin / ByEmail / ById answer it; without a User element when there is none. */
    private static String userXml(User u) {
        if (u == null) {
            return Xml.element("Users", null);
        }
        return Xml.element("User", Xml.fields("Address", u.address, "Email", u.email,
                "HealthPointAvailable", u.healthPointAvailable, "Id", u.id, "Login", u.login, "Name", u.name,
                "Password", u.password, "Phone", u.phone, "RoleId", u.roleId, "Surname", u.surname));
    }

    /** POST ?userId=&deviceId= JSON {Id, Name, Surname, Email, Phone, Address, Photo}: "1", or "0" for an unknown user. */
    private Object fillUser(Request r) {
        User u = store.user(r.intParam("userId"));
        if (u == null) {
            return "0";
        }
        JSONObject body = r.json();
        u.name = text(body, "Name", u.name);
        u.surname = text(body, "Surname", u.surname);
        u.email = text(body, "Email", u.email);
        u.phone = text(body, "Phone", u.phone);
        u.address = text(body, "Address", u.address);
        u.photo = text(body, "Photo", u.photo);
        return "1";
    }

    /** The field's text, or old when the body leaves it out. */
    static String text(JSONObject body, String name, String old) {
        return body.isNull(name) ? old : body.optString(name);
    }

    /** Multipart POST ?userId= with the part "Image": "1" stored, "0" unknown user or no image. */
    private Object uploadPicture(Request r) {
        User u = store.user(r.intParam("userId"));
        byte[] image = r.part("Image");
        if (u == null || image == null || image.length == 0) {
            return "0";
        }
        store.pictures.put(u.id, image);
        return "1";
    }

    /** GET ?userId=: <string>address of the picture</string>; without a string element when none is stored. */
    private Object receivePicture(Request r) {
        Integer id = r.intParam("userId");
        if (id == null || !store.pictures.containsKey(id)) {
            return Xml.element("NoPicture", null);
        }
        return Xml.element("string", server.url() + "pictures?userId=" + id);
    }
}
