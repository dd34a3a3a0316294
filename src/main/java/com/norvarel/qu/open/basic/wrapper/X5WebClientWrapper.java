package com.norvarel.qu.open.basic.wrapper;

import android.graphics.Bitmap;

import com.norvarel.qu.open.basic.interfaces.IPageLifeCycleListener;
import com.norvarel.qu.open.web.x5.BaseWebViewClientWrapper;
import com.norvarel.qu.open.web.x5.BaseWebViewManager;
import com.tencent.smtt.sdk.WebView;

/**
 * Hands the page events of every X5 page to the listener set last.
 */
public class X5WebClientWrapper extends BaseWebViewClientWrapper {

    private static IPageLifeCycleListener sPageLifeCycleListener;

    public X5WebClientWrapper(BaseWebViewManager wm) {
        super(wm);
    }

    public static void setPageLiseCycleListener(IPageLifeCycleListener listener) {
        sPageLifeCycleListener = listener;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (sPageLifeCycleListener != null) {
            sPageLifeCycleListener.pageStart(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (sPageLifeCycleListener != null) {
            sPageLifeCycleListener.pageFinish(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (sPageLifeCycleListener != null) {
            sPageLifeCycleListener.pageError(view, failingUrl);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return sPageLifeCycleListener != null && sPageLifeCycleListener.shouldOverrideUrlLoading(view, url);
    }
}
