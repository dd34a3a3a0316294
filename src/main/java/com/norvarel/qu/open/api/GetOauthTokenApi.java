/*
 * Asks the locale bridge for an OAuth token when the page calls getOauthToken, then completes the
 * page's handler with that token wrapped by getResp. Nothing is sent when no bridge is registered.
 */
package com.norvarel.qu.open.api;

import com.norvarel.framework.core.callback.Callback;
import com.norvarel.qu.open.IH5LocaleBridge;
import com.norvarel.qu.open.QApp;
import com.norvarel.qu.open.web.HybridContext;
import com.norvarel.qu.open.web.annotation.JavascriptApi;
import com.norvarel.qu.open.web.bridge.AbstractApiHandler;
import com.norvarel.qu.open.web.bridge.basic.CompletionHandler;

public class GetOauthTokenApi extends AbstractApiHandler{
    @JavascriptApi
    public void getOauthToken(Object data, final CompletionHandler handler) {
        IH5LocaleBridge handlerApi = QApp.get().getLocaleBridge();
        HybridContext hybridContext = getHybridContext();
        if (handlerApi != null) {
            handlerApi.getOauthToken(hybridContext, new Callback<String>() {
                @Override
                public void action(String token) {
                    // The token is wrapped as a success with no error check, whatever string the
                    // callback delivers.
                    handler.complete(getResp(token));
                }
            });
        }
    }
}
