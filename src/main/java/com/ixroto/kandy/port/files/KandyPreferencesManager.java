/*
 * Reads and writes the SDK's string values in one private SharedPreferences file,
 * "KandyPreferences", reached through a lazily created singleton.
 */
package com.ixroto.kandy.port.files;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixroto.kandy.api.Kandy;

/**
 * The SDK's own preferences (e.g. "nativeDeviceId", "KandySubscriptionID").
 */
public class KandyPreferencesManager {

    private static final String PREFERENCES_NAME = "KandyPreferences";

    private static KandyPreferencesManager sInstance = null;

    public static synchronized KandyPreferencesManager getInstance() {
        if (sInstance == null) {
            sInstance = new KandyPreferencesManager();
        }
        return sInstance;
    }

    private KandyPreferencesManager() {
    }

    /**
     * Looked up again on every call from the application context, so Kandy must hold a context
     * before the first get or put.
     */
    private SharedPreferences getPreferences() {
        return Kandy.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // following getString already sees the value.
        getPreferences().edit().putString(key, value).apply();
    }
}
