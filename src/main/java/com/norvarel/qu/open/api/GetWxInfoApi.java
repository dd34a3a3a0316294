/*
 * Requests social-account info from the locale bridge for a web page and completes the page's
 * handler once the bridge's callback fires. A non-zero errorInfo code becomes the envelope error
 * and is removed from the payload.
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

public class GetWxInfoApi extends AbstractApiHandler {

    @JavascriptApi
    public void getWxInfo(Object obj, final CompletionHandler handler) {
        IH5LocaleBridge handlerApi = QApp.get().getLocaleBridge();
        HybridContext hybridContext = getHybridContext();
        if (handlerApi != null) {
            // The request is optional. When obj is null, the bridge gets a null item; otherwise
            // obj's text is parsed into GetWxInfoItem.
            ApiRequest.GetWxInfoItem item = obj != null ? JSONUtils.fromJson(obj.toString(), ApiRequest.GetWxInfoItem.class) : null;
            handlerApi.getWxInfo(hybridContext, item, new Callback<ApiResponse.WxInfo>() {
                @Override
                public void action(ApiResponse.WxInfo wxInfo) {
                    // Error code 0 counts as success. Only a non-zero code takes the error branch.
                    if (wxInfo.errorInfo != null && wxInfo.errorInfo.errorCode != 0) {
                        int errorCode = wxInfo.errorInfo.errorCode;
                        String errorMsg = wxInfo.errorInfo.errorMsg;
                        wxInfo.errorInfo = null;
                        handler.complete(getResp(errorCode, errorMsg, wxInfo));
                    } else {
                        handler.complete(getResp(wxInfo));
                    }

                }
            });
        }
    }
}
