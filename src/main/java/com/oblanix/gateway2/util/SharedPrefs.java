/*
 * Reads and writes the app's settings in one private SharedPreferences file, which prefs reopens
 * by name on every call. Each getter falls back to the default it is given when the key is
 * missing. Each writer opens an editor, changes one key and applies it, so the new value can be
 * read at once while the disk write runs in the background.
 */
package com.oblanix.gateway2.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all in one SharedPreferences file.
 */
public class SharedPrefs {
    private static final String FILE = "gateway2";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    /**
     * Null when the key was never written.
     */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    /**
     * Forwards to the three-argument getString and gives the same result.
     */
    public static String getStringOrDefault(Context context, String key, String defValue) {
        return getString(context, key, defValue);
    }

    public static boolean isEnabled(Context context, String key) {
        // A key that was never written reads as false.
        return getBoolean(context, key, false);
    }

    /**
     * Stores a Boolean or a String under its own type.
     */
    public static void put(Context context, String key, Object value) {
        if (value instanceof Boolean) {
            prefs(context).edit().putBoolean(key, (Boolean) value).apply();
        } else {
            // Every non-Boolean value is stored as its text, so the Integer 5 becomes "5" and null
            // becomes "null". Read such values back with getString, not getInt.
            putString(context, key, String.valueOf(value));
        }
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
