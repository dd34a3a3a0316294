package com.norvarel.platform.datatracker;

/**
 * Result of one IDataTrackerProvider.postString call.
 */
public interface HttpRequestCallback {

    void onSuccess(int code, String body);

    void onFailed(String message, Throwable t);

    void onCancel();
}
