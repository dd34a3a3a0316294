/*
 * Forwards the X5 web view's page callbacks. Start, finish and error each run the base wrapper's
 * handling first. Once the offline cache is ready, they report the load to the offline stats, and
 * finish also runs the injector. Last, each hands the event to the one static listener. Only that
 * listener decides URL overriding, and every resource request is offered to the offline
 * interceptor first.
 */
package com.norvarel.qu.open.basic.wrapper;

import android.graphics.Bitmap;

import com.norvarel.open.offline.H5CacheManager;
import com.norvarel.open.offline.OfflineInterceptor;
import com.norvarel.open.offline.tracker.OfflineStatsReporter;
import com.norvarel.open.offline.tracker.WebViewInjector;
import com.norvarel.qu.open.basic.interfaces.IPageLifeCycleListener;
import com.norvarel.qu.open.web.x5.BaseWebViewClientWrapper;
import com.norvarel.qu.open.web.x5.BaseWebViewManager;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

/**
 * Hands the page events of every X5 page to the listener set last.
 */
public class X5WebClientWrapper extends BaseWebViewClientWrapper {

    /**
     * Static, so one listener serves every instance; setting it again replaces the previous one,
     * and null turns the callbacks off.
     */
    private static IPageLifeCycleListener sPageLifeCycleListener;

    public X5WebClientWrapper(BaseWebViewManager wm) {
        super(wm);
    }

    public static void setPageLifeCycleListener(IPageLifeCycleListener listener) {
        sPageLifeCycleListener = listener;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Until the cache is ready no load stats are reported, but the listener below is still
        // called.
        if (H5CacheManager.isReady()) {
            OfflineStatsReporter.getInstance().reportLoadStart(url);
        }
        if (sPageLifeCycleListener != null) {
            sPageLifeCycleListener.pageStart(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (H5CacheManager.isReady()) {
            OfflineStatsReporter.getInstance().reportLoadEnd(url);
            // Injection runs after the load-end report and only while the cache is ready.
            WebViewInjector.injectIfNeeded(view, url);
        }
        if (sPageLifeCycleListener != null) {
            sPageLifeCycleListener.pageFinish(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (H5CacheManager.isReady()) {
            OfflineStatsReporter.getInstance().reportLoadError(failingUrl, description);
        }
        if (sPageLifeCycleListener != null) {
            sPageLifeCycleListener.pageError(view, failingUrl);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Without a listener this returns false, so the web view loads the URL itself.
        return sPageLifeCycleListener != null && sPageLifeCycleListener.shouldOverrideUrlLoading(view, url);
    }

    /**
     * A cached page file is served from the offline cache; null loads it from the network.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return OfflineInterceptor.interceptX5(view.getContext(), url);
    }
}
