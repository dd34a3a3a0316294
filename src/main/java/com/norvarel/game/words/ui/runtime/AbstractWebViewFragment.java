/*
 * Hosts a QWebView in a fragment and passes the page's lifecycle, chrome, ad and permission events
 * to and from the web page. onViewCreated finds the views, binds the listeners and builds the
 * toolbar handler. loadWebPage then reads the fragment arguments to set fullscreen and the status
 * bar, loads or reloads the URL, and attaches an ad JavaScript interface by reflection. Ad results
 * and screen-lock changes reach the page through webView.callHandler with named handlers. The back
 * key and the back button both go through goBackInHistory. onDestroy tears down the web view,
 * clears a static callback by reflection, drops queued toolbar messages and unregisters the ad
 * broadcast.
 */
package com.norvarel.game.words.ui.runtime;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.utils.ActivityUtils;
import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.game.words.R;
import com.norvarel.game.words.ui.PageEventListener;
import com.norvarel.framework.core.log.Logger;
import com.norvarel.qu.open.AbstractWebViewActivity;
import com.norvarel.qu.open.Const;
import com.norvarel.qu.open.QApp;
import com.norvarel.qu.open.QWebView;
import com.norvarel.qu.open.ad.CpcAdManager;
import com.norvarel.qu.open.ad.IAdInteractionInterface;
import com.norvarel.qu.open.ad.ReportEntity;
import com.norvarel.qu.open.api.model.ApiRequest;
import com.norvarel.qu.open.basic.interfaces.IPageLifeCycleListener;
import com.norvarel.qu.open.basic.interfaces.IWebChromeClientListener;
import com.norvarel.qu.open.utlis.LocationUtils;
import com.norvarel.qu.open.utlis.SystemBarTintManager;
import com.norvarel.qu.open.utlis.UrlUtils;
import com.norvarel.qu.open.web.bridge.basic.OnReturnValue;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is its own click, page-event, ad-interaction, page-lifecycle and chrome-client
 * listener, so all of these callbacks land on this one instance.
 */
public class AbstractWebViewFragment extends QBaseFragment implements View.OnClickListener, PageEventListener, IAdInteractionInterface, IPageLifeCycleListener, IWebChromeClientListener {

    /**
     * Set by getWebUrl and read again in onDestroy to remove the URL from UrlUtils.
     */
    protected String currentUrl;
    private SystemBarTintManager statusBarTintManager;
    private Handler handler;
    private ProgressBar progressBar;
    private RelativeLayout toolbarLayout;
    private QWebView webView;
    /**
     * Callbacks grouped by permission request code. onRequestPermissionsResult runs every callback
     * in the list that matches the code.
     */
    private Map<Integer, List<AbstractWebViewActivity.PermissionCallback>> permissionCallbacks = new HashMap<>();
    /**
     * Starts true so the first onResume sends no lock message. After that it stays false, and each
     * later pause sends 1 and each later resume sends 0.
     */
    private boolean resumed = true;

    protected int getLayoutId(){
        return R.layout.q_activity_abstract_webview;
    }

    /**
     * Subclasses may return 0 here to skip inflating anything into the toolbar container.
     */
    protected int getToolbarLayoutId(){
        return R.layout.q_toolbar_layout;
    }

    protected RelativeLayout getToolbarLayout() {
        return this.toolbarLayout;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Registers the ad broadcast against content_view with this fragment as the listener.
            // onDestroy unregisters it.
            CpcAdManager.registerBroadcast(activity, (ViewGroup) view.findViewById(R.id.content_view), this);
        }
        this.webView = (QWebView) view.findViewById(R.id.q_web_view);
        this.progressBar = (ProgressBar) view.findViewById(R.id.pb_web_progress);
        // Must run after webView is found, because bindWebViewListeners skips binding when webView
        // is null.
        bindWebViewListeners();
        this.toolbarLayout = (RelativeLayout) view.findViewById(R.id.q_toolbar_layout);
        int layoutId = getToolbarLayoutId();
        if (layoutId != 0){
            LayoutInflater.from(view.getContext()).inflate(layoutId, toolbarLayout);
        }
        // The handler is built only after the toolbar is inflated. sendShowMessage uses it, so a
        // standalone-mode loadWebPage must run after onViewCreated.
        this.handler = new AbstractWebViewActivity.MyHandler(toolbarLayout);
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Final, so subclasses change the layout through getLayoutId rather than by overriding
        // this method.
        return inflater.inflate(getLayoutId(), container, false);
    }

    /**
     * 视频播放完成回调
     */
    @Override
    public void onVideoComplete() {
        if (this.webView != null) {
            this.webView.callHandler("onCompleteShowCPCVideoAD", (OnReturnValue) null);
        }
    }

    /**
     * 视频未播放完关闭回调
     */
    @Override
    public void onExitWhenVideoNotComplete() {
        if (this.webView != null) {
            this.webView.callHandler("onExitWhenVideoNotComplete", (OnReturnValue) null);
        }
    }

    /**
     * 广告拉取结果回调
     */
    @Override
    public void onAdLoadResult(int interstitialType, int result) {
        if (this.webView != null) {
            // Serialises the interstitial type and result to a JSON string, which is passed to the
            // page as the single handler argument.
            String json = JSONUtils.toJson(new ReportEntity.AdShowResult(interstitialType, result));
            this.webView.callHandler("onAdLoadResult", new String[]{json});
        }
    }

    /**
     * 其子类可重载该方法，实现自己的逻辑
     */
    protected String getWebUrl() {
        // Caches the argument in currentUrl so that onDestroy can remove the same URL later.
        currentUrl = getStringArg(Const.WEBVIEW_URL);
        return currentUrl;
    }

    protected void loadWebPage(){
        String url = getWebUrl();
        // 全屏设置
        int webViewMode = getIntArg(Const.WEBVIEW_MODE, ApiRequest.WebViewOptions.MODE_NORMAL);
        // Standalone mode shows the toolbar by posting a handler message and also makes the
        // activity window fullscreen.
        if (webViewMode == ApiRequest.WebViewOptions.MODE_STANDALONE) {
            sendShowMessage();
            setFullscreen(true);
        }
        // 是否支持自定义状态栏
        boolean supportCustomStatusBar = getBooleanArg(Const.WEBVIEW_SUPPORT_CUSTOM_STATUS_BAR, false);
        // Defaults are custom off and translucent on. getBooleanArg also accepts the string values
        // "1" and "true".
        boolean supportTranslucentStatusBar = getBooleanArg(Const.WEBVIEW_SUPPORT_TRANSLUCENT_STATUS_BAR, true);
        if (supportCustomStatusBar) {
            int tintResource = getIntArg(Const.WEBVIEW_CUSTOM_STATUS_BAR_TINT_RESOURCE, R.color.q_bg_system_bar);
            int tintResourceM = getIntArg(Const.WEBVIEW_CUSTOM_STATUS_BAR_TINT_RESOURCE_M, R.color.q_white_ff);
            setupStatusBar(getActivity(), tintResource, tintResourceM, false, supportTranslucentStatusBar);
        }

        // An empty URL or a missing web view goes to the onEmptyUrl hook, which does nothing here.
        if (TextUtils.isEmpty(url) || webView == null) {
            onEmptyUrl();
        } else {
            // If the web view already shows this URL it reloads instead, so a repeat call with the
            // same URL refreshes the page rather than pushing another history entry.
            if (url.equals(webView.getUrl())){
                webView.reload();
            }else {
                webView.loadUrl(url);
            }
            // The interface is attached again after every load or reload call.
            injectAdJavascriptInterface();
        }
    }
    protected void onEmptyUrl() {
    }

    /**
     * 此处反射的方法，主要用来设置，webview的javascriptInterface
     * 通过调用getADJavaScriptInterface方法去处理
     */
    @SuppressLint("JavascriptInterface")
    private void injectAdJavascriptInterface() {
        // Looks up the ad browser's static getADJavaScriptInterface(Context, chrome-like) method
        // and invokes it with a null receiver and a null second argument. The returned object is
        // exposed to page scripts as "cpcAndroid". If a class or method is missing, or the call
        // throws, the stack trace is printed and no interface is added.
        try {
            Class<?> chromeLikeClass = Class.forName("com.iclicash.advlib.__remote__.framework.Ch4omeFw.ICh4omeLike");
            Class<?> browserClass = Class.forName("com.iclicash.advlib.ui.front.ADBrowser");
            Object jsInterface = browserClass.getDeclaredMethod("getADJavaScriptInterface", Context.class, chromeLikeClass)
                    .invoke(null, QApp.get().getContext(), null);
            webView.addJavascriptInterface(jsInterface, "cpcAndroid");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Translucency applies only on KitKat and later and only when requested. Marshmallow and later
     * use tintResourceM and set system UI flags; when userDarkColor is false the light status bar
     * flag is included. Any exception is swallowed, leaving the window as it was. loadWebPage
     * always passes false for userDarkColor.
     */
    public void setupStatusBar(Activity activity, int tintResource, int tintResourceM, boolean userDarkColor, boolean supportTranslucentStatusBar) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && supportTranslucentStatusBar) {
                setTranslucentStatusBar(activity, true);
            }
            statusBarTintManager = new SystemBarTintManager(activity);
            statusBarTintManager.setStatusBarTintEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                statusBarTintManager.setStatusBarTintResource(tintResourceM);
                if (userDarkColor) {
                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                } else {
                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
            } else {
                statusBarTintManager.setStatusBarTintResource(tintResource);
            }
        } catch (Exception e) {
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setTranslucentStatusBar(Activity activity, boolean on) {
        try {
            Window win = activity.getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            // Turning on ORs the translucent bit into the window flags and turning off masks it
            // out. setAttributes writes the changed copy back to the window.
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if (on) {
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
            }
            win.setAttributes(winParams);
        } catch (Exception e) {
        }
    }

    public QWebView getWebView(){
        return this.webView;
    }

    @Override
    protected String getPageTitle() {
        String title = null;
        if (webView != null){
            title = webView.getTitle();
        }
        return title;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            // Resumes this view and the web view's JavaScript timers, which onPause may have
            // paused.
            webView.onResume();
            webView.resumeTimers();
        }
        // Each resume after the first tells the page to unlock with "0". The first resume only
        // clears the flag.
        if (!resumed) {
            setScreenLocked(0);
        }
        if (resumed) {
            resumed = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // resumeTime is set by QBaseFragment.onResume. Timers are paused only after more than 600
        // ms on screen. For example, a pause 400 ms after a resume pauses the view but keeps the
        // timers running.
        long duration = SystemClock.elapsedRealtime() - resumeTime;
        if (webView != null) {
            webView.onPause();
        }
        if (webView != null && duration > 600) {
            webView.pauseTimers();
        }
        // Each pause after the first resume tells the page to lock with "1".
        if (!resumed) {
            setScreenLocked(1);
        }
    }

    protected void setFullscreen(boolean fullscreen) {
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            // The window flags change only when the activity has an intent. Each branch clears the
            // opposite flag before setting its own, so the two flags are never set together.
            Intent intent = activity.getIntent();
            if (intent != null) {
                if (fullscreen) {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                }
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {

    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        // Only the back key is handled. A false result lets the host deal with the key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return goBackInHistory();
        }
        return false;
    }

    /**
     * Walks back from the current history index, counting consecutive entries whose URL equals the
     * current URL, then jumps back past the whole run. For history [A, B, B] at index 2 with
     * current B, the count is 2, so goBackOrForward(-2) lands on A. For [B, B, B] the count is 3,
     * which equals index + 1, so it returns false and the caller leaves the page. A count of 0 can
     * happen when the current URL differs from the current history entry; in that case it does a
     * plain goBack.
     */
    protected boolean goBackInHistory() {
        boolean canGoBack = false;
        if (webView != null && webView.canGoBack()) {
            String currentUrl = webView.getUrl();
            WebBackForwardList webBackForwardList = webView.copyBackForwardList();
            if (webBackForwardList != null && webBackForwardList.getCurrentIndex() > 0) {
                int urlCount = 0;
                int j = webBackForwardList.getCurrentIndex();
                while (j >= 0) {
                    WebHistoryItem webHistoryItem = webBackForwardList.getItemAtIndex(j);
                    String itemUrl = webHistoryItem == null ? null : webHistoryItem.getUrl();
                    if (TextUtils.equals(itemUrl, currentUrl)) {
                        urlCount++;
                    } else {
                        break;
                    }
                    j --;
                }

                if (urlCount > 0) {
                    if (urlCount == webBackForwardList.getCurrentIndex() + 1) {
                        // all history urls are same, finish current activity
                        return canGoBack;
                    } else {
                        webView.goBackOrForward(-urlCount);
                        return true;
                    }
                } else {
                    webView.goBack();
                    return true;
                }
            }
        }
        return canGoBack;
    }

    private void bindWebViewListeners() {
        if (webView != null) {
            webView.setPageLifeCycleListener(this);
            webView.setWebChromeClientListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            // Back navigation in the page comes first. Only when it reports false does the
            // activity get its own back press.
            if (goBackInHistory()) {
                return;
            }
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        }
    }

    public void sendShowMessage() {
        Message message = new Message();
        message.what = AbstractWebViewActivity.MyHandler.MSG_SHOW_TOOLBAR;
        // The message goes to MyHandler, built in onViewCreated around the toolbar layout, and
        // asks it to show the toolbar.
        handler.sendMessage(message);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the URL that getWebUrl registered, if UrlUtils still holds it.
        if (UrlUtils.isUrlExists(currentUrl)) {
            UrlUtils.removeUrl(currentUrl);
        }
        if (webView != null) {
            // Stops loading and detaches the view from its parent before destroy, so no parent
            // keeps a reference to a destroyed view.
            webView.stopLoading();
            ViewGroup webParent = (ViewGroup) webView.getParent();
            if(webParent != null){
                webParent.removeView(webView);
                webView.removeAllViews();
            }
            webView.destroy();
            clearBrowserFrameCallback();
        }
        // Drops any pending toolbar messages so the handler does not act on views after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            CpcAdManager.unregisterBroadcast(activity);
        }
    }

    /**
     * Clears a static sConfigCallback field in the platform browser frame by reflection. Before
     * Jelly Bean the field is reached through the types of mWebViewCore and mBrowserFrame; later
     * versions look the class up by name. A missing field or class is ignored silently.
     */
    private static void clearBrowserFrameCallback() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            try {
                Field field = WebView.class.getDeclaredField("mWebViewCore").getType()
                        .getDeclaredField("mBrowserFrame").getType()
                        .getDeclaredField("sConfigCallback");
                field.setAccessible(true);
                field.set(null, null);
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
            }
        } else {
            try {
                Class<?> type = Class.forName("android.webkit.BrowserFrame");
                Field configCallback = type.getDeclaredField("sConfigCallback");
                if (configCallback != null) {
                    configCallback.setAccessible(true);
                    configCallback.set(null, null);
                }
            } catch (NoSuchFieldException e) {
            } catch (ClassNotFoundException e) {
            } catch (IllegalAccessException e) {
            }
        }
    }

    @Override
    public void onTitleChanged(String title) {
    }

    @Override
    public void onProgressChanged(int progress) {
        progressBar.setProgress(progress);
    }

    @Override
    public void pageError(View webView, String url) {

    }

    @Override
    public void pageStart(View webView, String url, Bitmap icon) {
    }

    @Override
    public void pageFinish(View webView, String url) {
        // The progress bar is hidden for good once a page finishes; nothing here shows it again.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public boolean shouldOverrideUrlLoading(View webView, String url) {
        if (isExternalScheme(url)) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                Logger.debug("ActivityNotFoundException: "
                        + e.getLocalizedMessage());
                if (url.startsWith("alipay")) {
                    Toast.makeText(App.get(), "未检测到支付宝", Toast.LENGTH_SHORT)
                            .show();
                    finishActivityIfAttached();
                } else if (url.startsWith("weixin")) {
                    Toast.makeText(App.get(), "未检测到微信", Toast.LENGTH_SHORT)
                            .show();
                    finishActivityIfAttached();
                }
            }
            return true;
        } else {
            return false;
        }
    }

    protected void finishActivityIfAttached() {
        FragmentActivity activity = getActivity();
        if (ActivityUtils.isActivityAlive(activity)) {
            activity.finish();
        }
    }

    private boolean isExternalScheme(String url) {
        boolean result = false;
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("alipay") || url.startsWith("weixin") || url.startsWith("qruntime") ) {
                result = true;
            } else if (!url.startsWith("http://")
                    && !url.startsWith("https://")) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FragmentActivity activity = getActivity();
        if(activity != null) {
            // Location permissions are forwarded first, then the callbacks registered under this
            // request code run.
            LocationUtils.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
        List<AbstractWebViewActivity.PermissionCallback> callbackList = permissionCallbacks.get(requestCode);
        if (callbackList != null) {
            // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when every
            // result is granted. For example, [0, -1] sums to -1 and calls onFailed. An empty
            // result array is set to -1 and also counts as failure.
            int flag = 0;
            if (grantResults.length > 0) {
                for (int result : grantResults) {
                    flag += result;
                }
            } else {
                flag = -1;
            }
            if (flag == PackageManager.PERMISSION_GRANTED) {
                for (AbstractWebViewActivity.PermissionCallback callback : callbackList) {
                    callback.onSuccess();
                }
            } else {
                for (AbstractWebViewActivity.PermissionCallback callback : callbackList) {
                    callback.onFailed();
                }
            }
        }
    }

    /**
     * Sends the flag to the page's "switchScreenLocked" handler as a string: "1" on pause and "0"
     * on resume.
     */
    private void setScreenLocked(int flag) {
        if (webView != null) {
            String[] parameters = new String[]{String.valueOf(flag)};
            webView.callHandler("switchScreenLocked", parameters);
        }
    }
}
