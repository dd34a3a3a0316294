/*
 * OkHttp interceptor that, for any request with a body, rebuilds the request with the same method
 * and the body wrapped in a ProgressRequestBody bound to the given callback. Requests without a
 * body pass through unchanged.
 */
package com.norvarel.framework.http.interceptor;

import com.norvarel.framework.http.body.ProgressRequestBody;
import com.norvarel.framework.http.callback.HttpCallback;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ProgressInterceptor implements Interceptor {

    private HttpCallback listener;

    public ProgressInterceptor(HttpCallback listener) {
        this.listener = listener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        // A request without a body has no upload to track, so it proceeds as it is.
        if (original.body() == null) {
           return chain.proceed(original);
        }
        Request request = original.newBuilder()
                .method(original.method(), new ProgressRequestBody(original.body(), listener))
                .build();
        return chain.proceed(request);
    }
}
