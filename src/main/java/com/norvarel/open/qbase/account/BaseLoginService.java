/*
 * A partial SdkLoginConfig for subclasses to finish. It gives no agreement URL, takes debug mode
 * from ChannelProvider, and sends login requests through the shared HttpClient. Each response
 * outcome is forwarded to the ApiCallback.
 */
package com.norvarel.open.qbase.account;

import android.support.annotation.Nullable;

import com.norvarel.framework.http.napi.HttpClient;
import com.norvarel.framework.http.napi.HttpRequest;
import com.norvarel.framework.http.napi.handler.ResponseHandler;
import com.norvarel.open.biz.login.callback.ApiCallback;
import com.norvarel.open.biz.login.config.SdkLoginConfig;
import com.norvarel.open.qbase.servicefacade.ChannelProvider;

import java.util.Map;

/**
 * 类描述:用主项目服务实现部分方法
 */
public abstract class BaseLoginService implements SdkLoginConfig {

    @Override
    public String getAgreementUrl() {
        return null;
    }

    @Override
    public boolean isDebugMode() {
        return ChannelProvider.isDebugMode();
    }

    @Override
    public void requestLogin(String url, Map<String, String> params, String token, final ApiCallback callback) {
        // The callback may be null; every outcome is then dropped silently.
        HttpClient.getInstance().request(url, params, token, new ResponseHandler() {
            @Override
            public void onSuccess(@Nullable HttpRequest request, int ret, Object data) {
                // The payload is cast to String, so a non-String response throws
                // ClassCastException here; ret is not forwarded.
                handleSuccess(request, ret, (String) data);
            }

            public void handleSuccess(@Nullable HttpRequest request, int ret, String data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFailed(@Nullable HttpRequest request, String errMsg, Throwable cause) {
                if (callback != null) {
                    // Only the cause reaches the callback; errMsg is not passed on.
                    callback.onFailed(cause);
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
