/*
 * Builds a notification from a config and a progress event. A RUNNING event adds an ongoing flag
 * and a percentage bar; other statuses give a plain notification.
 */
package com.norvarel.framework.update.basic;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.norvarel.framework.http.download.Status;
import com.norvarel.framework.http.model.ProgressUpdateEvent;

/**
 * Builds the download notification: the file name and, while running, the progress. The channel
 * comes from UpdateInitializer.
 */
public class NotificationBuilder {

    public Notification build(Context context, NotificationConfig config, ProgressUpdateEvent event) {
        // setOnlyAlertOnce keeps repeated progress updates from sounding or vibrating again.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, config.channelId)
                .setSmallIcon(config.iconRes)
                .setContentTitle(config.fileName)
                .setOnlyAlertOnce(true);
        // Only a running download is ongoing, so other statuses give a notification the user can
        // swipe away.
        if (event.status == Status.RUNNING) {
            // 250 of 1000 bytes gives 25; an unknown total, 0 or less, gives 0 and an
            // indeterminate bar.
            int progress = event.total > 0 ? (int) (event.bytes * 100L / event.total) : 0;
            builder.setOngoing(true)
                    .setProgress(100, progress, event.total <= 0)
                    .setContentText(progress + "%");
        }
        return builder.build();
    }
}
