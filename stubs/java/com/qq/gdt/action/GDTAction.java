// Stands in for the GDT (Tencent ads) action-reporting SDK, com.qq.gdt.action, which no registry
// serves: init keeps the app's ids, logAction writes each user action to the log, where the SDK
// would report it under those ids; before init an action is dropped.
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

public class GDTAction {

    private static String appId;
    private static String secretKey;

    public static void init(Context context, String appId, String secretKey) {
        GDTAction.appId = appId;
        GDTAction.secretKey = secretKey;
    }

    public static void logAction(String actionType) {
        if (appId != null) {
            Log.i("GDTAction", appId + " " + actionType);
        }
    }
}
