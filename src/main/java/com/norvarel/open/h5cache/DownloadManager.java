/*
 * Runs download tasks one at a time. enqueue starts a task at once when idle, or queues it while
 * another runs, and each finished download's completion clears the current task and starts the
 * next queued one. A download first deletes the zip left by an older entry under the same
 * host-plus-path key, then fetches into the task directory, checks the MD5 against the task token,
 * and passes a matching file to the full-package unzip callback. A failed check or a failed
 * request moves the task's expiry an hour ahead through CacheManager, so CacheManager must be
 * initialized first. The counters and start time describe one batch, from idle until the queue
 * drains.
 */
package com.norvarel.open.h5cache;

import android.text.TextUtils;

import com.norvarel.framework.core.utils.ThreadPool;
import com.norvarel.framework.http.RequestUtils;
import com.norvarel.framework.http.callback.DownloadCallback;
import com.norvarel.framework.http.model.APIStatus;
import com.norvarel.framework.http.model.ProgressUpdateEvent;
import com.norvarel.open.h5cache.callback.CallbackFactory;
import com.norvarel.open.h5cache.callback.UnzipCallback;
import com.norvarel.open.offline.data.CacheEntry;
import com.norvarel.open.offline.data.DownloadTask;
import com.norvarel.open.offline.tracker.OfflineStatsReporter;
import com.norvarel.open.offline.verify.Md5Checker;
import com.norvarel.framework.core.log.Logger;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 下载管理器，用于串行下载任务
 */
public class DownloadManager {
    static final String TAG = DownloadManager.class.getSimpleName();
    /**
     * currentTask and downloading are read by enqueue and reset inside download callbacks, hence
     * volatile.
     */
    private volatile DownloadTask currentTask;
    private volatile boolean downloading;
    AtomicInteger successCount = new AtomicInteger();
    AtomicInteger failCount = new AtomicInteger();
    /**
     * Zero means no batch is in progress; startNext relies on that to reset only once per batch.
     */
    private long startTime;
    private Queue<DownloadTask> pendingTasks = new ConcurrentLinkedQueue<DownloadTask>();

    private static class SingletonHolder {
        private static DownloadManager INSTANCE = new DownloadManager();
    }

    public static DownloadManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private DownloadManager() {
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void enqueue(DownloadTask task) {
        if (task == null) {
            return;
        }
        if (pendingTasks.isEmpty() && !downloading) {
            // Only the first task of a batch, arriving while idle with an empty queue, sets the
            // start time.
            startTime = System.currentTimeMillis();
        }

        if (downloading) {

            // Duplicates are detected through DownloadTask.equals. A task that is already queued
            // or running is logged and dropped.
            if (!pendingTasks.contains(task) && !task.equals(currentTask)) {
                pendingTasks.add(task);
                Logger.debug(TAG, "downloadTask: add to task, size = " + pendingTasks.size());
            } else {
                Logger.debug(TAG, "downloadTask already in list, url = " + task.getUrl());
            }
        } else {
            startDownload(task);
        }
    }

    private void startDownload(DownloadTask task) {
        downloading = true;
        currentTask = task;
        // A task with an empty URL is skipped at once, with no callbacks or counter changes, and
        // the next queued task starts.
        if (TextUtils.isEmpty(task.getUrl())) {
            currentTask = null;
            downloading = false;
            startNext();
        } else {
            download(task, new CompletionCallback() {
                @Override
                public void onComplete() {

                    // The state is cleared before startNext because startNext only polls the queue
                    // while downloading is false.
                    currentTask = null;
                    downloading = false;
                    startNext();
                }
            });
        }

    }

    private void download(final DownloadTask task, final CompletionCallback callback) {
        final String url = task.getUrl();
        final String unzipPath = task.getDirPath();
        // Concatenating with "" turns a null file name into the text "null" instead of throwing.
        final String fileName = task.getFileName() + "";
        final String token = task.getToken();
        final long downloadStart = System.currentTimeMillis();
        final File zipFile = new File(unzipPath, fileName);
        // The lookup key is host followed by path, the same form getEntry expects; an earlier zip
        // kept under that key is deleted in the background before the new download.
        String oldKey = task.getHost() + task.getPath();
        CacheEntry oldEntry = CacheManager.getInstance().getEntry(oldKey);
        if (oldEntry != null) {
            File oldZip = new File(oldEntry.getDirPath(), oldEntry.getFileName() + "");
            // Deletion of the old zip is queued only when that file still exists, and it runs on
            // the pool in parallel with the new request.
            if (oldZip.exists()) {
                ThreadPool.getInstance().execute(() -> deleteOldZip(oldZip, task));
            }
        }
        RequestUtils.Builder builder = new RequestUtils.Builder(url)
                .breakPoint(true)
                .callback(new DownloadCallback() {
                    @Override
                    public void onProgress(ProgressUpdateEvent progressUpdateEvent) {
                        Logger.debug(TAG, "downloadTask: Progress url = " + url + "; progress = " + progressUpdateEvent.progress);

                    }

                    @Override
                    public void onSuccess(Object o) {
                        Logger.debug(TAG, "downloadTask: success url = " + url + " filePath = " + unzipPath);
                        long duration = System.currentTimeMillis() - downloadStart;
                        OfflineStatsReporter.getInstance().reportDownloadSuccess(task, duration);
                        try {
                            // Any exception from the check or the unzip is printed and swallowed,
                            // and the completion below still runs, so the queue keeps moving.
                            boolean result = Md5Checker.verifyMd5(zipFile.getPath(), token);
                            if (result) {
                                // 0 对应全量包解压回调
                                UnzipCallback unzipCallback = CallbackFactory.create(0);
                                unzipCallback.task = task;
                                // The task directory goes in as zipPath and the file name as
                                // unzipFilePath, matching unzip's parameters (directory, then file
                                // name).
                                unzipCallback.onDownloaded(unzipPath, fileName);
                            } else {
                                if (zipFile.exists()) {
                                    // A zip that fails the check is deleted in the background and
                                    // reported with type "zip".
                                    ThreadPool.getInstance().execute(() -> deleteOldFile(zipFile, task));
                                }
                                OfflineStatsReporter.getInstance().reportDownloadFailure(task, "md5校验错误");
                                CacheManager.getInstance().extendExpiry(task);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (callback != null) {
                            // successCount includes downloads whose MD5 check failed. It is only
                            // raised when a callback exists, which startDownload always supplies.
                            successCount.getAndIncrement();
                            callback.onComplete();
                        }
                    }

                    private void deleteOldFile(File zipFile, DownloadTask task) {
                        if (zipFile.delete()) {
                            OfflineStatsReporter.getInstance().reportDeleteSuccess(task, "md5校验错误", "zip");
                        } else {
                            OfflineStatsReporter.getInstance().reportDeleteFailure(task, "md5校验错误", "zip");
                        }
                    }

                    @Override
                    public void onFailed(APIStatus apiStatus) {
                        Logger.debug(TAG, "downloadTask: failed url = " + url + " filePath = " + unzipPath);
                        // Completion runs before the failure is reported, so the next download can
                        // start first. A null apiStatus skips both the report and the expiry
                        // extension.
                        if (callback != null) {
                            failCount.getAndIncrement();
                            callback.onComplete();
                        }
                        if (apiStatus != null) {
                            OfflineStatsReporter.getInstance().reportDownloadFailure(task, apiStatus.getThrowableMsg());
                            CacheManager.getInstance().extendExpiry(task);
                        }
                    }
                });
        try {
            builder.download(zipFile);
        } catch (Exception e) {
            // A synchronous throw while starting the request counts as a failure and still
            // advances the queue.
            if (callback != null) {
                failCount.getAndIncrement();
                callback.onComplete();
            }
        }

    }

    static void deleteOldZip(File file, DownloadTask task) {
        if (file.delete()) {
            OfflineStatsReporter.getInstance().reportDeleteSuccess(task, "oldZip", "zip");
        } else {
            OfflineStatsReporter.getInstance().reportDeleteFailure(task, "oldZip", "zip");
        }
    }

    private void startNext() {
        // With an empty queue the batch ends, and its start time and both counters return to zero.
        // A zero start time means nothing was in progress, so the method returns early.
        if (!pendingTasks.isEmpty() && !downloading) {
            startDownload(pendingTasks.poll());
        } else {
            if (startTime == 0) {
                return;
            }
            startTime = 0;
            successCount.set(0);
            failCount.set(0);
        }
    }

    public interface CompletionCallback {
        void onComplete();
    }
}
