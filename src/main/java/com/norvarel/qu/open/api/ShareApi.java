/*
 * Relays a page's share request to the app's locale bridge and reports the bridge's ShareInfo back
 * through the CompletionHandler.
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

public class ShareApi extends AbstractApiHandler {
    @JavascriptApi
    public void share(Object param, final CompletionHandler handler) {
        IH5LocaleBridge bridge = QApp.get().getLocaleBridge();
        // A null param returns without completing the handler, and so does a missing bridge below.
        if (param == null) {
            return;
        }
        ApiRequest.ShareItem item = JSONUtils.fromJson(param.toString(), ApiRequest.ShareItem.class);
        HybridContext context = getHybridContext();

        if (bridge != null) {
            bridge.share(context, item, new Callback<ApiResponse.ShareInfo>() {
                @Override
                public void action(ApiResponse.ShareInfo shareInfo) {
                    // A non-zero errorCode is lifted out of the payload into getResp's error
                    // arguments and errorInfo is cleared, so the returned ShareInfo carries no
                    // copy of the error. An errorInfo with code 0 counts as success.
                    if (shareInfo.errorInfo != null && shareInfo.errorInfo.errorCode != 0) {
                        int errorCode = shareInfo.errorInfo.errorCode;
                        String errorMsg = shareInfo.errorInfo.errorMsg;
                        shareInfo.errorInfo = null;
                        handler.complete(getResp(errorCode, errorMsg, shareInfo));
                    } else {
                        handler.complete(getResp(shareInfo));
                    }
                }
            });
        }
    }
}
