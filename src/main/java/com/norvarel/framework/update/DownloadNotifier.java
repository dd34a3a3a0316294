/*
 * Turns download events for one file into listener callbacks and a system notification. Each
 * progress event is clamped so that bytes never exceed total and is passed to the listener. It
 * reaches the notification only after the interval has elapsed since the last update. Success and
 * error report to the listener first and then post a final status. Notification settings are
 * filled in again from the file on every update.
 */
package com.norvarel.framework.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;

import com.norvarel.framework.http.download.Status;
import com.norvarel.framework.http.model.ProgressUpdateEvent;
import com.norvarel.framework.update.basic.NotificationBuilder;
import com.norvarel.framework.update.basic.NotificationConfig;
import com.norvarel.framework.update.listener.UpdateListener;

import java.io.File;

public class DownloadNotifier {

    public Context context;
    private NotificationConfig notificationConfig = new NotificationConfig();
    public File file;
    private Notification notification;
    public UpdateListener listener;
    private NotificationManager notificationManager;

    private long lastNotifyTime;
    private int intervalSeconds;


    private synchronized void onProgress(ProgressUpdateEvent serverEvent) {

        long bytes = serverEvent.bytes;
        long total = serverEvent.total;

        // Clamps overshoot: bytes 1050 of total 1000 are reported as 1000.
        if (bytes > total) {
            bytes = total;
        }
        // 监听回调
        ProgressUpdateEvent progress = new ProgressUpdateEvent(bytes, total);
        listener.onProgress(progress);

        // 显示进度
        if (SystemClock.elapsedRealtime() - lastNotifyTime > intervalSeconds * 1000) {

            ProgressUpdateEvent updateEvent = new ProgressUpdateEvent(Status.RUNNING, bytes, total);
            updateNotification(context, updateEvent);
            lastNotifyTime = SystemClock.elapsedRealtime();

        }

    }

    final void onSuccess() {

        // 下载成功回调
        listener.onDownloadComplete(file.getAbsolutePath());

        notifyStatus(context, Status.COMPLETED);
    }

    private void onError(Throwable t) {
        listener.onError(t, false, false);
        notifyStatus(context, Status.CANCELLED);
    }

    private void notifyStatus(Context context, Status status) {
        updateNotification(context, new ProgressUpdateEvent(status));
    }


    private void updateNotification(Context context, ProgressUpdateEvent event) {

        notificationConfig.iconRes = R.drawable.fake_ic_launcher;
        notificationConfig.fileName = file.getName();
        notificationConfig.file = file;
        // The file name also serves as the notification channel id.
        notificationConfig.channelId = file.getName();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new NotificationBuilder().build(context, notificationConfig, event);
        if (notification != null) {
            // A completed download removes the notification instead of showing a final state. Any
            // other status, CANCELLED included, is posted under the same id and replaces the
            // earlier notification.
            if (event.status == Status.COMPLETED) {
                notificationManager.cancel(notificationConfig.getNotificationId());
            } else {
                notificationManager.notify(notificationConfig.getNotificationId(), notification);
            }
        }
    }

}
