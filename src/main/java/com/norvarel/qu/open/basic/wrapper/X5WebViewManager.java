package com.norvarel.qu.open.basic.wrapper;

import com.norvarel.qu.open.web.x5.BaseWebView;
import com.norvarel.qu.open.web.x5.BaseWebViewManager;
import com.tencent.smtt.sdk.WebSettings;

/**
 * Settings of an X5 page: script and DOM storage on.
 */
public class X5WebViewManager extends BaseWebViewManager {

    @Override
    public void initSettings(BaseWebView webView) {
        WebSettings settings = webView.getSettings();
        // Pages need script for the bridge and DOM storage for localStorage; WebSettings has both
        // off by default.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
