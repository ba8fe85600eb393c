/*
 * Reads and writes string, int and boolean values in one private preferences file, which is opened
 * again from the given Context on every call. With a null Context each getter returns its default
 * (empty string, 0 or the given value, false) and each setter does nothing. Writes use apply, so
 * they show up in later reads at once while the disk write is queued.
 */
package com.telvivo.modulebase.common.util;

import android.content.Context;
import android.content.SharedPreferences;

// Static access to the app's SharedPreferences file; a null Context reads the default and writes nothing.
public class PreferencesUtil {

    public static final String KEY_TOKEN = "token";
    public static final String USER_ID = "user_id";
    public static final String HASPERFECT = "hasPerfect";

    private static final String FILE_NAME = "jdzs_preferences";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // A missing key also reads as the empty string, so callers cannot tell an absent value
        // from a stored empty one.
        return context == null ? "" : prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        if (context != null) {
            prefs(context).edit().putString(key, value).apply();
        }
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static int getInt(Context context, String key, int defValue) {
        return context == null ? defValue : prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        if (context != null) {
            prefs(context).edit().putInt(key, value).apply();
        }
    }

    public static boolean getBoolean(Context context, String key) {
        return context != null && prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        if (context != null) {
            prefs(context).edit().putBoolean(key, value).apply();
        }
    }
}
