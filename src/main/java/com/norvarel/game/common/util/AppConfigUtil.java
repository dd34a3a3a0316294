/*
 * Reads values from the app's manifest meta-data. Both getters fetch the application's meta-data
 * Bundle through the package manager on every call, and fall back to 0 or null when it is
 * unavailable.
 */
package com.norvarel.game.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the app's settings from the manifest's meta-data.
 */
public class AppConfigUtil {

    /**
     * 0 when the key is absent.
     */
    public static int getInt(Context context, String key) {
        Bundle metaData = getMetaData(context);
        // A missing meta-data Bundle also gives 0, so a stored 0 and an absent setting cannot be
        // told apart.
        return metaData != null ? metaData.getInt(key) : 0;
    }

    /**
     * null when the key is absent.
     */
    public static String getString(Context context, String key) {
        Bundle metaData = getMetaData(context);
        return metaData != null ? metaData.getString(key) : null;
    }

    private static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data, which sends both getters
            // to their fallback.
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
