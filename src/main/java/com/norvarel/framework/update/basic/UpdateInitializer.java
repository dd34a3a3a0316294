package com.norvarel.framework.update.basic;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Run once before the first UpdateBuilder: creates the "upgrade_download" notification channel
 * the download progress is shown in.
 */
public class UpdateInitializer {

    private static final String CHANNEL_ID = "upgrade_download";

    public static void init(Context context) {
        // Channels exist only from Android O on; older versions need none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Low importance: shown without sound. Creating a channel that already exists does not
            // add a second.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID,
                    NotificationManager.IMPORTANCE_LOW));
        }
    }
}
