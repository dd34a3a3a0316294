/*
 * Saves and reads three device identifiers through IdentifierPrefs, each under its own fixed key.
 */
package com.norvarel.open.identifier;

import android.content.Context;

public class IdentifierStore {

    public static void saveOaid(Context ctx, String oaid) {
        IdentifierPrefs.putString(ctx, "key_indentifier_oaid", oaid);
    }

    public static void saveAaid(Context ctx, String aaid) {
        IdentifierPrefs.putString(ctx, "key_indentifier_aaid", aaid);
    }

    public static void saveVaid(Context ctx, String vaid) {
        IdentifierPrefs.putString(ctx, "key_indentifier_vaid", vaid);
    }

    /**
     * Each getter uses the same key as its saver and returns an empty string when nothing was
     * saved.
     */
    public static String getOaid(Context ctx) {
        return IdentifierPrefs.getString(ctx, "key_indentifier_oaid", "");
    }

    public static String getAaid(Context ctx) {
        return IdentifierPrefs.getString(ctx, "key_indentifier_aaid", "");
    }

    public static String getVaid(Context ctx) {
        return IdentifierPrefs.getString(ctx, "key_indentifier_vaid", "");
    }
}
