/*
 * Wraps the app's default SharedPreferences in a lazily created singleton for typed reads and
 * writes, plus a static read from one activity's own preferences file.
 */
package com.selvolio.chainup.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class SharedPrefsUtils {

    private static SharedPrefsUtils instance;

    private final SharedPreferences preferences;

    private SharedPrefsUtils(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Reads the activity's private preferences file, not the default file the instance uses, so
     * keys written through putBoolean are not seen here.
     */
    public static boolean getActivityBoolean(Activity mActivity, String key, boolean def) {
        SharedPreferences sp = mActivity.getPreferences(Context.MODE_PRIVATE);
        return sp.getBoolean(key, def);
    }

    public static SharedPrefsUtils getInstance(Context context) {
        // The lock makes concurrent first calls create a single instance; only the application
        // context is kept, so no activity is held.
        synchronized (SharedPrefsUtils.class) {
            if (instance == null) {
                instance = new SharedPrefsUtils(context.getApplicationContext());
            }
            return instance;
        }
    }

    public boolean getBoolean(String key, boolean def) {
        return this.preferences.getBoolean(key, def);
    }

    public int getInt(String key, int def) {
        return this.preferences.getInt(key, def);
    }

    public String getString(String key, String def) {
        return this.preferences.getString(key, def);
    }

    public void putBoolean(String key, boolean value) {
        // commit writes synchronously, blocking the calling thread until the value is stored; its
        // success result is dropped.
        this.preferences.edit().putBoolean(key, value).commit();
    }

    public void putInt(String key, int value) {
        this.preferences.edit().putInt(key, value).commit();
    }

    public void putString(String key, String value) {
        this.preferences.edit().putString(key, value).commit();
    }
}
