/*
 * A web view on the X5 engine that supplies X5 versions of the chrome client, page client, web
 * manager and bridge manager to its base class. init installs fresh client wrappers built around
 * the wm manager. It then asks the X5 extension to use standard HTML5 fullscreen for video. The
 * manager accessor falls back to a new instance when wm is unset, and the bridge accessor creates
 * its manager once.
 */
package com.norvarel.qu.open;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.norvarel.qu.open.basic.BridgeManager;
import com.norvarel.qu.open.basic.wrapper.X5WebChromeClientWrapper;
import com.norvarel.qu.open.basic.wrapper.X5WebClientWrapper;
import com.norvarel.qu.open.basic.wrapper.X5WebViewManager;
import com.norvarel.qu.open.web.bridge.BaseBridgeManager;
import com.norvarel.qu.open.web.x5.BaseWebChromeClientWrapper;
import com.norvarel.qu.open.web.x5.BaseWebView;
import com.norvarel.qu.open.web.x5.BaseWebViewClientWrapper;
import com.norvarel.qu.open.web.x5.BaseWebViewManager;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;

public class QX5WebView extends BaseWebView {

    public QX5WebView(Context context) {
        super(context);
    }

    public QX5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        setWebChromeClient(getWebChromeClient());
        setWebViewClient(getWebViewClient());
        blockX5FullScreenHandler();
    }

    @Override
    public BaseWebChromeClientWrapper getWebChromeClient() {
        // Returns a new wrapper on each call, built around wm.
        return new X5WebChromeClientWrapper(wm);
    }

    @Override
    public BaseWebViewClientWrapper getWebViewClient() {
        return new X5WebClientWrapper(wm);
    }

    @Override
    public BaseWebViewManager getWebManager() {
        // Returns wm when set. Otherwise it creates a new manager on each call without storing it.
        return wm == null ? new X5WebViewManager() : wm;
    }

    @Override
    public BaseBridgeManager getBridgeManager() {
        // Created once and kept in bm, but addJavascriptObject runs on every call to this method.
        if (bm == null) {
            bm = new BridgeManager();
        }
        bm.addJavascriptObject();
        return bm;
    }

    private void blockX5FullScreenHandler() {
        Bundle data = new Bundle();

        //是否对视频播放使用标准的 HTML5 onShowCustomView 接口
        data.putBoolean("standardFullScreen", true);

        IX5WebViewExtension x5WebViewExtension = this.getX5WebViewExtension();
        if (x5WebViewExtension != null) {
            // Skipped when no X5 extension is returned, in which case the fullscreen flag is never
            // sent.
            x5WebViewExtension.invokeMiscMethod("setVideoParams", data);
        }
    }
}
