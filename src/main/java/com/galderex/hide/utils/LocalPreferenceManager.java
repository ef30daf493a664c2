package com.galderex.hide.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide access to the app's preferences file "com.spychat.android". Other classes read
 * some of its keys (for example "areNewAdsPurchased") straight from that file, so every key
 * written here lands there. initialise must have been called once before any getter or setter.
 */
public class LocalPreferenceManager {

    private static final String PREFERENCES_FILE = "com.spychat.android";

    private static final LocalPreferenceManager ourInstance = new LocalPreferenceManager();

    private SharedPreferences preferences;

    private LocalPreferenceManager() {
    }

    public static LocalPreferenceManager getInstance() {
        return ourInstance;
    }

    /**
     * Binds the preferences file through the application context, so no Activity is kept. The
     * system hands out one object per file, so repeated calls keep the same preferences.
     */
    public void initialise(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_FILE, Context.MODE_MULTI_PROCESS);
    }

    public int getIntPreference(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public boolean getBooleanPreference(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * 0 when the key is absent.
     */
    public long getLongPreference(String key) {
        return preferences.getLong(key, 0);
    }

    /**
     * Returns defaultValue, which may be null, when the key is absent.
     */
    public String getStringPreference(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * Returns "" (never null) when the key is absent.
     */
    public String getStringPreference(String key) {
        return preferences.getString(key, "");
    }

    public void setPreference(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void setPreference(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void setPreference(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void setPreference(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void removeKey(String key) {
        preferences.edit().remove(key).apply();
    }
}
