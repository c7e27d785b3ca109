/*
 * Robolectric tests for incoming pushes. Pushes arrive as GCM receive broadcasts carrying the
 * push's extras, with EntityPair given as a small JSON Key/Value object. The tests read the stored
 * push back through AlarmDBHelper, along with the shown notification's text and the pkt_type of
 * the latest broadcast the app sent. The first test needs the push service created and registered
 * first, and finds it among the services the drawer started. The second test calls
 * PushReceiver.onReceive directly with a bundle.
 */
package com.ixdebex.main.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.ixdebex.main.AppStart;
import com.ixdebex.main.R;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.database.StarterDb;
import com.ixdebex.main.drawer.DrawerActivity;
import com.ixdebex.main.models.PushModel;
import com.ixdebex.main.service.PoketService;
import com.ixdebex.main.session.SessionManager;
import com.ixdebex.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A push from another device as the hub delivers it: a GCM broadcast with the push's extras. */
    private void push(int type, String message, String entityPair) {
        // deviceId names another device, and addingUserId "12" is what the invitation check below
        // reads back as the sender.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("id", String.valueOf(type)).putExtra("message", message).putExtra("title", "ixdeBex")
                .putExtra("EntityPair", entityPair).putExtra("addingUserId", "12").putExtra("deviceId", "other-device")
                .putExtra("addingUserLogin", "olek").putExtra("addingUserName", "Olek").putExtra("category", "interaction"));
        // Idling the main looper lets the receiver, and whatever it posts, run before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String pair(String key, String value) {
        // For key Drug and value Warfarin this builds {"Key":"Drug","Value":"Warfarin"}; the
        // values are not escaped, so they must contain no quotes.
        return "{\"Key\":\"" + key + "\",\"Value\":\"" + value + "\"}";
    }

    private PushModel latest() {
        // Takes index 0 of the stored pushes; each check after a push relies on that being the one
        // just received.
        return new AlarmDBHelper(app).getPushMessages(false).get(0);
    }

    private String notified() {
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // EXTRA_TEXT of the first notification the manager holds; the second text check passes
        // only if that entry carries the newest push's text.
        return shown.get(0).extras.getString(Notification.EXTRA_TEXT);
    }

    private String lastBroadcastType() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // pkt_type of the last broadcast the app sent; the 900 push is expected to set it to
        // "900".
        return sent.get(sent.size() - 1).getStringExtra("pkt_type");
    }

    @Test
    public void pushTypesHaveTheirEffects() throws Exception {
        Store store = AppStart.server().store;
        final SessionManager session = new SessionManager(app);
        session.createLoginSession("7", "anna", "1", "device");
        new StarterDb(app, "us", () -> { }).execute().get();
        // the drawer starts the push service
        Robolectric.buildActivity(DrawerActivity.class).setup().pause().stop().destroy();
        Intent started = shadowOf(app).getNextStartedService();
        // Skips other started services until the PoketService intent comes up.
        while (!started.getComponent().getClassName().equals(PoketService.class.getName())) {
            started = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(PoketService.class, started).create();
        // Waits until the session reports registration before any push is sent.
        AppStart.waitFor(session::isRegistred);

        push(900, "Warfarin warning: interaction with Ibuprofen", pair("Drug", "Warfarin"));
        assertEquals(900, latest().getTYPE().intValue());
        assertEquals("Warfarin", latest().getENTITY());
        assertEquals("Warfarin warning: interaction with Ibuprofen", notified());
        assertEquals("900", lastBroadcastType());

        push(401, "Olek: see you at 5", pair("Message", "31"));
        assertEquals("Olek: see you at 5", latest().getMESSAGE());
        assertEquals("Olek: see you at 5", notified());

        push(106, "Olek invites you", pair("Invitation", "AB12"));
        assertEquals(106, latest().getTYPE().intValue());
        assertEquals("12", latest().getSENDER_USER_ID());

        // A daily 08:00 prescription for user 7 is put in the server's store; the 301 push names
        // its id, and the app must fetch it and store a local alarm for it.
        Store.Rx rx = new Store.Rx();
        rx.id = store.nextId();
        rx.userId = 7;
        rx.name = "Ibuprofen";
        rx.daily = new Store.Schedule();
        Store.AlarmTime time = new Store.AlarmTime();
        time.id = store.nextId();
        time.time = "08:00:00";
        rx.daily.times.add(time);
        store.prescriptions.put(rx.id, rx);
        push(301, "Olek changed your alarms", pair("Alarm", String.valueOf(rx.id)));
        final AlarmDBHelper local = new AlarmDBHelper(app);
        AppStart.waitFor(() -> local.getAllAlarmsForUserId("7") != null && !local.getAllAlarmsForUserId("7").isEmpty());
        assertTrue(local.getAllAlarmsForUserId("7").get(0).getName().contains("Ibuprofen"));
    }

    @Test
    public void interactionWarningStaysShown() {
        new SessionManager(app).createLoginSession("7", "anna", "1", "device");
        Bundle push = new Bundle();
        push.putString("id", "900");
        push.putString("message", "Warfarin warning: interaction with Ibuprofen");
        push.putString("title", "ixdeBex");
        push.putString("EntityPair", pair("Drug", "Warfarin"));
        push.putString("deviceId", "other-device");
        push.putString("addingUserName", "Olek");
        push.putString("category", "interaction");
        // onReceive is called with the bundle directly, with no broadcast and no push service.
        new PushReceiver().onReceive(app, push);
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        // The interaction push must show exactly one notification, with the red warning icon.
        assertEquals(R.drawable.ic_warning_red_24dp, shown.get(0).icon);
    }
}
