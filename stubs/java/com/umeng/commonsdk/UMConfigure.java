// Stands in for Umeng's UMConfigure (com.umeng.commonsdk), which no registry serves: init keeps the
// app key and channel the analytics would be sent under, setLogEnabled turns its log on.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static String appKey;
    private static String channel;
    private static boolean logEnabled;

    /**
     * pushSecret is ignored here; Umeng's init uses it for its push service.
     */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
        if (logEnabled) {
            Log.d("UMConfigure", "init " + appKey + " channel " + channel + " device " + deviceType);
        }
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }
}
