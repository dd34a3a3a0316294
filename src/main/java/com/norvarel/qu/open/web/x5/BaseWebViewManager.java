package com.norvarel.qu.open.web.x5;

/**
 * Sets up a BaseWebView before its clients and bridge are added.
 */
public abstract class BaseWebViewManager {

    /**
     * Called first in setup, before init and before the bridge is added.
     */
    public abstract void initSettings(BaseWebView webView);
}
