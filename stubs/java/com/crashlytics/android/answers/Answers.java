package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Stand-in for Fabric's Answers analytics, which no package registry serves. It holds only the
 * members the app calls and writes each event to Android's log.
 */
public class Answers {

    private static final String TAG = "Answers";
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logContentView(ContentViewEvent event) {
        Log.i(TAG, "Content view: " + event);
    }

    public void logCustom(CustomEvent event) {
        Log.i(TAG, "Custom event: " + event);
    }
}
