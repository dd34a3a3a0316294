/*
 * Entry points for setting up push. init creates the notification channel on Android 8.0 and later
 * and registers the app's listener with PushRegistry. registerServices hands the push SDK its
 * intent service and core service classes, and bindAlias ties an alias to the device once a client
 * id exists.
 */
package com.norvarel.open.qbase.push;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;

public class PushInitializer {

    public static void init(Context context, PushListener receiverCallback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//android 8.0
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            PushNotifier.createChannel(mNotificationManager);
        }

        PushRegistry.setCallback(receiverCallback);
    }

    public static void registerServices(Context context) {
        PushManager.getInstance().registerPushIntentService(context.getApplicationContext(), JfPushIntentService.class);
        PushManager.getInstance().initialize(context.getApplicationContext(), JfPushCoreService.class);
    }

    public static boolean bindAlias(Context context, String alias) {
        boolean result = false;
        // Without a client id the SDK call is skipped and false is returned.
        if (!TextUtils.isEmpty(PushManager.getInstance().getClientid(context))) {
            result = PushManager.getInstance().bindAlias(context, alias);
        }
        return result;
    }
}
