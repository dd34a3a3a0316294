/*
 * Holds the download engine's shared thread pools and HTTP client. Download tasks run on an
 * unbounded cached pool of qd_task threads, and a second cached pool creates threads with numbered
 * names. Every DownloadCallback call is queued on one single-thread executor, so error, progress
 * and complete events reach callbacks one at a time, in the order they were submitted. The
 * OkHttpClient is fetched from HttpClientFactory once, when getInstance() first builds the
 * singleton.
 */
package com.norvarel.framework.multidown.real.internal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import com.norvarel.framework.http.basic.HttpClientFactory;
import com.norvarel.framework.multidown.real.DownloadCallback;
import com.norvarel.framework.multidown.tools.DownloadLog;

import okhttp3.OkHttpClient;

public class DownloadExecutors {

    public static ExecutorService taskExecutor = Executors.newCachedThreadPool(new ThreadFactory() {

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setName("qd_task");
            return thread;
        }
    });

    public static ExecutorService workerExecutor = Executors.newCachedThreadPool(new ThreadFactory() {

        // The counter belongs to this factory, so names run qd_worker0, qd_worker1 and so on for
        // the life of the pool. An idle thread that is reused keeps its name.
        private AtomicInteger count = new AtomicInteger(0);

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            String name = "qd_worker" + count.getAndIncrement();
            thread.setName(name);
            DownloadLog.log("QDown", "Thread Create-------->Thread_DownTown_Worker:"+name);
            return thread;
        }
    });

    public static ExecutorService callbackExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setName("qd_callback");
            return thread;
        }
    });

    private static DownloadExecutors instance = null;
    /**
     * Static, but assigned in the private constructor, so it is filled by the first getInstance()
     * call.
     */
    private static OkHttpClient httpClient = null;

    public static synchronized DownloadExecutors getInstance() {
        if (instance == null) {
            instance = new DownloadExecutors();
        }
        return instance;
    }

    private DownloadExecutors() {
        httpClient = HttpClientFactory.getInstance().getClient();
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    public static void submitTask(Runnable runnable) {
        callbackExecutor.submit(runnable);
    }

    /**
     * Each notify method does nothing for a null callback. Otherwise it posts the call to
     * callbackExecutor, so the callback runs on the qd_callback thread and not on the download
     * thread.
     */
    public static void notifyError(final DownloadCallback callback, final Throwable e) {
        if (callback != null) {
            submitTask(new Runnable() {
                @Override
                public void run() {
                    callback.onError(e);
                }
            });
        }
    }

    public static void notifyProgress(final DownloadCallback callback, final long loaded, final long total) {
        if (callback != null) {
            submitTask(new Runnable() {
                @Override
                public void run() {
                    callback.onProgress(loaded, total);
                }
            });
        }
    }

    public static void notifyComplete(final DownloadCallback callback, final String path) {
        if (callback != null) {
            submitTask(new Runnable() {
                @Override
                public void run() {
                    callback.onComplete(path);
                }
            });
        }
    }
}
