/*
 * Exposes four JavaScript-callable handlers that pass H5 requests for app tokens, page OAuth
 * tokens and social login to the locale bridge held by QApp, then answer the page through its
 * CompletionHandler. Each handler first reads the bridge and the hybrid context, and does nothing
 * when the bridge is null. getQAppOAuth and socialLogin also do nothing when no request data
 * arrives. A bridge reply with a nonzero error code is passed to getResp(code, msg, resp), and
 * errorInfo is cleared on the payload first; every other reply goes through getResp(resp).
 */
package com.norvarel.open.qbase.qapp;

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

/**
 * QAppLocaleBridge's constructor registers this class with JSApiResolver, so these handlers become
 * reachable from pages only after a bridge has been built.
 */
public class QAppApi extends AbstractApiHandler {

    @JavascriptApi
    public void getAppOAuth(Object data, CompletionHandler completionHandler) {
        IH5LocaleBridge bridge = QApp.get().getLocaleBridge();
        HybridContext context = getHybridContext();
        if (bridge != null) {
            bridge.getAppOAuth(context, resp -> {
                if (resp.errorInfo != null && resp.errorInfo.errorCode != 0) {
                    int code = resp.errorInfo.errorCode;
                    String msg = resp.errorInfo.errorMsg;
                    // errorInfo is cleared before wrapping, so the code and message reach the page
                    // once, through getResp's own fields, and the payload passed with them no
                    // longer carries its own copy.
                    resp.errorInfo = null;
                    completionHandler.complete(getResp(code, msg, resp));
                    return;
                }
                completionHandler.complete(getResp(resp));
            });
        }
    }

    @JavascriptApi
    public void getAppBuToken(Object data, CompletionHandler completionHandler) {
        IH5LocaleBridge bridge = QApp.get().getLocaleBridge();
        HybridContext context = getHybridContext();
        if (bridge != null) {
            bridge.getAppBuToken(context, resp -> {
                if (resp.errorInfo != null && resp.errorInfo.errorCode != 0) {
                    int code = resp.errorInfo.errorCode;
                    String msg = resp.errorInfo.errorMsg;
                    resp.errorInfo = null;
                    completionHandler.complete(getResp(code, msg, resp));
                    return;
                }
                completionHandler.complete(getResp(resp));
            });
        }
    }

    @JavascriptApi
    public void getQAppOAuth(Object data, CompletionHandler completionHandler) {
        if (data != null) {
            // The request data is taken in its string form and parsed as JSON into a
            // QAppOAuthItem, whose scope the bridge needs for its token request.
            ApiRequest.QAppOAuthItem args = JSONUtils.fromJson(data.toString(), ApiRequest.QAppOAuthItem.class);
            IH5LocaleBridge bridge = QApp.get().getLocaleBridge();
            HybridContext context = getHybridContext();
            if (bridge != null) {
                bridge.getQAppOAuth(context, args, resp -> {
                    // A null resp skips the error branch and is handed to getResp(resp) as it is.
                    if (resp != null && resp.errorInfo != null && resp.errorInfo.errorCode != 0) {
                        int code = resp.errorInfo.errorCode;
                        String msg = resp.errorInfo.errorMsg;
                        resp.errorInfo = null;
                        completionHandler.complete(getResp(code, msg, resp));
                        return;
                    }
                    completionHandler.complete(getResp(resp));
                });
            }
        }
    }

    @JavascriptApi
    public void socialLogin(Object data, CompletionHandler completionHandler) {
        IH5LocaleBridge bridge = QApp.get().getLocaleBridge();
        HybridContext context = getHybridContext();
        if (bridge != null && data != null) {
            String type;
            // data may be a JSON object with a type field, such as {"type":"weixin"}, which gives
            // type "weixin". If parsing yields null, the whole string form of data is used as the
            // type instead.
            ApiRequest.SocialLoginItem args = JSONUtils.fromJson(String.valueOf(data), ApiRequest.SocialLoginItem.class);
            if (args != null) {
                type = args.type;
            } else {
                type = String.valueOf(data);
            }
            bridge.socialLogin(context, type, new Callback<ApiResponse.LoginInfo>() {
                @Override
                public void action(ApiResponse.LoginInfo resp) {
                    // This is the same error split as the other handlers: a nonzero code goes out
                    // through getResp(code, msg, resp) with errorInfo removed from the LoginInfo.
                    if (resp.errorInfo != null && resp.errorInfo.errorCode != 0) {
                        String msg = resp.errorInfo.errorMsg;
                        int code = resp.errorInfo.errorCode;
                        resp.errorInfo = null;
                        completionHandler.complete(getResp(code, msg, resp));
                        return;
                    }
                    completionHandler.complete(getResp(resp));
                }
            });
        }
    }

}
