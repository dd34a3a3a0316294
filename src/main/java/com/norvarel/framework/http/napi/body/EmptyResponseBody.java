/*
 * A StreamBody with no content: a generic binary type, a length of -1 meaning unknown, a null
 * stream and a close that does nothing. A caller that reads its stream must therefore handle null.
 */
package com.norvarel.framework.http.napi.body;

import com.norvarel.framework.http.napi.StreamBody;

import java.io.IOException;
import java.io.InputStream;

/**
 * Placeholder body without content: unknown length and no stream.
 */
public class EmptyResponseBody implements StreamBody {
    @Override
    public String contentType() {
        return "application/octet-stream";
    }

    @Override
    public long contentLength() {
        return -1;
    }

    @Override
    public InputStream byteStream() throws IOException {
        return null;
    }

    @Override
    public void close() throws IOException {

    }
}
