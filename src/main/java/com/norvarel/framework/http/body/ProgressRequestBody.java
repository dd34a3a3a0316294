/*
 * Wraps a request body so each chunk written to the network sink is counted and passed to
 * RequestUtils.deliverProgress with the total length.
 */
package com.norvarel.framework.http.body;

import com.norvarel.framework.http.RequestUtils;
import com.norvarel.framework.http.callback.HttpCallback;
import com.norvarel.framework.http.model.ProgressUpdateEvent;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Sends the wrapped body and reports the bytes written to the callback.
 */
public class ProgressRequestBody extends RequestBody {

    private final RequestBody body;
    private final HttpCallback callback;

    public ProgressRequestBody(RequestBody body, HttpCallback callback) {
        this.body = body;
        this.callback = callback;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Taken once; a body of unknown length gives -1, so its events never show a percentage.
        final long total = contentLength();
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            long written;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                // The count rises only after the delegate write returns, so a failed write is not
                // counted.
                super.write(source, byteCount);
                written += byteCount;
                RequestUtils.deliverProgress(callback, new ProgressUpdateEvent(written, total));
            }
        });
        body.writeTo(counting);
        // The Okio buffer holds data until flushed; the flush pushes the last bytes through the
        // counting sink.
        counting.flush();
    }
}
