package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Google Play Services' instance id, which no package registry serves. The id and
 * each token are made once per install and kept in the app's preferences; no push service is
 * reached.
 */
public class InstanceID {

    private static final String PREFS_NAME = "com.google.android.gms.iid";
    private static final String ID_KEY = "id";

    private final SharedPreferences mPreferences;

    private InstanceID(Context context) {
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    public String getId() {
        return getOrCreate(ID_KEY);
    }

    public String getToken(String authorizedEntity, String scope) {
        return getOrCreate("token|" + authorizedEntity + "|" + scope);
    }

    private synchronized String getOrCreate(String key) {
        String value = mPreferences.getString(key, null);
        if (value == null) {
            value = UUID.randomUUID().toString();
            mPreferences.edit().putString(key, value).apply();
        }
        return value;
    }
}
