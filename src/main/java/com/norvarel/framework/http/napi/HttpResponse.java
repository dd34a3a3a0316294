/*
 * Wraps an open OkHttp response so callers read status and body without OkHttp types; body exposes
 * the content as a StreamBody backed by the same response body.
 */
package com.norvarel.framework.http.napi;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * An answer read as a stream; close it when done.
 */
public class HttpResponse implements Closeable {

    private final Response response;

    HttpResponse(Response response) {
        this.response = response;
    }

    public int code() {
        return response.code();
    }

    public String message() {
        return response.message();
    }

    /**
     * Each call returns a new wrapper over one underlying body, so closing any wrapper closes the
     * body for all of them.
     */
    public StreamBody body() {
        final ResponseBody body = response.body();
        if (body == null) {
            return null;
        }
        return new StreamBody() {
            @Override
            public String contentType() {
                // Gives the full media type string with any charset parameter, or null when the
                // server sent none.
                return body.contentType() == null ? null : body.contentType().toString();
            }

            @Override
            public long contentLength() {
                return body.contentLength();
            }

            @Override
            public InputStream byteStream() {
                return body.byteStream();
            }

            @Override
            public void close() {
                body.close();
            }
        };
    }

    @Override
    public void close() throws IOException {
        response.close();
    }
}
