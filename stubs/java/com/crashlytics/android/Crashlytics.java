// Stand-in for Crashlytics (crash reporting service, not served here): logs exceptions locally.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", throwable);
    }
}
