/*
 * Runs one download per request id from start to finish. submit() claims the id in the shared map
 * and queues a DownloadCallable on the task pool. The callable probes the URL to choose ranged or
 * plain fetching, builds the downloader, registers a progress listener, runs it, and posts
 * complete or error to the callback thread. Whatever the outcome, the request id is unregistered
 * and removed from the map.
 */
package com.norvarel.framework.multidown.real.internal;

import android.os.SystemClock;
import android.util.Log;

import com.norvarel.framework.multidown.real.DownloadCallback;
import com.norvarel.framework.multidown.real.DownloadRequest;
import com.norvarel.framework.multidown.real.registry.DownloadRegistry;
import com.norvarel.framework.multidown.real.registry.ProgressListener;
import com.norvarel.framework.multidown.tools.DownloadLog;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

public class DownloadHub {

    /**
     * Keyed by request id. It is a ConcurrentHashMap, so putIfAbsent in submit() is atomic and two
     * simultaneous submits of the same id start only one download.
     */
    public static Map<String, DownloadRequest> downloads = new ConcurrentHashMap<>();

    /**
     * Starts the download on a task thread; null when the same request id is already running.
     */
    public static Future<DownloadRequest> submit(DownloadRequest request, DownloadCallback callback) {
        if (downloads.putIfAbsent(request.getId(), request) != null) {
            return null;
        }
        return DownloadExecutors.taskExecutor.submit(new DownloadCallable(request, callback));
    }

    /**
     * Chooses ranged fetching only when the probe shows range support and a positive length. For
     * example, support with length 1048576 gives Range(1048576), while a missing Content-Length,
     * which is -1, gives Normal(-1) even when ranges are supported. An empty URL makes probe
     * return null, which fails here.
     */
    private static InnerRequest.Type resolveType(String url) {

        UrlChecker.Resp resp = UrlChecker.probe(url);
        if (resp == null) {
            throw new RuntimeException("No response from url: " + url);
        }
        //only when support range && contentLength available
        return (resp.isSupportRange() && (resp.getContentLength() > 0)
                ? new InnerRequest.Range(resp.getContentLength())
                : new InnerRequest.Normal(resp.getContentLength()));
    }

    static class DownloadCallable implements Callable<DownloadRequest> {
        private DownloadCallback callback;
        private DownloadRequest downloadRequest;

        public DownloadCallable(DownloadRequest request, DownloadCallback callback) {
            this.downloadRequest = request;
            this.callback = callback;
        }

        @Override
        public DownloadRequest call() {
            try {
                // 获取下载类型
                InnerRequest.Type type = resolveType(downloadRequest.url);
                // Progress must be registered before execute() starts, or advance() finds no
                // reporter and only logs.
                DownloadLog.log("QDown", "d type---->" + type);

                // 获得实际下载类
                Downloader downloader = DownloaderFactory.createDownloader(type, downloadRequest);
                // 设置进度回调
                attachProgressCallback(downloader);

                // Uses the elapsed-time clock, so the logged cost is unaffected by wall-clock
                // changes.
                long start = SystemClock.elapsedRealtime();
                // 开始下载
                downloader.execute();
                // 回调完成
                DownloadExecutors.notifyComplete(callback, downloadRequest.getPath());

                Log.i("QDown", type + " cost-> " + (SystemClock.elapsedRealtime() - start));

            } catch (Throwable e) {
                // Without a callback the failure is rethrown and surfaces through the Future from
                // submit(). With a callback, the Future completes normally and the error goes to
                // onError instead.
                if (callback != null) {
                    DownloadExecutors.notifyError(callback, e);
                } else {
                    throw e;
                }
            } finally {
                // 取消注册 (the task id is the request id). Runs even on failure, so a failed id
                // can be submitted again.
                DownloadRegistry.unregister(downloadRequest.getId());
                DownloadHub.downloads.remove(downloadRequest.getId());
            }
            return downloadRequest;
        }


        /**
         * 设置进度回调
         */
        private void attachProgressCallback(Downloader downloader) {
            // 注册进度回调
            DownloadRegistry.register(downloader.getFileName(), downloader.getContentLength(), new ProgressListener() {
                // Called on the thread that advances progress. It only posts to the callback
                // thread, so a slow callback does not stall the download.
                @Override
                public void onProgress(final long loaded, final long total) {
                    // 在回调线程中通知进度
                    DownloadExecutors.notifyProgress(callback, loaded, total);
                    DownloadLog.log("QDown", "progress----->" + ((double)loaded / (double)total));
                }
            });
        }
    }
}
