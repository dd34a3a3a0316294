package com.norvarel.framework.multidown.real;

/**
 * Hears a download on the "qd_callback" thread, in order.
 */
public interface DownloadCallback {

    void onProgress(long loaded, long total);

    void onComplete(String path);

    void onError(Throwable throwable);
}
