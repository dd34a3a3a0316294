package com.norvarel.framework.http.napi;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * The body of an HttpResponse, read as a stream.
 */
public interface StreamBody extends Closeable {

    /**
     * Delegates to byteStream, so implementations override byteStream; inputStream then follows it
     * with no further code.
     */
    String contentType();

    long contentLength();

    InputStream byteStream() throws IOException;

    /**
     * The same stream as byteStream, under the name the download code reads it by.
     */
    default InputStream inputStream() throws IOException {
        // An override of inputStream alone would leave byteStream unchanged.
        return byteStream();
    }
}
