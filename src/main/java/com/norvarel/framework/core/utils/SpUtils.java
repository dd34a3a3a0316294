/*
 * Every call looks up the default preferences again through prefs; getValue and putValue dispatch
 * on the runtime type of the default or value, and anything not numeric or boolean is stored and
 * read as its string form.
 */
package com.norvarel.framework.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default SharedPreferences. getValue/putValue take the value's own
 * type (String, Integer, Long, Boolean, Float).
 */
public class SpUtils {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    /**
     * The default picks the typed getter, so it must match the stored type; a default of 0 reads
     * with getInt and 0L with getLong, and a mismatch makes SharedPreferences throw
     * ClassCastException.
     */
    public static Object getValue(Context context, String key, Object defValue) {
        if (defValue instanceof Integer) {
            return getInt(context, key, (Integer) defValue);
        } else if (defValue instanceof Long) {
            return getLong(context, key, (Long) defValue);
        } else if (defValue instanceof Boolean) {
            return getBoolean(context, key, (Boolean) defValue);
        } else if (defValue instanceof Float) {
            return prefs(context).getFloat(key, (Float) defValue);
        }
        // Any other default, including a Double, is read as a string; a null default gives null
        // when the key is absent.
        return getString(context, key, defValue == null ? null : defValue.toString());
    }

    public static void putValue(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply writes in the background, so later reads see the new value at once while the disk
        // write may still be pending.
        editor.apply();
    }
}
