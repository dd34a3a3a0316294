/*
 * Base chrome client that keeps the page's web manager in wm for subclasses that override the X5
 * callbacks.
 */
package com.norvarel.qu.open.web.x5;

import com.tencent.smtt.sdk.WebChromeClient;

/**
 * The WebChromeClient of a BaseWebView.
 */
public class BaseWebChromeClientWrapper extends WebChromeClient {

    protected final BaseWebViewManager wm;

    public BaseWebChromeClientWrapper(BaseWebViewManager wm) {
        this.wm = wm;
    }
}
