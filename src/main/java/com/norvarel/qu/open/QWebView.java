/*
 * A WebView that enables JavaScript and DOM storage, installs its own page and chrome clients, and
 * exposes a BridgeManager to page scripts under BaseBridgeManager.BRIDGE_NAME. Page starts, ends
 * and errors are first reported to the offline statistics when H5CacheManager is ready, then
 * passed to the optional page listener. Resource requests go through OfflineInterceptor so that
 * cached files can be served locally. Native code calls into the page through the callHandler
 * overloads, which all go through the bridge manager.
 */
package com.norvarel.qu.open;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvarel.open.offline.H5CacheManager;
import com.norvarel.open.offline.OfflineInterceptor;
import com.norvarel.open.offline.tracker.OfflineStatsReporter;
import com.norvarel.open.offline.tracker.WebViewInjector;
import com.norvarel.qu.open.basic.BridgeManager;
import com.norvarel.qu.open.basic.interfaces.IPageLifeCycleListener;
import com.norvarel.qu.open.basic.interfaces.IWebChromeClientListener;
import com.norvarel.qu.open.web.bridge.BaseBridgeManager;
import com.norvarel.qu.open.web.bridge.basic.OnReturnValue;

/**
 * The system-WebView twin of QX5WebView: the same page bridge, and page events for its own
 * listeners.
 */
public class QWebView extends WebView {

    /**
     * Created by getBridgeManager during init; callHandler uses it directly, so it relies on init,
     * which both constructors run.
     */
    protected BaseBridgeManager bm;
    private IPageLifeCycleListener pageLifeCycleListener;
    private IWebChromeClientListener webChromeClientListener;

    public QWebView(Context context) {
        super(context);
        init(context);
    }

    public QWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors run this; getBridgeManager must come before addJavascriptInterface,
     * because it is what makes bm non-null.
     */
    public void init(Context context) {
        WebSettings settings = getSettings();
        // The page bridge is JavaScript, and pages may rely on localStorage.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebChromeClient(new ChromeClient());
        setWebViewClient(new PageClient());
        // attach hands this view to the bridge manager; BridgeManager later runs its scripts on
        // the view held in hybridContext.
        getBridgeManager().attach(this);
        // Per the WebView API, the object becomes visible to page scripts from the next page load
        // on.
        addJavascriptInterface(bm, BaseBridgeManager.BRIDGE_NAME);
    }

    public BaseBridgeManager getBridgeManager() {
        // Created only on the first call; addJavascriptObject, by contrast, runs on every call.
        if (bm == null) {
            bm = new BridgeManager();
        }
        bm.addJavascriptObject();
        return bm;
    }

    public void setPageLifeCycleListener(IPageLifeCycleListener listener) {
        this.pageLifeCycleListener = listener;
    }

    public void setWebChromeClientListener(IWebChromeClientListener listener) {
        this.webChromeClientListener = listener;
    }

    public void callHandler(String method, Object[] args) {
        callHandler(method, args, null);
    }

    public void callHandler(String method, OnReturnValue handler) {
        callHandler(method, null, handler);
    }

    public void callHandler(String method, Object[] args, OnReturnValue handler) {
        // All three overloads end here, passing a null args or a null handler on as they are.
        bm.callHandler(method, args, handler);
    }

    private class PageClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Statistics and script injection run only while H5CacheManager.isReady(); without it
            // the page events go only to the listener.
            if (H5CacheManager.isReady()) {
                OfflineStatsReporter.getInstance().reportLoadStart(url);
            }
            if (pageLifeCycleListener != null) {
                pageLifeCycleListener.pageStart(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (H5CacheManager.isReady()) {
                OfflineStatsReporter.getInstance().reportLoadEnd(url);
                // Injection follows the load-end report, on the page that just finished.
                WebViewInjector.injectIfNeeded(view, url);
            }
            if (pageLifeCycleListener != null) {
                pageLifeCycleListener.pageFinish(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (H5CacheManager.isReady()) {
                OfflineStatsReporter.getInstance().reportLoadError(failingUrl, description);
            }
            if (pageLifeCycleListener != null) {
                pageLifeCycleListener.pageError(view, failingUrl);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // With no listener this returns false and the WebView loads the URL itself.
            return pageLifeCycleListener != null && pageLifeCycleListener.shouldOverrideUrlLoading(view, url);
        }

        /**
         * A cached page file is served from the offline cache; null loads it from the network.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Per the WebView API this runs off the UI thread, and a null result makes the WebView
            // fetch the URL from the network.
            return OfflineInterceptor.intercept(view.getContext(), url);
        }
    }

    private class ChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Without a chrome listener, title and progress are only handled by the base client.
            if (webChromeClientListener != null) {
                webChromeClientListener.onTitleChanged(title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
            if (webChromeClientListener != null) {
                webChromeClientListener.onProgressChanged(progress);
            }
        }
    }
}
