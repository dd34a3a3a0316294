/*
 * Runs the bridge's scripts on the web view held by its hybridContext, using evaluateJavascript of
 * either the X5 or the system WebView and dropping the results; any other view gets no script.
 */
package com.norvarel.qu.open.basic;

import android.view.View;

import com.norvarel.qu.open.web.bridge.BaseBridgeManager;

/**
 * The bridge of a QWebView or a QX5WebView.
 */
public class BridgeManager extends BaseBridgeManager {

    @Override
    protected void evaluateJavascript(String script) {
        View webView = hybridContext.mWebView;
        if (webView instanceof com.tencent.smtt.sdk.WebView) {
            ((com.tencent.smtt.sdk.WebView) webView).evaluateJavascript(script, null);
        } else if (webView instanceof android.webkit.WebView) {
            ((android.webkit.WebView) webView).evaluateJavascript(script, null);
        }
    }
}
