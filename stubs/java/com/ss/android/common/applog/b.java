// Stands in for the Toutiao AppLog SDK's entry (com.ss.android.common.applog.b), which no registry
// serves: a(e) starts it with the built config, a(boolean) turns its log on, a(String) sets the
// user the events are reported for (null after logout). Events go to the log.
package com.ss.android.common.applog;

import android.util.Log;

public class b {

    private static e config;
    private static boolean debug;
    private static String userId;

    public static void a(e builtConfig) {
        config = builtConfig;
        if (debug) {
            Log.d("AppLog", "init " + config.appId + " channel " + config.channel + " aid " + config.aid);
        }
    }

    public static void a(boolean enabled) {
        debug = enabled;
    }

    public static void a(String uniqueId) {
        userId = uniqueId;
        if (debug && config != null) {
            Log.d("AppLog", config.appId + " user " + userId);
        }
    }
}
