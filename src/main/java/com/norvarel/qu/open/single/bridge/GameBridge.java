package com.norvarel.qu.open.single.bridge;

import android.app.Activity;
import android.view.View;

/**
 * The object a game page of the runtime is given, under {@link #getBridgeName()}; one per page
 * (activity and web view, a QWebView or a QX5WebView).
 */
public class GameBridge {

    /**
     * This constructor keeps neither the activity nor the web view.
     */
    public GameBridge(Activity activity, View webView) {
    }

    public String getBridgeName() {
        return "GameBridge";
    }
}
