/*
 * Turns received push payloads into system notifications and handles related chores. handleMessage
 * parses the JSON payload and, for non-silent messages, builds an intent to JfPushClickActivity
 * that carries the payload's extra; showNotification then posts it on the "jf_push" channel that
 * createChannel registers. trackPushEvent sends a tracking event immediately. clearBadge resets
 * the launcher badge count only when DeviceUtils.isHuawei and isHuaweiEmui both hold.
 */
package com.norvarel.open.qbase.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.norvarel.framework.core.utils.DeviceUtils;
import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.platform.datatracker.DataTracker;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushNotifier {

    /**
     * 处理收到的推送
     */
    public synchronized static void handleMessage(Context context, String content, Bundle bundle) {
        // A null parse result or a silent message posts nothing.
        PushMessageModel model = JSONUtils.fromJson(content, PushMessageModel.class);
        String extra = model != null ? model.getExtra() : null;
        if (model != null && !model.isSilent()) {
            // A random id from 0 to Integer.MAX_VALUE - 1 serves as both the PendingIntent request
            // code and the notification id, so separate messages get distinct PendingIntents
            // instead of FLAG_UPDATE_CURRENT overwriting one another's extras.
            int notifyId = (int) (Math.random() * Integer.MAX_VALUE);
            if (bundle == null) {
                bundle = new Bundle();
            }
            // A bundle passed in by the caller is modified in place, and its other entries also
            // travel into the click intent.
            bundle.putString("extra", extra);
            Intent intent = new Intent();
            // An explicit component within this package makes JfPushClickActivity the only
            // receiver of the tap.
            intent.setComponent(new ComponentName(context.getPackageName(), JfPushClickActivity.class.getName()));
            intent.putExtras(bundle);
            // FLAG_IMMUTABLE keeps the extras fixed once the intent is handed to the system.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if (pendingIntent != null) {
                showNotification(context, pendingIntent, notifyId, model.getTitle(), model.getContent());
            }
        }
    }

    public static void showNotification(Context context, PendingIntent pendingIntent, int notifyId, String title, String text) {
        if (pendingIntent == null) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder;
        // From Android 8.0 on, a notification needs a channel id, and "jf_push" must match the id
        // that createChannel registers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //android 8.0
            builder = new NotificationCompat.Builder(context, "jf_push");
        } else {
            builder = new NotificationCompat.Builder(context);
        }

        builder.setContentTitle(title)
                .setContentText(text)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pendingIntent)
                .setTicker(text)
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_HIGH).setAutoCancel(true).setOngoing(false)
                .setSmallIcon(context.getApplicationInfo().icon);

        // handleMessage never passes a negative id, but other callers may; such an id is replaced
        // with the current time truncated to int.
        notifyId = notifyId < 0 ? (int) System.currentTimeMillis() : notifyId;
        Notification notification = builder.build();

        // On Android 6.0 and later the notification is posted only when it has a small icon, which
        // is taken from the application's own icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (notification.getSmallIcon() != null) {
                notificationManager.notify(notifyId, notification);
            }
        } else {
            notificationManager.notify(notifyId, notification);
        }
    }

    /**
     * 8.0开始 需要创建通知渠道
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void createChannel(NotificationManager mNotificationManager) {
        // This id is shared with showNotification. High importance lets messages appear as
        // heads-up notifications, and the channel also asks to bypass Do Not Disturb.
        String id = "jf_push";
        CharSequence name = "消息推送";
        int importance = NotificationManager.IMPORTANCE_HIGH;

        NotificationChannel mChannel = new NotificationChannel(id, name, importance);
        mChannel.enableLights(true);
        mChannel.enableVibration(true);
        mChannel.setLightColor(Color.RED);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        mChannel.setShowBadge(true);
        mChannel.setBypassDnd(true);
        mNotificationManager.createNotificationChannel(mChannel);
    }

    /**
     * Records one event under the topic log_mid_push with the package, message and client id, and
     * sends it at once through trackImmediate.
     */
    public static void trackPushEvent(Context context, String action, String message, String clientId) {
        Map<String, String> map = new HashMap<>();
        map.put("package", context.getPackageName());
        map.put("message", message);
        map.put("register", clientId);
        DataTracker.newEvent().topic("log_mid_push").extendInfo(map).event(action).page("default").trackImmediate();
    }

    public static void clearBadge(Context context) {
        // Any exception from the launcher provider call is swallowed, so badge clearing fails
        // silently where the provider is absent.
        if (DeviceUtils.isHuawei() && isHuaweiEmui()) {
            try {
                Bundle extra = new Bundle();
                extra.putString("package", context.getPackageName());
                extra.putString("class", getLauncherClassName(context));
                extra.putInt("badgenumber", 0);

                context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                        "change_badge", null, extra);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the first activity in this package that answers MAIN with the LAUNCHER category, or
     * an empty string if there is none.
     */
    public static String getLauncherClassName(Context context) {
        Intent main = new Intent("android.intent.action.MAIN", null);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        main.setPackage(context.getPackageName());
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> launchers = packageManager.queryIntentActivities(main, 0);

        if (launchers != null && launchers.size() > 0) {
            ResolveInfo resolveInfo = launchers.get(0);
            return resolveInfo.activityInfo.name;
        } else {
            return "";
        }
    }

    //EMUI API 等级不低于10
    public static boolean isHuaweiEmui() {
        // Reads the system property through reflection on the hidden SystemProperties class. Any
        // failure, including a missing or non-numeric value, leaves the level at 0, so the check
        // is false. A value of "14" gives true, while "9" gives false.
        int emuiApi = 0;
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method m = cls.getDeclaredMethod("get", String.class);
            String result = (String) m.invoke(cls, "ro.build.hw_emui_api_level");
            emuiApi = Integer.parseInt(result);
        } catch (Exception e) {

        }
        return emuiApi >= 10;
    }

}
