/*
 * Hosts a game web page and connects it to stats and ads. The page URL comes from the fragment
 * arguments, and a later intent can replace it and reload the view. Each resume and pause reports
 * the page shown or left to StatsTracker, keyed by that URL. Destroy reports how long the view
 * existed, in whole seconds. A back press first shows a toast, and only a second press within two
 * seconds is left to the host. Ad events are sent to the page as JSON strings through the web
 * view's callHandler.
 */
package com.norvarel.game.words.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.norvarel.framework.ui.toast.ToastHelper;
import com.norvarel.game.common.stats.StatsTracker;
import com.norvarel.game.words.R;
import com.norvarel.game.words.ad.AdCallback;
import com.norvarel.game.words.ad.AdListenerProvider;
import com.norvarel.game.words.ui.runtime_x5.QX5RuntimeWebFragment;
import com.norvarel.qu.open.Const;
import com.norvarel.qu.open.QX5WebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameX5Fragment extends QX5RuntimeWebFragment implements AdListenerProvider {
    /**
     * Banner slot looked up in onViewCreated and handed to the ad code through getBannerView; null
     * before the view exists.
     */
    private ViewGroup adBannerContainer;
    /**
     * Elapsed-realtime stamp from view creation; while it is still 0, onDestroy reports no stay
     * time.
     */
    private long startTime;
    /**
     * Wall-clock time of the last back press that showed the toast; starting at 0 makes the first
     * press always show it.
     */
    private long lastBackPressTime = 0;
    /**
     * Current page URL, used as the page value in every stats call; onNewIntent replaces it.
     */
    private String url;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adBannerContainer = view.findViewById(R.id.game_ad_banner);
        startTime = SystemClock.elapsedRealtime();

        url = getStringArgument(Const.WEBVIEW_URL);
    }

    @Override
    protected void refreshPage() {
        super.refreshPage();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // 切换到新页面
            String newUrl = intent.getStringExtra(Const.WEBVIEW_URL);
            // Only a non-empty URL that differs from the current one is loaded; an intent carrying
            // the same URL leaves the page as it is.
            if (!TextUtils.isEmpty(newUrl) && !TextUtils.equals(newUrl, url)) {
                url = newUrl;
                QX5WebView webView = getWebView();
                if (webView != null) {
                    webView.loadUrl(url);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        StatsTracker.trackPageShow("/Game/WebViewActivity", url);
        if (getWebView() != null) {
            // Each resume tells the page it is visible again, with no arguments.
            getWebView().callHandler("webviewShow", (Object[]) null);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        StatsTracker.trackPageLeave("/Game/WebViewActivity", url);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = false;
        // Example: the last toast was at 10000 and a press comes at 11500, so the gap of 1500 is
        // not above 2000 and false is returned, leaving the press to the host. A press at 12500
        // instead would show the toast and return true. Repeated back events return false without
        // reaching super.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            long current = System.currentTimeMillis();
            if (current - lastBackPressTime > 2000) {
                handle = true;
                ToastHelper.showText("再次点击关闭游戏");
                lastBackPressTime = System.currentTimeMillis();
            }
        } else {
            handle = super.onKeyDown(keyCode, event);
        }
        return handle;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (startTime > 0) {
            // Milliseconds are converted to seconds and rounded: 2500 ms gives 2.5, which becomes
            // 3, and 1400 ms gives 1.
            int duration = Math.round((SystemClock.elapsedRealtime() - startTime) * 1.0f / 1000);
            Map<String, Object> payload = new HashMap<>();
            payload.put("use_time", duration);
            StatsTracker.trackEvent("/Game/WebViewActivity", "stay_time", "show", payload);
        }
    }

    @Override
    public AdCallback getAdListener() {
        // Each call builds a new callback. Every event is dropped when there is no web view;
        // otherwise the event goes to its own page handler as a single JSON string with ad_type
        // and type. A failed put is ignored, so the object is sent with whatever fields were set.
        return new AdCallback() {
            @Override
            public void onShow(String type) {
                if (getWebView() != null) {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("ad_type", type);
                        result.put("type", "show");
                    } catch (JSONException e) {
                    }
                    getWebView().callHandler("onShowPanolinAd", new String[]{result.toString()});
                }
            }

            @Override
            public void onClick(String type) {
                if (getWebView() != null) {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("ad_type", type);
                        result.put("type", "click");
                    } catch (JSONException e) {
                    }
                    getWebView().callHandler("onClickPanolinAd", new String[]{result.toString()});
                }
            }

            @Override
            public void onLoaded(String type) {
                if (getWebView() != null) {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("ad_type", type);
                        result.put("type", "load");
                    } catch (JSONException e) {
                    }
                    getWebView().callHandler("onGotPanolinAd", new String[]{result.toString()});
                }
            }

            @Override
            public void onClose(String type, boolean success) {
                if (getWebView() != null) {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("ad_type", type);
                        result.put("type", "close");
                        // reward carries the success flag that the ad code passes on close.
                        result.put("reward", success);
                    } catch (JSONException e) {
                    }
                    getWebView().callHandler("onClosePanolinAd", new String[]{result.toString()});
                }
            }

            @Override
            public void onError(String type, int code, String message) {
                if (getWebView() != null) {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("ad_type", type);
                        result.put("type", "error");
                        // The error code and message are passed to the page unchanged.
                        result.put("errcode", code);
                        result.put("errmsg", message);
                    } catch (JSONException e) {
                    }
                    getWebView().callHandler("onErrorPanolinAd", new String[]{result.toString()});
                }
            }

            @Override
            public ViewGroup getBannerView() {
                // Returns null if the ad code asks before onViewCreated has run.
                return adBannerContainer;
            }
        };
    }
}
