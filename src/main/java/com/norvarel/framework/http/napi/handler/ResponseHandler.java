package com.norvarel.framework.http.napi.handler;

import android.support.annotation.Nullable;

import com.norvarel.framework.http.napi.HttpRequest;

/**
 * Hears how an HttpClient request ended, on the main thread. onSuccess gets every answer the
 * server gave, with its status code and body text.
 */
public abstract class ResponseHandler<T> {

    /**
     * All three callbacks may get a null request, so handlers check it before use.
     */
    public abstract void onSuccess(@Nullable HttpRequest request, int statusCode, T response);

    public abstract void onFailed(@Nullable HttpRequest request, String message, Throwable throwable);

    public abstract void onCancel(@Nullable HttpRequest request);
}
