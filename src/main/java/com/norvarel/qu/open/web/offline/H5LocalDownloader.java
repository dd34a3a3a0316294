/*
 * Downloads H5 offline zip packages one at a time through a process-wide singleton. download
 * either starts a task at once or appends it to a concurrent queue, skipping a task equal to one
 * already queued or running. Each finished task, successful or not, clears the current task and
 * calls checkNext, which starts the next queued task. On success the archive is unzipped into its
 * save directory and then deleted. Success and failure counts and the start time cover one busy
 * period and are reset when the queue runs dry.
 */
package com.norvarel.qu.open.web.offline;

import android.text.TextUtils;

import com.norvarel.framework.core.utils.FileUtil;
import com.norvarel.framework.core.utils.ZipUtils;
import com.norvarel.framework.http.RequestUtils;
import com.norvarel.framework.http.callback.DownloadCallback;
import com.norvarel.framework.http.model.APIStatus;
import com.norvarel.framework.http.model.ProgressUpdateEvent;
import com.norvarel.framework.core.log.Logger;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class H5LocalDownloader {

    private static final String TAG = "H5Local";

    /**
     * Written from download callbacks and read under the instance lock; volatile makes the latest
     * value visible across threads.
     */
    private volatile boolean inDownloading;
    private volatile H5LocalDownloadTask mCurrentTask;


    private AtomicInteger successCount = new AtomicInteger();
    private AtomicInteger failureCount = new AtomicInteger();
    private long startTime;
    private Queue<H5LocalDownloadTask> mTasks = new ConcurrentLinkedQueue<>();

    private H5LocalDownloader() {

    }

    /**
     * Holder idiom: the instance is created on the first get(), and JVM class initialisation makes
     * that creation happen once.
     */
    private static class Holder {
        private static H5LocalDownloader sInstance = new H5LocalDownloader();
    }

    public static H5LocalDownloader get() {
        return H5LocalDownloader.Holder.sInstance;
    }


    public synchronized void download(H5LocalDownloadTask task) {
        if (task == null) {
            return;
        }

        // Marks the start of a new busy period only when nothing is queued or running.
        if (mTasks.isEmpty() && !inDownloading) {
            startTime = System.currentTimeMillis();
            Logger.debug(TAG, "download start time");
        }

        if (!inDownloading) {
            downloadImpl(task);
        } else {
            // Duplicates are detected with H5LocalDownloadTask.equals against both the queue and
            // the running task.
            if (mTasks.contains(task) || task.equals(mCurrentTask)) {
                Logger.debug(TAG, "downloadTask already in list, url = " + task.url);
                return;
            }
            mTasks.add(task);
            Logger.debug(TAG, "downloadTask: add to task, size = " + mTasks.size());
        }
    }

    private void downloadImpl(H5LocalDownloadTask task) {
        this.inDownloading = true;
        mCurrentTask = task;

        // A task without a URL is skipped at once and the queue moves on. checkNext re-enters the
        // same lock, which Java monitors allow.
        if (TextUtils.isEmpty(task.url)) {
            mCurrentTask = null;
            inDownloading = false;

            checkNext();
            return;
        }

        downloadTask(task.url, task.savePath, task.zipFileName, new CallBack() {
            @Override
            public void onEnd() {
                mCurrentTask = null;
                inDownloading = false;
                checkNext();
            }
        });
    }


    /**
     * The archive is written to filePath/fileName. Every path through this method calls
     * callBack.onEnd once, so the queue always advances: success, reported failure, or an
     * exception thrown while starting the download.
     */
    private void downloadTask(String url, final String filePath, final String fileName, final CallBack callBack) {
        Logger.debug(TAG, "downloadTask: url = " + url);
        final File targetFile = new File(filePath, fileName);
        RequestUtils.Builder builder = new RequestUtils.Builder(url).breakPoint(true).callback(new DownloadCallback() {
            @Override
            public void onProgress(ProgressUpdateEvent progress) {
            }

            @Override
            public void onSuccess(Object t) {
                Logger.debug(TAG, "downloadTask: success = " + filePath);
                try {
                    // Unzip failures and exceptions are only logged; the task still counts as a
                    // success below.
                    if (validate() && unZip(filePath, fileName)) {
                        Logger.debug(TAG, "downloadTask: zip success");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (callBack != null) {
                    successCount.getAndIncrement();
                    callBack.onEnd();
                }
            }

            @Override
            public void onFailed(APIStatus status) {
                Logger.debug(TAG, "downloadTask: failed = " + filePath);
                if (callBack != null) {
                    failureCount.getAndIncrement();
                    callBack.onEnd();
                }
            }
        });
        try {
            builder.download(targetFile);
        } catch (Exception e) {
            if (callBack != null) {
                failureCount.getAndIncrement();
                callBack.onEnd();
            }
        }
    }

    /**
     * Always returns true, so every downloaded archive goes on to unZip.
     */
    private boolean validate() {
        return true;
    }

    /**
     * Extracts into the archive's own directory, creating it if needed, and returns ZipUtils'
     * result. Returns false without touching anything when the archive is missing.
     */
    private boolean unZip(String filePath, String fileName) {

        File targetFile = new File(filePath, fileName);
        if (!targetFile.exists()) {
            return false;
        }

        File unzipPath = new File(filePath);
        if (!unzipPath.exists()) {
            unzipPath.mkdirs();
        }

        // The archive is deleted whether or not extraction succeeded.
        boolean result = ZipUtils.unzip(targetFile.getAbsolutePath(), unzipPath.getAbsolutePath());
        // 删除压缩包
        FileUtil.deleteFile(targetFile);

        return result;
    }


    /**
     * Starts the next queued task if idle. Otherwise, once a busy period has ended, clears
     * startTime and both counters so the next batch starts from zero.
     */
    private synchronized void checkNext() {
        if (!mTasks.isEmpty() && !inDownloading) {
            downloadImpl(mTasks.poll());
        } else {
            if (startTime != 0) {
                startTime = 0;
                successCount.set(0);
                failureCount.set(0);
            }
        }
    }

    public interface CallBack {
        void onEnd();
    }
}
