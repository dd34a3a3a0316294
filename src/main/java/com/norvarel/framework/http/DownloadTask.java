/*
 * Wraps the enqueued OkHttp call so a caller can cancel a running download.
 */
package com.norvarel.framework.http;

import okhttp3.Call;

/**
 * A download started by RequestUtils.Builder.download.
 */
public class DownloadTask {

    private final Call call;

    DownloadTask(Call call) {
        this.call = call;
    }

    public void cancel() {
        call.cancel();
    }
}
