/*
 * Passes the title and load progress of X5 pages, after the base wrapper's own handling, to a
 * single static listener shared by all wrapper instances.
 */
package com.norvarel.qu.open.basic.wrapper;

import com.norvarel.qu.open.basic.interfaces.IWebChromeClientListener;
import com.norvarel.qu.open.web.x5.BaseWebChromeClientWrapper;
import com.norvarel.qu.open.web.x5.BaseWebViewManager;
import com.tencent.smtt.sdk.WebView;

/**
 * Hands title and progress of every X5 page to the listener set last.
 */
public class X5WebChromeClientWrapper extends BaseWebChromeClientWrapper {

    /**
     * Static, so every X5 page reports to the same listener; each set replaces the previous one,
     * and null stops the reports.
     */
    private static IWebChromeClientListener sWebChromeClientListener;

    public X5WebChromeClientWrapper(BaseWebViewManager wm) {
        super(wm);
    }

    public static void setWebChromeClientListener(IWebChromeClientListener listener) {
        sWebChromeClientListener = listener;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // The base wrapper handles the title first, then the listener hears it.
        super.onReceivedTitle(view, title);
        if (sWebChromeClientListener != null) {
            sWebChromeClientListener.onTitleChanged(title);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        super.onProgressChanged(view, progress);
        if (sWebChromeClientListener != null) {
            sWebChromeClientListener.onProgressChanged(progress);
        }
    }
}
