/*
 * Receives pushes from the notifications handler, copies the bundle into a PushModel, stores it in
 * the local database and decides whether to act on it. A push from another device is stored and
 * passed to actionPush, which posts a warning for type 900 or runs PushOperations and posts a
 * plain notification. For type 900, acting also depends on the community preference. A push echoed
 * from this device is stored as read, unless its message looks like an interaction warning. The
 * branches that act also broadcast ACTION_MAIN with the message and type.
 */
package com.ixdebex.main.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.ixdebex.main.R;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.models.PushModel;
import com.ixdebex.main.notifications.EventNotification;
import com.ixdebex.main.session.SessionManager;
import com.ixdebex.main.splashscreen.SplashScreen;
import com.microsoft.windowsazure.notifications.NotificationsHandler;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends NotificationsHandler {


    Context ctx;
    NotificationCompat.Builder builder;
    Bundle bundle;

    SessionManager sm;


    /**
     * Read again from preferences on every push. It defaults to true, so type 900 pushes are acted
     * on unless the user turned this off.
     */
    boolean community_updates = false;




    private NotificationManager mNotificationManager;
    public static final int NOTIFICATION_ID = 1;


    public interface PushTaskListener {
        void onTaskFinished();

    }

    @Override
    public void onReceive(Context context, Bundle bundle) {

        ctx = context;
        this.bundle = bundle;
        sm = new SessionManager(context);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        community_updates = prefs.getBoolean("notification_community", true);

        PushModel pm = new PushModel();
        pm.setMESSAGE(bundle.getString("message"));
        // The type arrives as a string under "id". Integer.valueOf throws NumberFormatException if
        // it is missing or not numeric.
        pm.setTYPE(Integer.valueOf(bundle.getString("id")));

        Integer type = pm.getTYPE();
        // Only type 302 reads AlarmsId from the bundle.
        if (type.intValue() == 302)
            pm.setALARMS_ENTITY_ID(bundle.getString("AlarmsId"));
        pm.setTITLE(bundle.getString("title"));

        pm.setENTITY(bundle.getString("EntityPair"));
        pm.setSENDER_USER_ID(bundle.getString("addingUserId"));

        pm.setSENDER_USER_DEVICE(bundle.getString("deviceId"));
        pm.setSENDER_USER_LOGIN(bundle.getString("addingUserLogin"));
        pm.setUSER_NAME(bundle.getString("addingUserName"));


        // This must be assigned before any insertPush call, because insertPush writes through it.
        dbHelper = new AlarmDBHelper(ctx);
        // A missing device id becomes the text "null", so the comparison below treats the push as
        // foreign unless the stored id is that same text.
        if (pm.getSENDER_USER_DEVICE()==null){
            pm.setSENDER_USER_DEVICE("null");
        }

        // A push whose device id matches this device's id came from this device and is handled in
        // the else branch.
        if (!sm.getDevId().equalsIgnoreCase(pm.getSENDER_USER_DEVICE())) {
            if (pm.getTYPE().intValue() == 900){

                pm.setEXTRAS(bundle.getString("category"));



                JSONObject JsonPair;
                // For type 900 the stored entity is reduced to its Value string. If parsing fails,
                // the raw entity text is kept.
                if (pm.getENTITY() != null) {
                    try {
                        JsonPair = new JSONObject(pm.getENTITY().toString());
                        String Value = JsonPair.getString("Value");
                        String Key = JsonPair.getString("Key");
                        pm.setENTITY(Value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // With community updates off, a type 900 push is neither stored nor acted on, yet
                // the broadcast below is still sent.
                if (community_updates) {
                    insertPush(pm);
                    actionPush(pm);
                }
            }
            else{
                insertPush(pm);
                actionPush(pm);
            }





            EventNotification AlarmsNotification = new EventNotification(ctx);

            Intent i = new Intent(Intent.ACTION_MAIN).putExtra("pkt_push", pm.getMESSAGE()).putExtra("pkt_type", String.valueOf(pm.getTYPE()));
            context.sendBroadcast(i);
        } else {


            // "interakcj" is matched case-sensitively, while "warning" and "severity" match in any
            // case. For example, "Severity high" matches, but "Interakcja" does not.
            if(pm.getMESSAGE() != null && (pm.getMESSAGE().contains("interakcj")||pm.getMESSAGE().toLowerCase().contains("warning")|| pm.getMESSAGE().toLowerCase().contains("severity"))) {
                insertPush(pm);
                EventNotification AlarmsNotification = new EventNotification(ctx);
                sendNotification(context.getString(R.string.poket_push_interaction_title), context.getString(R.string.poket_push_interaction));
                Intent i = new Intent(Intent.ACTION_MAIN).putExtra("pkt_push", pm.getMESSAGE()).putExtra("pkt_type", String.valueOf(pm.getTYPE()));
                context.sendBroadcast(i);

            }
            else{
                // An own push with no warning is stored already marked read, with no notification
                // and no broadcast.
                pm.setREAD(true);
                insertPush(pm);
            }
        }



    }


    /**
     * Type 900 raises the warning notification, and any other type with an entity runs
     * PushOperations. Otherwise a plain notification follows on the same NOTIFICATION_ID.
     */
    private void actionPush(PushModel pm) {
        // Without a message, the raw bundle text becomes the notification body under the title
        // "Bundle".
        if (pm.getMESSAGE() != null) {
            if (pm.getENTITY() != null) {


                if (pm.getTYPE().intValue() == 900){
                    //INTERACTION OCCURED
                    sendNotificationWarning(pm.getUSER_NAME(), pm.getMESSAGE().toString());
                    return;
                }
                else {

                    // The constructor performs the dispatch, so the instance is not kept.
                    PushOperations pop = new PushOperations(ctx, pm);
                }
            }

            // The title is only tested for null. The shown title is the sender's user name, or
            // "Extras" when no title came with the push.
            if (pm.getTITLE() != null) {
                sendNotification(pm.getUSER_NAME(), pm.getMESSAGE().toString());

            } else {
                sendNotification("Extras", pm.getMESSAGE().toString());
            }

        } else {
            sendNotification("Bundle", bundle.toString());
        }
    }

    AlarmDBHelper dbHelper;

    private void insertPush(PushModel pm) {

        // Stamps the push with local time as H:M D/M/year, without zero padding. For example, 9:05
        // on day 3 of month 3 gives "9:5 3/3/" followed by the year.
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
        Integer hour = cal.get(Calendar.HOUR_OF_DAY);
        Integer minute = cal.get(Calendar.MINUTE);
        // Calendar.MONTH counts from zero, hence the +1.
        Integer month = cal.get(Calendar.MONTH) + 1;
        Integer day = cal.get(Calendar.DAY_OF_MONTH);
        Integer year = cal.get(Calendar.YEAR);
        pm.DATE = hour + ":" + minute + " " + day + "/" + month + "/" + year;
        dbHelper.createPushMessage(pm);

    }



    // Put the message into a notification and post it.
    private void sendNotification(String title, String msg) {
        mNotificationManager = (NotificationManager)
                ctx.getSystemService(Context.NOTIFICATION_SERVICE);


        // Tapping opens SplashScreen. Because request code and flags are both 0 with an equal
        // intent, every notification shares one PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
                new Intent(ctx, SplashScreen.class), 0);


        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(ctx)
                        .setSmallIcon(R.drawable.poket_logo_icon_48)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setContentText(msg);

        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(contentIntent);

        // Every notification uses NOTIFICATION_ID, so a new push replaces the one still shown
        // instead of adding another; the warning variant does the same.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }



    private void sendNotificationWarning(String title, String msg) {
        mNotificationManager = (NotificationManager)
                ctx.getSystemService(Context.NOTIFICATION_SERVICE);


        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
                new Intent(ctx, SplashScreen.class), 0);


        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(ctx)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setContentText(msg);

        // The small icon comes from adjustVersion, which also sets the notification colour on
        // Lollipop and later.
        int icon = adjustVersion(mBuilder);
        mBuilder.setSmallIcon(icon);

        Resources resources = ctx.getResources();
        Drawable ic=resources. getDrawable ( R.drawable.ic_warning_red_24dp ) ;
        // The cast holds only while the warning drawable resource loads as a BitmapDrawable; any
        // other drawable type throws ClassCastException here.
        BitmapDrawable draw = (BitmapDrawable) ic;
        Bitmap bitmap = draw.getBitmap();

        mBuilder.setLargeIcon(bitmap);



        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(contentIntent);

        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    private int adjustVersion(NotificationCompat.Builder mBuilder){

        int icon;


        // Both branches pick the same icon; the version check only decides whether a colour is
        // also set.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            icon = R.drawable.ic_warning_red_24dp;
            int color = 0x8000;
            mBuilder.setColor(color);
        }
        else{
            icon = R.drawable.ic_warning_red_24dp;
        }
        return icon;
    }
}
