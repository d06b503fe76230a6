/*
 * Reads and writes single values in the default SharedPreferences of the application context.
 */
package com.lornera.duilu.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lornera.duilu.MainApplication;

/**
 * The app's default SharedPreferences.
 */
public class PrefsUtils {

    /**
     * The instance is looked up on every call, not cached in a field.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext());
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // commit writes to disk on the calling thread before returning; its success flag is
        // ignored, so a failed write goes unnoticed. putInt and putLong behave the same way.
        prefs().edit().putString(key, value).commit();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).commit();
    }
}
