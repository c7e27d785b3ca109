/*
 * Sends analytics events to Fabric Answers, with the work done inside the constructors themselves.
 * Creating a Logger adds the user, Android version, SDK level and device name to the given event
 * and logs it, and the object is not needed afterwards. Each constructor does nothing when Fabric
 * is not initialized.
 */
package com.ixdebex.main.communication;

import android.os.Build;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;

import io.fabric.sdk.android.Fabric;

public class Logger {
    /**
     * Logs a custom event tagged with the type and user; an IllegalStateException from Answers is
     * printed and the event is dropped.
     */
    public Logger(CustomEvent view, String userid, String type) {
        if (Fabric.isInitialized()) {
            try {
                Answers.getInstance().logCustom(view
                        .putCustomAttribute("Type", type)
                        .putCustomAttribute("User", userid)
                        .putCustomAttribute("Android version", getAndroidVersion())
                        .putCustomAttribute("SDK", getSDK())
                        .putCustomAttribute("DeviceName", getDeviceName())



                );
            } catch (IllegalStateException i) {
                i.printStackTrace();
            }
        }

    }

    /**
     * Logs a content view with the context as content name and the type as content type; only
     * NullPointerException is caught.
     */
    public Logger(ContentViewEvent view, String context, String userid, String type) {
        if(Fabric.isInitialized()){
            try {
                Answers.getInstance().logContentView(view
                        .putContentName(context)
                        .putContentType(type)
                        .putCustomAttribute("User", userid)
                        .putCustomAttribute("Android version", getAndroidVersion())
                        .putCustomAttribute("SDK",getSDK())
                        .putCustomAttribute("DeviceName", getDeviceName()));

            }catch(NullPointerException ne){
                ne.printStackTrace();
            }
        }
    }

    /**
     * Works like the content-view form above but identifies the content by id instead of by name
     * and type.
     */
    public Logger(ContentViewEvent view, String userid, String id){
        if(Fabric.isInitialized()){
            try {
                Answers.getInstance().logContentView(view
                        .putContentId(id)
                        .putCustomAttribute("User", userid)
                        .putCustomAttribute("Android version", getAndroidVersion())
                        .putCustomAttribute("SDK",getSDK())
                        .putCustomAttribute("DeviceName", getDeviceName()));

            }catch(NullPointerException ne){
                ne.printStackTrace();
            }
        }
    }


    /**
     * Avoids repeating the maker when the model already begins with it, and the check is
     * case-sensitive. For manufacturer "acme" and model "X1", the result is "Acme X1".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Upper-cases only the first character; null or empty input gives an empty string.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public String getAndroidVersion(){
        return Build.VERSION.RELEASE;
    }

    public Integer getSDK(){
        return Build.VERSION.SDK_INT;
    }
}
