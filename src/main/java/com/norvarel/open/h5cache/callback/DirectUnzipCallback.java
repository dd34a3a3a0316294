package com.norvarel.open.h5cache.callback;

import com.norvarel.open.h5cache.CacheManager;

import java.io.File;

/**
 * Unpacks the zip where it lies, keeps the entry and drops the zip.
 */
public class DirectUnzipCallback extends UnzipCallback {

    @Override
    public void onDownloaded(String zipPath, String unzipFilePath) {
        // The entry is kept only when the unzip succeeded and a task is attached.
        if (unzip(zipPath, unzipFilePath) && task != null) {
            CacheManager.getInstance().saveEntry(task);
        }
        new File(zipPath, unzipFilePath).delete();
    }
}
