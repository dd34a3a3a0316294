/*
 * Exposes page-callable calls that open and close web views, show, hide and recolor the navigation
 * bar, and open native or host pages, each by handing the current HybridContext to the app's
 * IH5LocaleBridge. The web-view and navigation-bar calls complete the handler right after the
 * bridge call and do not wait for it. openNativePage and openHostWebview instead complete from the
 * bridge's callback and turn a non-zero errorInfo code into an error response. When no bridge is
 * registered, some calls still complete with an empty response and others never complete.
 */
package com.norvarel.qu.open.api;

import android.graphics.Color;
import android.util.Log;

import com.norvarel.framework.core.callback.Callback;
import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.qu.open.IH5LocaleBridge;
import com.norvarel.qu.open.QApp;
import com.norvarel.qu.open.api.model.ApiRequest;
import com.norvarel.qu.open.api.model.ApiResponse;
import com.norvarel.qu.open.web.HybridContext;
import com.norvarel.qu.open.web.annotation.JavascriptApi;
import com.norvarel.qu.open.web.bridge.AbstractApiHandler;
import com.norvarel.qu.open.web.bridge.basic.CompletionHandler;

public class UIApi extends AbstractApiHandler {

    /**
     * 打开webview页面
     *
     * @param param     Object
     * @param handler   CompletionHandler
     */
    @JavascriptApi
    public void openWebView(Object param, CompletionHandler handler) {
        IH5LocaleBridge bridge = QApp.get().getLocaleBridge();
        HybridContext context = getHybridContext();

        if (bridge != null) {
            // A missing or unparsable param opens nothing.
            ApiRequest.WebViewOptions webViewOptions = JSONUtils.fromJson(String.valueOf(param), ApiRequest.WebViewOptions.class);
            // Logs through WebViewOptions.toString, which prints url, mode and engine but not the
            // status-bar flag.
            Log.i("WebViewOptions", String.valueOf(webViewOptions));
            if (webViewOptions != null) {
                bridge.openWebView(context, webViewOptions);
            }
        }

        // Completes with an empty success response even when no bridge exists or nothing was
        // opened.
        handler.complete(getResp());
    }

    /**
     * 关闭webview页面
     *
     * @param param     Object
     * @param handler   CompletionHandler
     */
    @JavascriptApi
    public void closeWebView(Object param, CompletionHandler handler) {
        IH5LocaleBridge bridge = QApp.get().getLocaleBridge();
        HybridContext context = getHybridContext();

        if (bridge != null) {
            bridge.closeWebView(context);
        }

        // Reported as success whether or not a bridge handled the close.
        handler.complete(getResp());
    }

    /**
     * 显示顶部通知栏
     * @param param Object
     * @param handler CompletionHandler
     */
    @JavascriptApi
    public void showNavigationBar(Object param, CompletionHandler handler) {
        IH5LocaleBridge bridge = QApp.get().getLocaleBridge();
        HybridContext context = getHybridContext();
        if (bridge != null) {
            bridge.showNavigationBar(context);
            // Completion sits inside the bridge check, so without a bridge the page's call never
            // completes. hideNavigationBar behaves the same way.
            handler.complete(getResp());
        }
    }

    /**
     * 隐藏顶部通知栏
     * @param param Object
     * @param handler CompletionHandler
     */
    @JavascriptApi
    public void hideNavigationBar(Object param, CompletionHandler handler) {
        IH5LocaleBridge bridge = QApp.get().getLocaleBridge();
        HybridContext context = getHybridContext();
        if (bridge != null) {
            bridge.hideNavigationBar(context);
            handler.complete(getResp());
        }
    }

    /**
     * 改变顶部通知栏颜色
     * @param param Object
     * @param handler CompletionHandler
     */
    @JavascriptApi
    public void setNavigationBarColor(Object param, CompletionHandler handler) {
        IH5LocaleBridge bridge = QApp.get().getLocaleBridge();
        HybridContext context = getHybridContext();
        // Color.parseColor takes text such as "#RRGGBB" or "#AARRGGBB": "#FF0000" becomes
        // 0xFFFF0000 with full alpha. Text it cannot parse throws IllegalArgumentException before
        // the handler is completed.
        if (param != null) {
            ApiRequest.NavigationBarColor color = JSONUtils.fromJson(param.toString(), ApiRequest.NavigationBarColor.class);
            if (bridge != null) {
                bridge.setNavigationBarColor(context, Color.parseColor(color.foreColor), Color.parseColor(color.backgroundColor));
            }
        }
        handler.complete(getResp());
    }

    /**
     * 根据props及数据打开指定的原生页面
     *
     * @param params    Object
     * @param handler   CompletionHandler
     */
    @JavascriptApi
    public void openNativePage(Object params, final CompletionHandler handler) {
        IH5LocaleBridge bridge = QApp.get().getLocaleBridge();
        HybridContext hybridContext = getHybridContext();

        // A null params returns without completing the handler. A parse that yields null options
        // is still passed to the bridge.
        if (params == null) {
            return;
        }

        ApiRequest.OpenNativePageItem options = JSONUtils.fromJson(params.toString(), ApiRequest.OpenNativePageItem.class);
        if (bridge != null) {
            bridge.openNativePage(hybridContext, options, new Callback<ApiResponse.OpenNativePageInfo>() {
                @Override
                public void action(ApiResponse.OpenNativePageInfo openInfo) {
                    // A non-zero code moves into getResp's error arguments and errorInfo is
                    // cleared from the returned payload. A missing errorInfo or a zero code sends
                    // the info back as success.
                    if (openInfo.errorInfo != null && openInfo.errorInfo.errorCode != 0) {
                        int errorCode = openInfo.errorInfo.errorCode;
                        String errorMsg = openInfo.errorInfo.errorMsg;
                        openInfo.errorInfo = null;
                        handler.complete(getResp(errorCode, errorMsg, openInfo));
                    } else {
                        handler.complete(getResp(openInfo));
                    }
                }
            });
        }
    }

    /**
     * 根据url打开宿主app的页面
     *
     * @param params    Object
     * @param handler   CompletionHandler
     */
    @JavascriptApi
    public void openHostWebview(Object params, final CompletionHandler handler) {
        IH5LocaleBridge bridge = QApp.get().getLocaleBridge();
        HybridContext hybridContext = getHybridContext();

        if (params == null) {
            return;
        }

        ApiRequest.OpenHostWebViewItem options = JSONUtils.fromJson(params.toString(), ApiRequest.OpenHostWebViewItem.class);
        if (bridge != null) {
            // The host-page result reuses OpenNativePageInfo, so the page gets the same code and
            // error shape as from openNativePage.
            bridge.openHostWebview(hybridContext, options, new Callback<ApiResponse.OpenNativePageInfo>() {
                @Override
                public void action(ApiResponse.OpenNativePageInfo openInfo) {
                    if (openInfo.errorInfo != null && openInfo.errorInfo.errorCode != 0) {
                        int errorCode = openInfo.errorInfo.errorCode;
                        String errorMsg = openInfo.errorInfo.errorMsg;
                        openInfo.errorInfo = null;
                        handler.complete(getResp(errorCode, errorMsg, openInfo));
                    } else {
                        handler.complete(getResp(openInfo));
                    }
                }
            });
        }
    }
}
