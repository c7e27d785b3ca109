package com.ixdebex.main.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixdebex.main.communication.Urls;

import java.util.Locale;
import java.util.UUID;

/**
 * The logged-in user's session and the app's flags, kept in SharedPreferences. Settings a user
 * chooses (interface level, notification type) live in the default preferences, beside the other
 * settings the app reads there.
 */
public class SessionManager {
    private static final String PREF_NAME = "ixdebex_session";
    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_LOGIN = "login";
    private static final String KEY_ROLE_ID = "roleId";
    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String KEY_ALLERGY_INFO = "allergyInfo";
    private static final String KEY_DISPLAY_ALLERGY = "displayAllergy";
    private static final String KEY_FIRST_TIME = "firstTime";
    private static final String KEY_HUB_REGISTERED = "hubRegistered";
    private static final String KEY_INTERFACE_TYPE = "interface_type";
    private static final String KEY_NOTIFICATION_TYPE = "notification_type";
    private static final String DEFAULT_NOTIFICATION_TYPE = "2";
    private static final String APP_AUTHORIZATION = "ixdebex-android";

    private final SharedPreferences pref;
    private final SharedPreferences settings;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        settings = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The value of the Authorization header every API request carries. */
    public static String getAuth() {
        return APP_AUTHORIZATION;
    }

    public void createLoginSession(String userId, String login, String roleId, String deviceId) {
        pref.edit().putBoolean(KEY_IS_LOGGED_IN, true).putString(KEY_USER_ID, userId)
                .putString(KEY_LOGIN, login).putString(KEY_ROLE_ID, roleId)
                .putString(KEY_DEVICE_ID, deviceId).commit();
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(KEY_IS_LOGGED_IN, false);
    }

    public String getUserId() {
        return pref.getString(KEY_USER_ID, "");
    }

    public String getUserLogin() {
        return pref.getString(KEY_LOGIN, "");
    }

    /** The device id sent with requests; made once and kept when login gave none. */
    public String getDevId() {
        String id = pref.getString(KEY_DEVICE_ID, null);
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString();
            pref.edit().putString(KEY_DEVICE_ID, id).commit();
        }
        return id;
    }

    /** Role 2 is a caregiver, as in AlarmDBHelper.isCareTakerByDatabase. */
    public boolean isCareGiver() {
        return "2".equals(pref.getString(KEY_ROLE_ID, ""));
    }

    /** Role 3 is a doctor, as in AlarmDBHelper.isDoctorByDatabase. */
    public boolean isDoctor() {
        return "3".equals(pref.getString(KEY_ROLE_ID, ""));
    }

    public void setNewUserRole(int roleId) {
        pref.edit().putString(KEY_ROLE_ID, String.valueOf(roleId)).commit();
    }

    public String getUserLocale() {
        return Locale.getDefault().getLanguage();
    }

    /** The API base for the user's locale. */
    public String getApi() {
        return new Urls().ReturnUrls(getUserLocale());
    }

    /** True outside Poland: the international drug database and pill pictures. */
    public boolean IsNonPL() {
        return !"pl".equalsIgnoreCase(getUserLocale());
    }

    /** The drug database (asset and file name) for the user's locale. */
    public String databaseSelector() {
        String name = databaseSelectorWithoutLog();
        Log.d("SessionManager", "drug database " + name);
        return name;
    }

    public String databaseSelectorWithoutLog() {
        return IsNonPL() ? "us" : "pl";
    }

    /** Interface level from the settings: 1 basic, 2 advanced (the default), 3 pro. */
    private String getInterfaceType() {
        return settings.getString(KEY_INTERFACE_TYPE, "2");
    }

    public boolean isBasicInterface() {
        return "1".equals(getInterfaceType());
    }

    public boolean isAdvancedInterface() {
        return "2".equals(getInterfaceType());
    }

    public boolean isProInterface() {
        return "3".equals(getInterfaceType());
    }

    /** Whether allergy checking is on. */
    public boolean getAllergyInfo() {
        return pref.getBoolean(KEY_ALLERGY_INFO, false);
    }

    public void updateAllergyInfo(boolean on) {
        pref.edit().putBoolean(KEY_ALLERGY_INFO, on).commit();
    }

    /** Whether the home screen asks about allergies. */
    public boolean displayAllergy() {
        return pref.getBoolean(KEY_DISPLAY_ALLERGY, false);
    }

    public void createAllergyInfo(boolean display) {
        pref.edit().putBoolean(KEY_DISPLAY_ALLERGY, display).commit();
    }

    public boolean isFirstTime() {
        return pref.getBoolean(KEY_FIRST_TIME, true);
    }

    public void setFirstTime(boolean firstTime) {
        pref.edit().putBoolean(KEY_FIRST_TIME, firstTime).commit();
    }

    /** 1 vibrate, 2 vibrate and sound, 3 vibrate and looping alarm sound. */
    public String getUserNotificationType() {
        return settings.getString(KEY_NOTIFICATION_TYPE, DEFAULT_NOTIFICATION_TYPE);
    }

    /** Resets the notification setting to its default. */
    public void updateNotificationOnly() {
        settings.edit().putString(KEY_NOTIFICATION_TYPE, DEFAULT_NOTIFICATION_TYPE).commit();
    }

    public boolean isRegistred() {
        return pref.getBoolean(KEY_HUB_REGISTERED, false);
    }

    public void setUserRegistredInHub() {
        pref.edit().putBoolean(KEY_HUB_REGISTERED, true).commit();
    }
}
