/*
 * Runs requests through the shared OkHttpClient from HttpClientFactory in two steps. Either get or
 * postString starts a RequestBuilder, and build freezes its settings into an OkHttp Request held
 * by a RequestCall. The RequestCall's execute enqueues that Request, so the network work runs on
 * OkHttp's threads. The outcome is posted to the StringCallback on the main thread, always with id
 * 0: the body text of a 2xx answer, or any failure, including a non-2xx status.
 */
package com.norvarel.framework.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.norvarel.framework.http.basic.HttpClientFactory;
import com.norvarel.framework.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Builder-style requests through the shared OkHttpClient:
 * {@code OkHttpUtils.get().url(u).build().execute(cb)} and
 * {@code OkHttpUtils.postString().url(u).content(s).mediaType(t).build().execute(cb)}.
 */
public class OkHttpUtils {

    public static RequestBuilder get() {
        return new RequestBuilder(false);
    }

    public static RequestBuilder postString() {
        return new RequestBuilder(true);
    }

    public static class RequestBuilder {
        private final boolean post;
        private String url;
        private String content = "";
        /**
         * Used only by postString requests that never call mediaType; a GET sends no body, so
         * content and mediaType are ignored there.
         */
        private MediaType mediaType = MediaType.parse("text/plain; charset=utf-8");

        RequestBuilder(boolean post) {
            this.post = post;
        }

        public RequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder content(String content) {
            this.content = content;
            return this;
        }

        public RequestBuilder mediaType(MediaType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public RequestCall build() {
            // url must be set before build, since OkHttp parses it here and rejects a malformed
            // one.
            Request.Builder builder = new Request.Builder().url(url);
            if (post) {
                // A post with no content set still sends a body, an empty one.
                builder.post(RequestBody.create(mediaType, content));
            }
            return new RequestCall(builder.build());
        }
    }

    public static class RequestCall {
        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        public void execute(final StringCallback callback) {
            // Callbacks are posted to this main-thread Handler because OkHttp calls back on its
            // own worker threads.
            final Handler main = new Handler(Looper.getMainLooper());
            HttpClientFactory.getInstance().getClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    main.post(() -> callback.onError(call, e, 0));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // A non-2xx answer is turned into an IOException, so the callback hears it
                        // as an error, e.g. "HTTP 404 " followed by the url.
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code() + " " + request.url());
                        }
                        // The body is read to text here on the worker thread, so the main thread
                        // only receives the finished string.
                        final String text = response.body().string();
                        main.post(() -> callback.onResponse(text, 0));
                    } catch (IOException e) {
                        // Read and status failures take the same path as network failures, ending
                        // in onError.
                        onFailure(call, e);
                    } finally {
                        // Closes the response on every path, including after an error, to release
                        // its connection.
                        response.close();
                    }
                }
            });
        }
    }
}
