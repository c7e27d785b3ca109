// Part of the replacement API server: invitations and the links between caregivers and patients (api/User/...).
package com.ixdebex.server;

import com.ixdebex.server.ApiServer.Request;
import com.ixdebex.server.Store.Invitation;
import com.ixdebex.server.Store.User;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class LinkApi {
    private static final String[] ROLES = {"", "Patient", "Caregiver", "Doctor"};
    private final Store store;

    LinkApi(ApiServer server) {
        this.store = server.store;
        server.route("api/User/AddUserByLogin", r -> invite(r, store.userByLogin(r.param("login"))));
        server.route("api/User/AddUserByEMail", r -> invite(r, store.userByEmail(r.param("email"))));
        server.route("api/User/ConfirmInvitation", r -> answer(r, true));
        server.route("api/User/RejectInvitation", r -> answer(r, false));
        server.route("api/User/GetActiveUserForUser", r -> users(r, false));
        server.route("api/User/GetActiveCaregiversForUser", r -> users(r, true));
    }

    /**
     * The invite panel's request: POST AddUserByLogin?userId=<inviter>&login=<login>&deviceId=<device>
     * or AddUserByEMail?userId=<inviter>&email=<mail>&deviceId=<device>, no body. Stores an invitation
     * whose code the invitee gets by push; last <int> 1, or 0 for no such user (or the inviter).
     */
    private Object invite(Request r, User invitee) {
        User inviter = store.user(r.intParam("userId"));
        if (inviter == null || invitee == null || inviter == invitee) {
            return UserApi.intXml(0);
        }
        Invitation invitation = new Invitation();
        invitation.code = UUID.randomUUID().toString().substring(0, 8);
        invitation.inviterId = inviter.id;
        invitation.inviteeId = invitee.id;
        store.invitations.put(invitation.code, invitation);
        return UserApi.intXml(1);
    }

    /** POST ?deviceId=&code=: confirming links the two users, rejecting drops the invitation; last <int> 1, or 0 for an unknown code. */
    private Object answer(Request r, boolean confirm) {
        String code = r.param("code");
        Invitation invitation = code == null ? null : store.invitations.remove(code);
        if (invitation == null) {
            return UserApi.intXml(0);
        }
        if (confirm) {
            store.link(invitation.inviterId, invitation.inviteeId);
        }
        return UserApi.intXml(1);
    }

    /** GET ?id=: the active users linked to that user (only the caregivers and doctors among them when asked). */
    private Object users(Request r, boolean caregiversOnly) {
        List<Object> out = new ArrayList<>();
        Integer id = r.intParam("id");
        for (User u : id == null ? new ArrayList<User>() : store.linked(id)) {
            if (u.active && (!caregiversOnly || u.roleId > 1)) {
                out.add(Xml.fields("Email", u.email, "Id", u.id, "Login", u.login, "Name", u.name,
                        "Password", u.password, "Phone", u.phone, "RoleId", u.roleId, "Surname", u.surname,
                        "Role", Xml.fields("Id", u.roleId, "Name", ROLES[Math.max(0, Math.min(u.roleId, 3))])));
            }
        }
        return Xml.element("Users", Xml.items("User", out));
    }
}
