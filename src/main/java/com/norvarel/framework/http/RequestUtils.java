/*
 * Runs file downloads: Builder collects the URL, resume flag and callback, and download picks
 * resume info, sets a Range header when resuming and enqueues the call on the shared client. The
 * body is streamed to the file on an OkHttp thread with throttled progress, and results are posted
 * to the main thread.
 */
package com.norvarel.framework.http;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.norvarel.framework.http.basic.DownloadStore;
import com.norvarel.framework.http.basic.HttpClientFactory;
import com.norvarel.framework.http.callback.DownloadCallback;
import com.norvarel.framework.http.callback.EventCallback;
import com.norvarel.framework.http.callback.HttpCallback;
import com.norvarel.framework.http.model.APIStatus;
import com.norvarel.framework.http.model.DownloadInfo;
import com.norvarel.framework.http.model.ProgressUpdateEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads through the shared OkHttpClient. The callback hears onStart, onProgress,
 * onSuccess(file) or onFailed, then onCompleted on the main thread; onDownload runs on the
 * download thread first for each progress step.
 */
public class RequestUtils {

    private static void runOnMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * EventCallback hears progress through EventBus, every other callback directly.
     */
    public static void deliverProgress(final HttpCallback callback, final ProgressUpdateEvent event) {
        // The EventBus post happens on the calling thread, which during a download is the OkHttp
        // thread; a null callback gets nothing.
        if (callback instanceof EventCallback) {
            EventBus.getDefault().post(event);
        } else if (callback != null) {
            runOnMain(() -> callback.onProgress(event));
        }
    }

    public static class Builder {

        private final String url;
        private boolean breakPoint;
        private HttpCallback callback = new HttpCallback();

        public Builder(String url) {
            this.url = url;
        }

        /**
         * Resume a partly downloaded file instead of starting again.
         */
        public Builder breakPoint(boolean breakPoint) {
            this.breakPoint = breakPoint;
            return this;
        }

        public Builder callback(HttpCallback callback) {
            this.callback = callback;
            return this;
        }

        public DownloadTask download(final File file) {
            final HttpCallback cb = callback;
            final DownloadInfo info = resumeInfo(file);
            if (cb instanceof DownloadCallback) {
                ((DownloadCallback) cb).setDownloadInfo(info);
            }
            Request.Builder request = new Request.Builder().url(url);
            // Resumes from the current file size, so 4096 bytes on disk asks for bytes=4096-. A
            // fresh DownloadInfo has contentLength 0, so no Range is sent.
            if (info.contentLength > 0) {
                request.header("Range", "bytes=" + file.length() + "-");
            }
            // Posted before the call is enqueued, so it reaches the main thread ahead of any
            // handler-posted progress or result from this download.
            runOnMain(cb::onStart);
            Call call = HttpClientFactory.getInstance().getClient().newCall(request.build());
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Network errors and cancellation both arrive here and are reported with code
                    // -1.
                    fail(cb, -1, e);
                }

                @Override
                public void onResponse(Call call, final Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            fail(cb, response.code(), new IOException("HTTP " + response.code() + " " + response.message()));
                            return;
                        }
                        // 206: the rest of the file follows; 200: the whole file, from byte 0
                        boolean append = response.code() == 206;
                        // A 200 after a Range request means the server ignored the range; the file
                        // is rewritten from byte 0 and info's contentLength is reset to 0.
                        if (!append) {
                            info.contentLength = 0;
                        }
                        write(response.body(), file, append, cb);
                        // Set before onSuccess is posted, so the main-thread callback can read its
                        // code and headers, though the body is already consumed and closed.
                        cb.response = response;
                        runOnMain(() -> {
                            cb.onSuccess(file);
                            cb.onCompleted();
                        });
                    } catch (IOException e) {
                        fail(cb, -1, e);
                    } finally {
                        response.close();
                    }
                }
            });
            return new DownloadTask(call);
        }

        /**
         * The stored info when the file on disk is a part of the same URL, else a fresh one.
         */
        private DownloadInfo resumeInfo(File file) {
            // Resumes only when the record has the same URL, the file exists and it is still
            // shorter than the recorded full length; a complete or longer file starts over.
            DownloadInfo info = breakPoint ? DownloadStore.get(file.getAbsolutePath()) : null;
            if (info == null || !url.equals(info.url) || !file.exists() || file.length() >= info.contentLength) {
                info = new DownloadInfo(url, file.getAbsolutePath());
            }
            info.persist = breakPoint;
            return info;
        }

        private void write(ResponseBody body, File file, boolean append, HttpCallback cb) throws IOException {
            // -1 when the server sends no length; progress events then carry a total of -1 until
            // the final one.
            long length = body.contentLength();
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            long read = 0;
            long lastReport = 0;
            byte[] buffer = new byte[8192];
            int n;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file, append)) {
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    read += n;
                    // At most one report per 100 ms; lastReport starts at 0, so the first chunk is
                    // reported at once.
                    if (SystemClock.elapsedRealtime() - lastReport >= 100) {
                        lastReport = SystemClock.elapsedRealtime();
                        progress(cb, read, length);
                    }
                }
            }
            // One last report after the stream ends, whatever the throttle; with an unknown length
            // the bytes read stand as the total, so 5000 bytes with length -1 gives 5000 of 5000,
            // done at 100 percent.
            progress(cb, read, length < 0 ? read : length);
        }

        private void progress(HttpCallback cb, long bytes, long total) {
            // onDownload runs on the download thread before the event goes on to main-thread or
            // EventBus delivery.
            ProgressUpdateEvent event = new ProgressUpdateEvent(bytes, total);
            cb.onDownload(event);
            deliverProgress(cb, event);
        }

        private void fail(final HttpCallback cb, int code, Throwable throwable) {
            final APIStatus status = new APIStatus<>(code, throwable.getMessage());
            status.throwable = throwable;
            runOnMain(() -> {
                cb.onFailed(status);
                cb.onCompleted();
            });
        }
    }
}
