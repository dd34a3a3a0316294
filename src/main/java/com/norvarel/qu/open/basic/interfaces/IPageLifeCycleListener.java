package com.norvarel.qu.open.basic.interfaces;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Page events of a web view.
 */
public interface IPageLifeCycleListener {

    void pageStart(View webView, String url, Bitmap favicon);

    void pageFinish(View webView, String url);

    /**
     * The url is the failing url that the web view reported with the error.
     */
    void pageError(View webView, String url);

    /**
     * True when the listener handled the url and the web view must not load it.
     */
    boolean shouldOverrideUrlLoading(View webView, String url);
}
