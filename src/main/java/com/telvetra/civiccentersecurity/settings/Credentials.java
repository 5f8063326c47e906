/*
 * Stores one email and password pair in a private preferences file named after this class, and
 * reads it back either as a two-element list of Pairs or one field at a time. Every reader falls
 * back to an empty string when a key is absent, so an unsaved value comes back as "" rather than
 * null.
 */
package com.telvetra.civiccentersecurity.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class Credentials {

    private static final String PREFS_NAME = Credentials.class.getName();

    private static final String EMAIL_KEY = "EMAIL";
    private static final String PASSWORD_KEY = "PASSWORD";

    public static void saveCredentials(final Context context, final String email, final String password) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(EMAIL_KEY, email);
        editor.putString(PASSWORD_KEY, password);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the getters see the new values immediately.
        editor.apply();
    }

    /**
     * The order is fixed: index 0 holds the email and index 1 the password, and callers read them
     * by position.
     */
    public static List<Pair> getCredentials(final Context context) {
        List<Pair> pairs = new ArrayList<>();
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        pairs.add(new Pair<>("email", settings.getString(EMAIL_KEY, "")));
        pairs.add(new Pair<>("password", settings.getString(PASSWORD_KEY, "")));
        return pairs;
    }

    public static String getEmail(final Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(EMAIL_KEY, "");
    }

    public static String getPassword(final Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(PASSWORD_KEY, "");    }

    // Forgets the password but keeps the stored email.
    public static void clear(final Context context) {
        saveCredentials(context, getEmail(context), "");
    }
}
