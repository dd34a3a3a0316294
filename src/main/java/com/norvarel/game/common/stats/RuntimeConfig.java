package com.norvarel.game.common.stats;

import android.content.Context;

import com.norvarel.game.common.util.AppConfigUtil;

/**
 * The app's settings from the manifest's meta-data as text; "" when a key is absent.
 */
public class RuntimeConfig {

    public static String getValue(Context context, String key) {
        String value = AppConfigUtil.getString(context, key);
        // Callers can use the result without a null check.
        return value == null ? "" : value;
    }
}
