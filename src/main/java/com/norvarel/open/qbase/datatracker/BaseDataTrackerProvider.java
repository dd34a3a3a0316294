/*
 * Supplies the data tracker with default values: the debug flag from ChannelProvider, the member
 * id from the user session, wall-clock time, no vest name and a fixed batching strategy. Being
 * abstract, it leaves the rest of IDataTrackerProvider to subclasses. postString adapts the
 * tracker's HttpRequestCallback onto HttpClient's ResponseHandler, so each upload's outcome
 * reaches the tracker through onSuccess, onFailed or onCancel.
 */
package com.norvarel.open.qbase.datatracker;

import android.support.annotation.Nullable;

import com.norvarel.framework.http.napi.HttpClient;
import com.norvarel.framework.http.napi.HttpRequest;
import com.norvarel.framework.http.napi.handler.ResponseHandler;
import com.norvarel.open.qbase.account.UserSession;
import com.norvarel.open.qbase.servicefacade.ChannelProvider;
import com.norvarel.platform.datatracker.HttpRequestCallback;
import com.norvarel.platform.datatracker.IDataTrackerProvider;
import com.norvarel.platform.datatracker.IStrategy;

import java.util.Map;

public abstract class BaseDataTrackerProvider implements IDataTrackerProvider {

    @Override
    public boolean isDebugMode() {
        return ChannelProvider.isDebugMode();
    }

    @Override
    public String getMemberId() {
        return UserSession.getUserName();
    }

    @Override
    public long getGlobalTimestamp() {
        return System.currentTimeMillis();
    }

    @Override
    public String getVestName() {
        return null;
    }

    @Override
    public IStrategy getTrackerStrategy() {
        // A new strategy object is built on every call, but its values are constants: at most 20
        // events per post, a post every 60 seconds and batches of 20 events.
        return new IStrategy() {
            @Override
            public int getPostMaxEventCount() {
                return 20;
            }

            @Override
            public long getPostPeriodSeconds() {
                return 60;
            }

            @Override
            public int getBatchEventCount() {
                return 20;
            }
        };
    }

    @Override
    public void postString(String url, Map<String, String> headers, String content,
                           final HttpRequestCallback callback) {
        // The callback may be null, and each handler checks it, so a post without a callback still
        // runs and its outcome is simply dropped.
        HttpClient.getInstance().post(url, headers, content, new ResponseHandler() {
            @Override
            public void onSuccess(@Nullable HttpRequest request, int code, Object result) {
                // The cast relies on the client delivering the response body as a String.
                deliverSuccess(request, code, (String) result);
            }

            public void deliverSuccess(@Nullable HttpRequest request, int code, String result) {
                if (callback != null) {
                    callback.onSuccess(code, result);
                }
            }

            @Override
            public void onFailed(@Nullable HttpRequest request, String message, Throwable t) {
                if (callback != null) {
                    callback.onFailed(message, t);
                }
            }

            @Override
            public void onCancel(@Nullable HttpRequest request) {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

}
