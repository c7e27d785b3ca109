/*
 * Builds and posts the dose-reminder notification when an alarm fires. onStartCommand reads the
 * alarm's extras into an AlarmModel and fills in missing prescription ids from the stored alarm.
 * It reports the alarm through DrugActionOnTime and builds two copies of the incoming extras: one
 * opens DrawerActivity, the other feeds the Take and Skip broadcasts to
 * NotificationActionReceiver. Title, text and icons depend on whether the alarm belongs to the
 * logged-in user, on the drug's stored visual form and on HealthPoint availability. The method
 * also starts TimerService for plain users and broadcasts a refresh request, all inside a
 * WakeLocker hold.
 */
package com.ixdebex.main.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.ixdebex.main.R;
import com.ixdebex.main.broadcastreceiver.NotificationActionReceiver;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.database.DrugDatabase;
import com.ixdebex.main.drawer.DrawerActivity;
import com.ixdebex.main.http.DrugActionOnTime;
import com.ixdebex.main.mdesign.PillVisualForm;
import com.ixdebex.main.models.AlarmModel;
import com.ixdebex.main.models.LocalUserModel;
import com.ixdebex.main.models.VisualForm;
import com.ixdebex.main.notifications.EventNotification;
import com.ixdebex.main.session.SessionManager;
import com.heinrichreimersoftware.materialdrawer.drawable.RoundedAvatarDrawable;

import java.util.Calendar;
import java.util.TimeZone;

public class AlarmService extends Service {

    /**
     * Session, drug database and alarm database are rebuilt on every onStartCommand call, so these
     * fields hold only the objects from the latest start.
     */
    SessionManager sm;
    DrugDatabase db;
    AlarmDBHelper dbHelper;
    public static String TAG = AlarmService.class.getSimpleName();

    /**
     * Delay in milliseconds (60 * 1000 = one minute) after which the posted runnable releases
     * mWakeLock if it is held.
     */
    private static final int WAKELOCK_TIMEOUT = 60 * 1000;
    private PowerManager.WakeLock mWakeLock;


    private PendingIntent pendingIntent;

    @Override
    public IBinder onBind(Intent intent) {
        return null; //not implemented
    }

    /**
     * Returns START_STICKY (1) once a notification is posted. When started with a null intent it
     * returns START_STICKY_COMPATIBILITY (0) and builds nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Fields missing from the extras keep the model's defaults.
        AlarmModel alarm = new AlarmModel();

        sm = new SessionManager(this);
        // databaseSelector picks which drug database this session reads; the visual-form lookup
        // for the pill icon uses it.
        db = new DrugDatabase(this, sm.databaseSelector());

        // Keeps the device awake while the notification is built. It is released by
        // WakeLocker.release() on every return and on any runtime exception.
        WakeLocker.acquire(this);
        try {
        dbHelper = new AlarmDBHelper(this);

        LocalUserModel lum = dbHelper.getSingleUserDetails(sm.getUserId());

        if (intent != null) {


            // intent to open app after notification clicked
            Intent drawerIntent = new Intent(AlarmService.this, DrawerActivity.class);
            // Two intents with the same extras are kept because each later gets a different
            // ALARM_ACTION value; with one shared intent the Skip value would overwrite Take.
            Intent drawerNoIntent = new Intent(AlarmService.this, DrawerActivity.class);

            // adding alarms extras
            drawerIntent.putExtras(intent);
            drawerNoIntent.putExtras(intent);


            Bundle extras = intent.getExtras();

            if (extras != null) {

                if (extras.containsKey("id")) {
                    alarm.id = intent.getLongExtra("id", 0);
                }

                if (extras.containsKey("name")) {
                    alarm.name = intent.getStringExtra("name");
                }

                if (extras.containsKey("timeHour")) {
                    alarm.timeHour = intent.getIntExtra("timeHour", 0);
                }

                if (extras.containsKey("timeMinute")) {
                    alarm.timeMinute = intent.getIntExtra("timeMinute", 0);
                }

                if (extras.containsKey("alarmDosage")) {
                    alarm.alarmDosage = intent.getStringExtra("alarmDosage");
                }

                if (extras.containsKey("alarmDescription")) {
                    alarm.rDescription = intent.getStringExtra("alarmDescription");
                }

                if (extras.containsKey("remoteId")) {
                    alarm.remoteRxId = intent.getIntExtra("remoteId", 0);
                }

                if (extras.containsKey("OccurrenceNumber")) {
                    alarm.OccurrenceNumber = intent.getIntExtra("OccurrenceNumber", 0);
                }

                if (extras.containsKey("rx_id")) {
                    alarm.rx_id = intent.getLongExtra("rx_id", 0);
                }

                // The drug id arrives as a string. rDrugFormId stays unset when the extra is
                // absent or null, and the pill icon is then skipped.
                if (extras.containsKey("userDrugId")) {
                    try {
                        if (intent.getStringExtra("userDrugId") != null) {
                            alarm.rDrugFormId = Integer.valueOf(intent.getStringExtra("userDrugId"));
                        }
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                }


                if (extras.containsKey("onDateShift")) {
                    alarm.isShift = intent.getBooleanExtra("onDateShift", false);
                }


                // The dose date is the moment the alarm is handled, not the scheduled
                // timeHour/timeMinute.
                Calendar cal = Calendar.getInstance();
                cal.setTimeZone(TimeZone.getDefault());
                cal.setTimeInMillis(System.currentTimeMillis());

                alarm.alarmDosageDate = cal.getTimeInMillis();

            }


            // -1 marks a fired alarm with no user answer yet. The Take and Skip actions carry 1
            // and 0 in ALARM_ACTION instead.
            alarm.alarmAction = -1;


            if (extras.containsKey("alarmForUserId")) {
                alarm.alarmForUserId = intent.getStringExtra("alarmForUserId");
            }

            // When no prescription edit row exists for the incoming rx_id, both prescription ids
            // come from the stored alarm with the same id. The report below and the notification
            // id then use those stored values.
            if (dbHelper.getRxAlarmEdit(alarm.rx_id) == null) {

                AlarmModel mod = dbHelper.getAlarm(alarm.id);
                if (mod != null) {

                    alarm.rx_id = mod.rx_id;
                    alarm.remoteRxId = mod.remoteRxId;

                }
            }


            // Runs after the ids are settled above and before the notification is built.
            new DrugActionOnTime(getApplicationContext(), alarm, alarm.alarmAction, false).execute();

            // Both copies carry the handled time, so the activity and the receiver see the same
            // dose date.
            drawerIntent.putExtra("alarmDate", alarm.alarmDosageDate);
            drawerNoIntent.putExtra("alarmDate", alarm.alarmDosageDate);


            // The request code is the prescription's remoteRxId, so each prescription's notification
            // keeps its own content PendingIntent with its own extras.
            PendingIntent contentIntent = PendingIntent.getActivity(this, alarm.remoteRxId, drawerIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Two current-time request codes 2000 apart keep the Take and Skip broadcasts
            // distinct. The cast to int keeps only the low 32 bits of the millisecond value.
            long requestID = System.currentTimeMillis(); // unique requestID to differentiate between various notification with same NotifId
            long requestIDNO = System.currentTimeMillis() + 2000;



            Intent actionDrugIntent = new Intent(this, NotificationActionReceiver.class);
            // ALARM_ACTION is set before the extras are copied into the broadcast intent, so Take
            // carries 1 and Skip carries 0.
            drawerIntent.putExtra("ALARM_ACTION", 1);
            actionDrugIntent.putExtras(drawerIntent);


            Intent actionDrugNoIntent = new Intent(this, NotificationActionReceiver.class);
            drawerNoIntent.putExtra("ALARM_ACTION", 0);
            actionDrugNoIntent.putExtras(drawerNoIntent);


            // FLAG_ONE_SHOT lets each action PendingIntent be sent only once.
            PendingIntent actionYes = PendingIntent.getBroadcast(this, (int) requestID, actionDrugIntent, PendingIntent.FLAG_ONE_SHOT);

            drawerIntent.setAction(Long.toString(System.currentTimeMillis()));
            drawerNoIntent.setAction(Long.toString(System.currentTimeMillis()));


            PendingIntent actionNo = PendingIntent.getBroadcast(this, (int) requestIDNO, actionDrugNoIntent, PendingIntent.FLAG_ONE_SHOT);


            NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(this);


            String dosage = intent.getStringExtra("alarmDosage");

            // The user photo is the default large icon on every path below.
            Bitmap userPhoto = lum.getUserPhotoDrawable(getApplicationContext());



            // For an alarm that belongs to another user, the title names that user from the local
            // database and the large icon stays the logged-in user's photo.
            if (!alarm.alarmForUserId.equalsIgnoreCase(sm.getUserId())) {

                nBuilder.setContentTitle(
                        getString(R.string.poket_notification_dosage_for) + dbHelper.getSingleUserDetails(alarm.alarmForUserId).getName() + " " + intent.getStringExtra("name")
                );

                nBuilder.setContentText(getString(R.string.poket_notification_dosage_for_user) + dosage);
                nBuilder.setSmallIcon(alarm.getImagePFType(this, dosage));

                nBuilder.setLargeIcon(new RoundedAvatarDrawable(userPhoto).getBitmap());

            } else {

                nBuilder.setLargeIcon(new RoundedAvatarDrawable(userPhoto).getBitmap());

                try {


                    // A pill icon needs a stored drug id, a NonPL session and a visual form that
                    // has a shape. Every other path, and any exception, keeps the user photo.
                    if (alarm.rDrugFormId != null) {
                        if (sm.IsNonPL()) {


                            VisualForm tempForm = db.getVisualFormByUserDrugId(alarm.rDrugFormId);

                            if (tempForm != null) {

                                if (tempForm.Shape != null) {

                                    Bitmap colorbitmap = PillVisualForm.createPillBitmap(tempForm, this);


                                    // Both sides use rounded_width, so the canvas is square. With
                                    // a 96 px side and a 64x40 pill bitmap, the pill is drawn at
                                    // (16, 28), centred on the filled background.
                                    float w = getResources().getDimension(R.dimen.rounded_width);
                                    float h = getResources().getDimension(R.dimen.rounded_width);

                                    Bitmap newBitmap = Bitmap.createBitmap((int) w, (int) h, colorbitmap.getConfig());
                                    Canvas canvas = new Canvas(newBitmap);
                                    canvas.drawColor(Color.parseColor("#dadada"));

                                    canvas.drawBitmap(colorbitmap, (w - colorbitmap.getWidth()) / 2F, (h - colorbitmap.getHeight()) / 2F, null);

                                    nBuilder.setLargeIcon(new RoundedAvatarDrawable(newBitmap).getBitmap());

                                }
                            } else {


                                BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(
                                        alarm.getImagePFType(this, alarm.getAlarmDosage()));

                                nBuilder.setLargeIcon(new RoundedAvatarDrawable(userPhoto).getBitmap());

                            }

                        } else {


                            nBuilder.setLargeIcon(new RoundedAvatarDrawable(userPhoto).getBitmap());

                        }

                    } else {
                        nBuilder.setLargeIcon(new RoundedAvatarDrawable(userPhoto).getBitmap());
                    }

                } catch (Exception e) {

                    nBuilder.setLargeIcon(new RoundedAvatarDrawable(userPhoto).getBitmap());
                }

                nBuilder.setSmallIcon(alarm.getImagePFType(this, dosage));
                nBuilder.setContentTitle(getString(R.string.poket_notification_for_myself) + intent.getStringExtra("name"));

                // When a HealthPoint device is available the text says the dose comes from it, and
                // the Take/Skip buttons further down are not added.
                if (lum.isHealthPointAvailable()) {

                    nBuilder.setContentText(getString(R.string.poket_notification_dosage_for_myself) + dosage + " from HealthPoint device");

                } else {

                    nBuilder.setContentText(getString(R.string.poket_notification_dosage_for_myself) + dosage);

                }

            }


            // Caregiver and doctor sessions do not start TimerService. Other sessions pass the
            // dose time under the DRUG_NAME key.
            if (!sm.isCareGiver() && !sm.isDoctor()) {
                Intent timertask = new Intent(this, TimerService.class);
                timertask.putExtra("DRUG_NAME", alarm.alarmDosageDate);
                startService(timertask);

            }


            // Implicit ACTION_MAIN broadcast asking listeners to refresh.
            Intent refreshIntent = new Intent(Intent.ACTION_MAIN)
                    .putExtra("pkt_push", "Refresh")
                    .putExtra("pkt_type", "10");

            sendBroadcast(refreshIntent);

            nBuilder.setContentIntent(contentIntent);
            // Tapping the notification opens DrawerActivity and dismisses the notification.
            nBuilder.setAutoCancel(true);


            NotificationCompat.Action notake = new NotificationCompat.Action(
                    R.drawable.ic_close_white_24dp,
                    getString(R.string.poket_pending_action_text_2), actionNo);

            NotificationCompat.Action take = new NotificationCompat.Action(
                    R.drawable.ic_check_white_24dp,
                    getString(R.string.poket_incoming_dosage_take), actionYes);


            // Take and Skip buttons appear only for a known user without HealthPoint.
            if (lum != null) {

                if (!lum.isHealthPointAvailable()) {

                    nBuilder.addAction(take);
                    nBuilder.addAction(notake);
                }
            }


            // The notification id equals the content PendingIntent's request code. For remoteRxId
            // 42, a later alarm of the same prescription replaces the shown notification and,
            // through FLAG_UPDATE_CURRENT, its extras, while other prescriptions keep separate
            // notifications.
            int notificationId = alarm.remoteRxId;

            NotificationManager notifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            notifyMgr.notify(notificationId, nBuilder.build());

            EventNotification en = new EventNotification(getApplicationContext());


            // Releases mWakeLock after WAKELOCK_TIMEOUT only if the field is set and still held;
            // otherwise the null check turns the run into a no-op.
            Runnable releaseWakelock = new Runnable() {
                @Override
                public void run() {
                    if (mWakeLock != null && mWakeLock.isHeld()) {
                        mWakeLock.release();
                    }
                }
            };


            Handler wakeLockHandler = new Handler();
            wakeLockHandler.postDelayed(releaseWakelock, WAKELOCK_TIMEOUT);


            // Releases the WakeLocker hold taken at the top before returning. This is separate
            // from the delayed runnable.
            WakeLocker.release();

            return 1;

        }


        // Reached only when the intent is null.
        WakeLocker.release();
        return 0;
        } catch (RuntimeException e) {
            WakeLocker.release();
            throw e;
        }
    }
}
