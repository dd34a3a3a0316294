/*
 * Stores and reads strings in one private SharedPreferences file; writes use apply(), so the
 * in-memory value changes at once and the disk write happens in the background.
 */
package com.norvarel.open.identifier;

import android.content.Context;

/**
 * The preferences file the device identifiers are kept in.
 */
public class IdentifierPrefs {

    private static final String NAME = "jf_identifier";

    public static void putString(Context ctx, String key, String value) {
        ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getString(Context ctx, String key, String def) {
        return ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, def);
    }
}
