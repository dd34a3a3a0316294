/*
 * Exposes getStepCount to page script. It asks the host's locale bridge for step data through a
 * callback and completes the script's call with that data wrapped by getResp.
 */
package com.norvarel.qu.open.stepcounter.api;

import com.norvarel.framework.core.callback.Callback;
import com.norvarel.qu.open.IH5LocaleBridge;
import com.norvarel.qu.open.QApp;
import com.norvarel.qu.open.api.model.ApiResponse;
import com.norvarel.qu.open.web.HybridContext;
import com.norvarel.qu.open.web.annotation.JavascriptApi;
import com.norvarel.qu.open.web.bridge.AbstractApiHandler;
import com.norvarel.qu.open.web.bridge.basic.CompletionHandler;

public class StepCounterApi extends AbstractApiHandler {

    /**
     * The object argument from the script is not read.
     */
    @JavascriptApi
    public void getStepCount(Object object, final CompletionHandler handler) {
        IH5LocaleBridge localeBridge = QApp.get().getLocaleBridge();
        HybridContext hybridContext = getHybridContext();
        // With no locale bridge registered, handler.complete is never called, so the script's call
        // gets no reply.
        if (localeBridge != null) {
            localeBridge.getStepCount(hybridContext, new Callback<ApiResponse.StepCounterData>() {
                @Override
                public void action(ApiResponse.StepCounterData data) {
                    handler.complete(getResp(data));
                }
            });
        }
    }
}
