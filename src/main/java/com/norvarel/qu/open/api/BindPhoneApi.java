/*
 * Starts phone binding through the locale bridge when a web page calls bindPhone, and reports the
 * bridge's asynchronous result to the page's CompletionHandler. Any non-zero errorInfo code is
 * lifted into the response envelope.
 */
package com.norvarel.qu.open.api;

import com.norvarel.framework.core.callback.Callback;
import com.norvarel.qu.open.IH5LocaleBridge;
import com.norvarel.qu.open.QApp;
import com.norvarel.qu.open.api.model.ApiResponse;
import com.norvarel.qu.open.web.HybridContext;
import com.norvarel.qu.open.web.annotation.JavascriptApi;
import com.norvarel.qu.open.web.bridge.AbstractApiHandler;
import com.norvarel.qu.open.web.bridge.basic.CompletionHandler;

public class BindPhoneApi extends AbstractApiHandler {

    @JavascriptApi
    public void bindPhone(Object obj, final CompletionHandler handler) {
        IH5LocaleBridge bridge = QApp.get().getLocaleBridge();
        HybridContext hybridContext = getHybridContext();
        if (bridge != null) {
            bridge.bindPhone(hybridContext, new Callback<ApiResponse.BindPhoneInfo>() {
                @Override
                public void action(ApiResponse.BindPhoneInfo bindPhoneInfo) {
                    // Error code 0 counts as success even when errorInfo is set. Only a non-zero
                    // code is copied out, cleared from the payload and reported through the
                    // three-argument getResp.
                    if (bindPhoneInfo.errorInfo != null && bindPhoneInfo.errorInfo.errorCode != 0) {
                        int errorCode = bindPhoneInfo.errorInfo.errorCode;
                        String errorMsg = bindPhoneInfo.errorInfo.errorMsg;
                        bindPhoneInfo.errorInfo = null;
                        handler.complete(getResp(errorCode, errorMsg, bindPhoneInfo));
                    } else {
                        handler.complete(getResp(bindPhoneInfo));
                    }
                }
            });
        }
    }
}
