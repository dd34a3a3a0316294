/*
 * Plain holder that the notification code reads its fields from.
 */
package com.norvarel.framework.update.basic;

import java.io.File;

/**
 * What the download notification shows.
 */
public class NotificationConfig {
    public int iconRes;
    public String fileName;
    public File file;
    public String channelId;

    /**
     * The same file name always maps to the same id, and a null name maps to 0.
     */
    public int getNotificationId() {
        return fileName == null ? 0 : fileName.hashCode();
    }
}
