/*
 * Base page client that keeps the page's web manager in wm for subclasses that override the X5
 * callbacks.
 */
package com.norvarel.qu.open.web.x5;

import com.tencent.smtt.sdk.WebViewClient;

/**
 * The WebViewClient of a BaseWebView.
 */
public class BaseWebViewClientWrapper extends WebViewClient {

    protected final BaseWebViewManager wm;

    public BaseWebViewClientWrapper(BaseWebViewManager wm) {
        this.wm = wm;
    }
}
