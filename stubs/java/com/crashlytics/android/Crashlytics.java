package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for Fabric's Crashlytics crash reporter, which no package registry serves. It holds
 * only the members the app calls and writes what it is given to Android's log.
 */
public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, String.valueOf(msg));
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Non-fatal exception", throwable);
    }
}
