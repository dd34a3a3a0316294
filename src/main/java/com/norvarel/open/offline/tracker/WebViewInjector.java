/*
 * Injects a JavaScript script into pages whose URL contains any cache-entry key. It supports both
 * the platform WebView and the com.tencent.smtt.sdk WebView through parallel overloads with
 * identical logic. The script is downloaded over HTTP from the configured base URL and cached in a
 * static field. Injection is posted to the view's thread and runs directly if the script is
 * cached. Otherwise the script is fetched on a ThreadPool thread and injection is posted back to
 * the view.
 */
package com.norvarel.open.offline.tracker;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.norvarel.framework.core.utils.ThreadPool;
import com.norvarel.framework.http.basic.HttpConfig;
import com.norvarel.framework.http.napi.HttpClient;
import com.norvarel.framework.http.napi.Method;
import com.norvarel.open.h5cache.CacheManager;
import com.norvarel.framework.core.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class WebViewInjector {
  /**
   * Set only while fetchJsContent's request runs.
   */
  private static volatile boolean loading = false;
  /**
   * Shared by every WebView; stays empty until a fetch succeeds.
   */
  private static String jsContent;

  public static void injectIfNeeded(WebView webView, String url) {
    if (shouldInject(url)) {
      webView.post(() -> injectOrPost(webView));
    }
  }

  private static void injectOrPost(WebView webView) {
    if (!TextUtils.isEmpty(jsContent)) {
      // evaluateJavascript exists from API 19; older releases run the script through a javascript:
      // URL.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        webView.evaluateJavascript(jsContent, null);
      } else {
        webView.loadUrl("javascript:" + jsContent);
      }
      Logger.debug("H5LocalInjectSDK", "injectJsResponse");
    } else {
      // With no script yet, the network fetch must not run on the view's thread.
      postInject(webView);
    }
  }

  public static void injectIfNeeded(com.tencent.smtt.sdk.WebView webView, String url) {
    if (shouldInject(url)) {
      webView.post(() -> injectOrPost(webView));
    }
  }

  private static void injectOrPost(com.tencent.smtt.sdk.WebView webView) {
    if (!TextUtils.isEmpty(jsContent)) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        webView.evaluateJavascript(jsContent, null);
      } else {
        webView.loadUrl("javascript:" + jsContent);
      }
      Logger.debug("H5LocalInjectSDK", "injectJsResponse");
    } else {
      postInject(webView);
    }
  }

  private static void postInject(WebView webView) {
    ThreadPool.getInstance().execute(() -> fetchAndInject(webView));
  }

  private static void fetchAndInject(WebView webView) {
    // 获取JS内容
    fetchJsContent();
    // 确保主线程
    webView.post(() -> injectDirect(webView));
  }

  private static void injectDirect(WebView webView) {
    injectJs(webView);
  }

  private static void postInject(com.tencent.smtt.sdk.WebView webView) {
    ThreadPool.getInstance().execute(() -> fetchAndInject(webView));
  }

  private static void fetchAndInject(com.tencent.smtt.sdk.WebView webView) {
    // 获取JS内容
    fetchJsContent();
    // 确保主线程
    webView.post(() -> injectDirect(webView));
  }

  private static void injectDirect(com.tencent.smtt.sdk.WebView webView) {
    injectJs(webView);
  }

  /**
   * Synchronized, so concurrent callers run one after another. A failed request is caught and
   * printed, which leaves jsContent unchanged and clears the flag.
   */
  private static synchronized void fetchJsContent() {
    if (!loading) {
      loading = true;
      try {
        jsContent = HttpClient.getInstance().request(
                Method.Get,
                HttpConfig.getInstance().baseUrl + "/offline/performance/performance.js",
                new HashMap<>(),
                new ArrayList<>());
      } catch (Exception e) {
        e.printStackTrace();
      }
      loading = false;
    }
  }

  /**
   * If the fetch produced nothing, this quietly skips injection.
   */
  private static void injectJs(WebView webView) {
    if (!TextUtils.isEmpty(jsContent)) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        webView.evaluateJavascript(jsContent, null);
      } else {
        webView.loadUrl("javascript:" + jsContent);
      }
      Logger.debug("H5LocalInjectSDK", "injectJsResponse");
    }
  }

  private static void injectJs(com.tencent.smtt.sdk.WebView webView) {
    if (!TextUtils.isEmpty(jsContent)) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        webView.evaluateJavascript(jsContent, null);
      } else {
        webView.loadUrl("javascript:" + jsContent);
      }
      Logger.debug("H5LocalInjectSDK", "injectJsResponse");
    }
  }

  public static boolean shouldInject(String url) {
    if (TextUtils.isEmpty(url)) return false;
    Set<String> entryKeys = CacheManager.getInstance().getEntryKeys();
    if (entryKeys != null && !entryKeys.isEmpty()) {
      for (String key : entryKeys) {
        if (url != null && key != null && url.indexOf(key) != -1) {
          return true;
        }
      }
    }
    return false;
  }
}
