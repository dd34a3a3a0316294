/*
 * Unzips a downloaded full package in place. On success it saves the task as a cache entry and
 * reports how long the unzip took. On failure it reports the paths and moves the task's expiry an
 * hour ahead.
 */
package com.norvarel.open.h5cache.callback;

import com.norvarel.open.h5cache.CacheManager;
import com.norvarel.open.offline.data.CacheEntry;
import com.norvarel.open.offline.tracker.OfflineStatsReporter;
import com.norvarel.framework.core.log.Logger;

/**
 *
 * 下载之后的解压操作，已备用
 *
 */
public class ZipCallback extends UnzipCallback {


    @Override
    public void onDownloaded(String zipPath, String unzipFilePath) {
        // The measured time covers only the unzip step, not the download.
        long start = System.currentTimeMillis();
        boolean ok = unzip(zipPath, unzipFilePath);
        if (ok) {
            // With task unset, only the log line runs and the store stays unchanged.
            if (task != null) {
                CacheManager.getInstance().saveEntry(task);
                long duration = System.currentTimeMillis() - start;
                OfflineStatsReporter.getInstance().reportUnzipSuccess((CacheEntry) task, duration);
            }
            Logger.debug("H5CacheDownloaderAllPatchCallback", "download callback zipPath = " + zipPath + " unzipFilePath = " + unzipFilePath + " zip success");

        } else {
            if (task != null) {
                OfflineStatsReporter.getInstance().reportUnzipFailure((CacheEntry) task, "解压失败;" +
                        "zipPath = " + zipPath + " unzipFilePath = " + unzipFilePath);
                // extendExpiry records the task again with an expiry one hour past now, which also
                // queues deletion of its directory.
                CacheManager.getInstance().extendExpiry(task);
            }
            Logger.debug("H5CacheDownloaderAllPatchCallback", "download callback zipPath = " + zipPath + " unzipFilePath = " + unzipFilePath + " zip failed");

        }

    }
}
