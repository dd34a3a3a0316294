/*
 * Either constructor runs setUp. First the subclass's web manager applies settings, then init lets
 * the subclass install its clients, and last its bridge manager is attached and exposed to pages
 * as qbridge. The callHandler overloads pass native-to-page calls to the bridge, using null for
 * omitted args or handler.
 */
package com.norvarel.qu.open.web.x5;

import android.content.Context;
import android.util.AttributeSet;

import com.norvarel.qu.open.web.bridge.BaseBridgeManager;
import com.norvarel.qu.open.web.bridge.basic.OnReturnValue;
import com.tencent.smtt.sdk.WebView;

/**
 * An X5 web view with the page bridge: settings from the web manager, then the subclass's
 * clients (init), then the bridge object.
 */
public abstract class BaseWebView extends WebView {

    protected BaseWebViewManager wm;
    protected BaseBridgeManager bm;

    public BaseWebView(Context context) {
        super(context);
        setUp(context);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp(context);
    }

    /**
     * Runs inside the superclass constructor, before subclass field initializers, so init and the
     * abstract getters cannot rely on fields those initializers set.
     */
    private void setUp(Context context) {
        wm = getWebManager();
        wm.initSettings(this);
        init(context);
        getBridgeManager().attach(this);
        // This adds the bm field, not the getBridgeManager result, so the subclass must have
        // assigned bm by this point.
        addJavascriptInterface(bm, BaseBridgeManager.BRIDGE_NAME);
    }

    public abstract void init(Context context);

    @Override
    public abstract BaseWebChromeClientWrapper getWebChromeClient();

    @Override
    public abstract BaseWebViewClientWrapper getWebViewClient();

    public abstract BaseWebViewManager getWebManager();

    public abstract BaseBridgeManager getBridgeManager();

    public void callHandler(String method, Object[] args) {
        callHandler(method, args, null);
    }

    public void callHandler(String method, OnReturnValue handler) {
        callHandler(method, null, handler);
    }

    public void callHandler(String method, Object[] args, OnReturnValue handler) {
        bm.callHandler(method, args, handler);
    }
}
