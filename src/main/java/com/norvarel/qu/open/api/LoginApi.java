/*
 * Lets web pages log in, log out or log in with a social account through the locale bridge. Each
 * method completes the page's handler from the bridge's callback. A response whose errorInfo has a
 * non-zero code is reported through getResp with that code and message, after errorInfo is cleared
 * from the payload; any other response is wrapped as a success. No method completes the handler
 * when the bridge is missing.
 */
package com.norvarel.qu.open.api;

import com.norvarel.framework.core.callback.Callback;
import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.qu.open.IH5LocaleBridge;
import com.norvarel.qu.open.QApp;
import com.norvarel.qu.open.api.model.ApiRequest;
import com.norvarel.qu.open.api.model.ApiResponse;
import com.norvarel.qu.open.web.HybridContext;
import com.norvarel.qu.open.web.annotation.JavascriptApi;
import com.norvarel.qu.open.web.bridge.AbstractApiHandler;
import com.norvarel.qu.open.web.bridge.basic.CompletionHandler;

public class LoginApi extends AbstractApiHandler {

    @JavascriptApi
    public void login(Object obj, final CompletionHandler handler) {
        IH5LocaleBridge handlerApi = QApp.get().getLocaleBridge();
        HybridContext hybridContext = getHybridContext();
        if (handlerApi != null) {
            handlerApi.login(hybridContext, new Callback<ApiResponse.LoginInfo>() {
                @Override
                public void action(ApiResponse.LoginInfo loginInfo) {
                    // errorInfo with code 0 is treated as success and left on the payload. A
                    // non-zero code is moved into the envelope.
                    if (loginInfo.errorInfo != null && loginInfo.errorInfo.errorCode != 0) {
                        String errorMsg = loginInfo.errorInfo.errorMsg;
                        int errorCode = loginInfo.errorInfo.errorCode;
                        loginInfo.errorInfo = null;
                        handler.complete(getResp(errorCode, errorMsg, loginInfo));
                    } else {
                        handler.complete(getResp(loginInfo));
                    }
                }
            });
        }
    }

    /**
     * Takes no request data; the bridge alone decides the outcome, with the same error handling as
     * login.
     */
    @JavascriptApi
    public void logout(Object obj, final CompletionHandler handler) {
        IH5LocaleBridge handlerApi = QApp.get().getLocaleBridge();
        HybridContext hybridContext = getHybridContext();
        if (handlerApi != null) {
            handlerApi.logout(hybridContext, new Callback<ApiResponse.LogoutInfo>() {
                @Override
                public void action(ApiResponse.LogoutInfo logoutInfo) {
                    if (logoutInfo.errorInfo != null && logoutInfo.errorInfo.errorCode != 0) {
                        String errorMsg = logoutInfo.errorInfo.errorMsg;
                        int errorCode = logoutInfo.errorInfo.errorCode;
                        logoutInfo.errorInfo = null;
                        handler.complete(getResp(errorCode, errorMsg, logoutInfo));
                    } else {
                        handler.complete(getResp(logoutInfo));
                    }

                }
            });
        }
    }

    @JavascriptApi
    public void socialLogin(Object obj, final CompletionHandler handler) {
        IH5LocaleBridge handlerApi = QApp.get().getLocaleBridge();
        HybridContext hybridContext = getHybridContext();
        // Requires a request object. obj's text is parsed into SocialLoginItem. If that gives no
        // item, the whole text is used as the login type, so a page can pass either an object with
        // a type field or a bare type string.
        if (handlerApi != null && obj != null) {
            ApiRequest.SocialLoginItem item = JSONUtils.fromJson(String.valueOf(obj), ApiRequest.SocialLoginItem.class);
            handlerApi.socialLogin(hybridContext, item != null ? item.type : String.valueOf(obj), new Callback<ApiResponse.LoginInfo>() {
                @Override
                public void action(ApiResponse.LoginInfo loginInfo) {
                    // Same error rule as login: only a non-zero errorInfo code is reported as an
                    // error.
                    if (loginInfo.errorInfo != null && loginInfo.errorInfo.errorCode != 0) {
                        String errorMsg = loginInfo.errorInfo.errorMsg;
                        int errorCode = loginInfo.errorInfo.errorCode;
                        loginInfo.errorInfo = null;
                        handler.complete(getResp(errorCode, errorMsg, loginInfo));
                    } else {
                        handler.complete(getResp(loginInfo));
                    }

                }
            });
        }
    }
}
