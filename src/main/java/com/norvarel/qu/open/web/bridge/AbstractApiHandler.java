/*
 * Holds the page's HybridContext, which BaseBridgeManager sets right after creating the instance,
 * and builds ResponseItem answers; the shorter getResp overloads fill in errcode 0 and a null
 * message.
 */
package com.norvarel.qu.open.web.bridge;

import com.norvarel.qu.open.web.HybridContext;
import com.norvarel.qu.open.web.bridge.model.ResponseItem;

/**
 * Base of the classes registered with JSApiResolver. Each page gets its own instance, bound to
 * the page's HybridContext.
 */
public abstract class AbstractApiHandler {

    private HybridContext hybridContext;

    /**
     * Package-private, so only the bridge in this package binds a handler to a page;
     * getHybridContext returns null until then.
     */
    void setHybridContext(HybridContext hybridContext) {
        this.hybridContext = hybridContext;
    }

    public HybridContext getHybridContext() {
        return hybridContext;
    }

    public ResponseItem getResp() {
        return getResp(0, null, null);
    }

    public ResponseItem getResp(Object payload) {
        return getResp(0, null, payload);
    }

    public ResponseItem getResp(int code, Object payload) {
        return getResp(code, null, payload);
    }

    public ResponseItem getResp(int code, String msg, Object payload) {
        ResponseItem item = new ResponseItem();
        item.errcode = code;
        item.errmsg = msg;
        item.payload = payload;
        return item;
    }
}
