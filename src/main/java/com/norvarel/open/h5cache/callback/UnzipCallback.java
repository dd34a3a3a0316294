/*
 * Base for work done after a download. Callers set task first, then call onDownloaded, and
 * subclasses use unzip to extract a zip into the directory that holds it.
 */
package com.norvarel.open.h5cache.callback;

import com.norvarel.framework.core.utils.ZipUtils;
import com.norvarel.open.offline.data.DownloadTask;

import java.io.File;

/**
 * 下载后的操作
 *
 */
public abstract class UnzipCallback {

    public DownloadTask task;

    public abstract void onDownloaded(String zipPath, String unzipFilePath);

    /**
     * 解压文件
     *
     * @param zipPath       压缩包所在目录，也是解压目录
     * @param unzipFilePath 压缩包文件名
     * @return 是否正常解压
     */
    protected boolean unzip(String zipPath, String unzipFilePath) {
        File zipFile = new File(zipPath, unzipFilePath);

        // A missing zip returns false before the directory is touched. Otherwise the result is
        // whatever ZipUtils.unzip returns.
        if (!zipFile.exists()) {
            return false;
        }

        File unzipDir = new File(zipPath);
        if (!unzipDir.exists()) {
            unzipDir.mkdirs();
        }

        return ZipUtils.unzip(zipFile.getAbsolutePath(), unzipDir.getAbsolutePath());

    }
}
