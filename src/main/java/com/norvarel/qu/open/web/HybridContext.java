package com.norvarel.qu.open.web;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

/**
 * The page a bridge call comes from: its web view (a QWebView or a QX5WebView) and the Activity
 * that shows it.
 */
public class HybridContext {

    /**
     * Set by the bridge manager on attach. It is null before that.
     */
    public View mWebView;

    public Context getContext() {
        return mWebView == null ? null : mWebView.getContext();
    }

    /**
     * Null once the page's Activity is finishing or gone.
     */
    public Activity getActivity() {
        Context context = getContext();
        // Unwraps wrapper contexts until an Activity or a plain Context is found.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // isDestroyed needs API 17.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }
}
