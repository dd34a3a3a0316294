package com.norvarel.open.biz.login.callback;

/**
 * Hears how a LoginApi request ended: the answer, a failure (LoginApiException for an error the
 * back end sent, LoginErrorException for one on the device, else the connection's), or a cancel.
 */
public interface ApiCallback<T> {

    /**
     * With LoginApi, result is the whole ApiResponse, and its code is already 0.
     */
    void onSuccess(T result);

    void onFailed(Throwable error);

    void onCancel();
}
