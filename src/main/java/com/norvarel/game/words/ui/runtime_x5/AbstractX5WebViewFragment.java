/*
 * Hosts a web page in an X5 web view inside a fragment and connects it to native features.
 * onViewCreated finds the views, registers ad broadcasts and the page listeners, and builds the
 * toolbar handler. loadPage reads the URL, the page mode and the status-bar options from the
 * fragment arguments, loads the page and then injects a script interface. Lifecycle callbacks
 * pause and resume the view and tell the page about screen locking through callHandler. Ad and
 * page callbacks relay their events in both directions, and URLs that are not http or https are
 * handed to the system. onDestroy tears down the view, the handler and the broadcasts that set-up
 * created.
 */
package com.norvarel.game.words.ui.runtime_x5;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.norvarel.qu.open.QX5WebView;
import com.norvarel.qu.open.ad.CpcAdManager;
import com.norvarel.qu.open.ad.IAdInteractionInterface;
import com.norvarel.qu.open.ad.ReportEntity;
import com.norvarel.qu.open.api.model.ApiRequest;
import com.norvarel.qu.open.basic.interfaces.IPageLifeCycleListener;
import com.norvarel.qu.open.basic.interfaces.IWebChromeClientListener;
import com.norvarel.qu.open.basic.wrapper.X5WebChromeClientWrapper;
import com.norvarel.qu.open.basic.wrapper.X5WebClientWrapper;
import com.norvarel.qu.open.utlis.LocationUtils;
import com.norvarel.qu.open.utlis.SystemBarTintManager;
import com.norvarel.qu.open.utlis.UrlUtils;
import com.norvarel.qu.open.web.bridge.basic.OnReturnValue;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebHistoryItem;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AbstractX5WebViewFragment extends QBaseFragment implements View.OnClickListener,
        PageEventListener, IAdInteractionInterface, IPageLifeCycleListener, IWebChromeClientListener {
    /**
     * Callbacks grouped by permission request code; onRequestPermissionsResult looks up the list
     * for the returned code and notifies every entry in it once.
     */
    private Map<Integer, List<AbstractWebViewActivity.PermissionCallback>> permissionCallbacks = new HashMap<>();
    private RelativeLayout toolbarLayout;
    private QX5WebView webView;
    protected String currentUrl;
    private SystemBarTintManager tintManager;
    private ProgressBar progressBar;
    /**
     * Stays true until the first onResume ends, so the first resume sends no screen-lock message;
     * each later resume sends 0, and each pause after the first resume sends 1.
     */
    private boolean isFirstResume = true;

    /**
     * Created in onViewCreated around the toolbar layout; sendHandlerMessage and onDestroy both
     * use it, so both expect the view to have been created.
     */
    private Handler handler;


    /**
     * Inflated by the final onCreateView; after toolbar inflation the tree must hold the ids
     * looked up in onViewCreated.
     */
    protected int getLayoutId() {
        return R.layout.q_activity_x5_webview;
    }

    /**
     * Returning 0 skips toolbar inflation in onViewCreated.
     */
    protected int getToolbarLayoutId() {
        return R.layout.q_toolbar_layout;
    }

    protected RelativeLayout getToolbarLayout() {
        return toolbarLayout;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Ad broadcasts are tied to the content view with this fragment as the interaction
            // listener; onDestroy unregisters them from the same activity.
            CpcAdManager.registerBroadcast(activity, (ViewGroup) view.findViewById(R.id.content_view), this);
        }
        webView = view.findViewById(R.id.q_web_view);
        progressBar = view.findViewById(R.id.pb_web_progress);
        // Registers this fragment through static setters on the wrapper classes, so progress,
        // page-finish and URL-override events reach the methods below.
        registerListeners();

        toolbarLayout = view.findViewById(R.id.q_toolbar_layout);

        int toolbarLayoutId = getToolbarLayoutId();
        if (toolbarLayoutId != 0) {
            LayoutInflater.from(view.getContext()).inflate(toolbarLayoutId, toolbarLayout);
        }
        View toolbar = view.findViewById(R.id.q_toolbar);
        // The toolbar starts hidden; in standalone mode loadPage posts MSG_SHOW_TOOLBAR through
        // the handler built next.
        toolbar.setVisibility(View.GONE);

        handler = new AbstractWebViewActivity.MyHandler(toolbarLayout);
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Final, so subclasses change the layout only through getLayoutId; attachToRoot is false
        // because the fragment manager adds the view itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onVideoComplete() {
        if (webView != null) {
            // Relays native ad video completion to the page's script handler, with no return
            // callback.
            webView.callHandler("onCompleteShowCPCVideoAD", (OnReturnValue) null);
        }
    }

    @Override
    public void onExitWhenVideoNotComplete() {
        if (webView != null) {
            webView.callHandler("onExitWhenVideoNotComplete", (OnReturnValue) null);
        }
    }

    @Override
    public void onAdLoadResult(int adType, int adState) {
        if (webView != null) {
            ReportEntity.AdShowResult adShowResult = new ReportEntity.AdShowResult(adType, adState);
            // The load result is serialized to JSON and passed as the single string argument to
            // the page's onAdLoadResult handler.
            String json = JSONUtils.toJson(adShowResult);
            webView.callHandler("onAdLoadResult", new String[]{json});
        }
    }

    protected String resolveUrl() {
        // Also stores the URL in currentUrl, which onDestroy removes from UrlUtils; an override
        // that does not set currentUrl skips that removal.
        currentUrl = getStringArgument(Const.WEBVIEW_URL);
        return currentUrl;
    }

    protected void loadPage() {
        String url = resolveUrl();
        // The mode defaults to MODE_NORMAL when the argument is absent; only MODE_STANDALONE shows
        // the toolbar and switches the window to full screen.
        int pageMode = getIntArgument(Const.WEBVIEW_MODE, ApiRequest.WebViewOptions.MODE_NORMAL);

        if (pageMode == ApiRequest.WebViewOptions.MODE_STANDALONE) {
            sendHandlerMessage();
            setFullScreen(true);
        }

        // Both flags go through getBooleanArgument, so the strings "1" and "true" also count; the
        // translucent flag defaults to true but only takes effect when custom status-bar support
        // is on.
        boolean supportCustomStatusBar = getBooleanArgument(Const.WEBVIEW_SUPPORT_CUSTOM_STATUS_BAR, false);
        boolean supportTranslucentStatusBar = getBooleanArgument(Const.WEBVIEW_SUPPORT_TRANSLUCENT_STATUS_BAR, true);
        if (supportCustomStatusBar) {
            int customStatusBarTintResource = getIntArgument(Const.WEBVIEW_CUSTOM_STATUS_BAR_TINT_RESOURCE, R.color.q_bg_system_bar);
            int customStatusBarTintResourceM = getIntArgument(Const.WEBVIEW_CUSTOM_STATUS_BAR_TINT_RESOURCE_M, R.color.q_white_ff);
            setStatusBarTint(getActivity(), customStatusBarTintResource, customStatusBarTintResourceM, false, supportTranslucentStatusBar);
        }

        // The mode and status-bar set-up above still runs when the URL is empty or the view is
        // missing; only loading is skipped, and onUrlEmpty is called instead.
        if (TextUtils.isEmpty(url) || webView == null) {
            onUrlEmpty();
            return;
        }

        // Asking for the URL already shown reloads it instead of pushing another history entry.
        if (url.equals(webView.getUrl())) {
            webView.reload();
        } else {
            webView.loadUrl(url);
        }
        // The script interface is added after the load call is issued.
        addAdJavascriptInterface();
    }

    protected void onUrlEmpty() {

    }

    @SuppressLint("JavascriptInterface")
    private void addAdJavascriptInterface() {
        // 尝试注入广告对象
        Object adJavascriptInterface = null;
        // If either class or the factory method cannot be found or invoked, the matching exception
        // is printed and no interface is added, so the page runs without the cpcAndroid object.
        try {
            Class chromeLikeClass = Class.forName("com.iclicash.advlib.__remote__.framework.Ch4omeFw.ICh4omeLike");
            Class browserClass = Class.forName("com.iclicash.advlib.ui.front.ADBrowser");
            Method methodInterface = browserClass.getDeclaredMethod("getADJavaScriptInterface", Context.class, chromeLikeClass);
            // The static factory is invoked with the application context and a null second
            // argument; the returned object is exposed to page script under the name cpcAndroid.
            adJavascriptInterface = methodInterface.invoke(null, QApp.get().getContext(), null);
            webView.addJavascriptInterface(adJavascriptInterface, "cpcAndroid");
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
     * Builds a new SystemBarTintManager on each call and keeps it in tintManager; any exception,
     * for example from a null activity, is swallowed, so status-bar set-up never stops the caller.
     */
    public void setStatusBarTint(Activity activity, int tintResource, int tintResourceM, boolean isFullScreen, boolean supportTranslucentStatusBar) {
        try {
            // 4.4以上的才会设置沉浸式状态栏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && supportTranslucentStatusBar) {
                setTranslucentFlag(activity, true);
            }
            tintManager = new SystemBarTintManager(activity);
            tintManager.setStatusBarTintEnabled(true);
            // On M and later the M resource is used and the decor flags are replaced outright,
            // because setSystemUiVisibility does not merge them; below M only tintResource applies
            // and the flags are left alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tintManager.setStatusBarTintResource(tintResourceM);
                //非全屏时设置状态栏字体为黑色
                if (isFullScreen) {
                    activity.getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                } else {
                    // LIGHT_STATUS_BAR makes the status-bar icons dark; the full-screen branch
                    // leaves it out and adds LAYOUT_STABLE instead.
                    activity.getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }

            } else {
                tintManager.setStatusBarTintResource(tintResource);
            }

        } catch (Exception e) {
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setTranslucentFlag(Activity activity, boolean on) {
        try {
            Window win = activity.getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            // Changing winParams.flags has no effect on screen until setAttributes hands the
            // parameters back to the window.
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


    public QX5WebView getWebView() {
        return webView;
    }

    @Override
    protected String getPageTitle() {
        // Read by QBaseFragment when it reports page time; null when the web view was never found.
        return webView != null ? webView.getTitle() : null;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }


        if (!isFirstResume) {
            setScreenLocked(0);
        }

        if (isFirstResume) {
            isFirstResume = false;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // resumeTime is set by QBaseFragment.onResume, so this is the time since the last resume.
        long stayTime = SystemClock.elapsedRealtime() - resumeTime;

        if (webView != null) {
            webView.onPause();
        }
        //停留超过600ms才暂停定时器
        if (webView != null && stayTime > 600) {
            webView.pauseTimers();
        }

        if (!isFirstResume) {
            setScreenLocked(1);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        ;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        ;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled; false for every other key leaves it to the caller.
        boolean isProcessed = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            isProcessed = goBackInWebView();
        }
        return isProcessed;
    }

    /**
     * Returns true only when it navigated inside the web history; false tells onKeyDown and
     * onClick to fall back to the activity's own back handling.
     */
    protected boolean goBackInWebView() {
        boolean isBackInWebView = false;
        if (webView != null && webView.canGoBack()) {
            String currUrl = webView.getUrl(); // 当前页url
            WebBackForwardList backForwardList = webView.copyBackForwardList();
            if (backForwardList != null && backForwardList.getCurrentIndex() > 0) {
                // Counts consecutive history entries, from the current one backwards, whose URL
                // equals the current URL, so repeated loads of the same page are skipped in one
                // step.
                int urlCounted = 0;
                for (int i = backForwardList.getCurrentIndex(); i >= 0; i--) {
                    String backUrl = null;
                    WebHistoryItem item = backForwardList.getItemAtIndex(i);
                    if (item != null) {
                        backUrl = item.getUrl();
                    }
                    if (TextUtils.equals(backUrl, currUrl)) {
                        urlCounted++;
                        continue;
                    } else {
                        break;
                    }
                }
                if (urlCounted > 0) {
                    // Example: history [A, B, B] at index 2 with current URL B counts 2, not 3, so
                    // goBackOrForward(-2) lands on A; history [B, B] at index 1 counts 2 = 1 + 1,
                    // so every entry is the same page and false is returned without navigating.
                    if (urlCounted == backForwardList.getCurrentIndex() + 1) {
                        return isBackInWebView;
                    }
                    webView.goBackOrForward(-urlCounted);
                } else {
                    // A count of 0 means the current entry's URL differs from getUrl, so a plain
                    // one-step goBack is used.
                    webView.goBack();
                }
                isBackInWebView = true;
            }

        }
        return isBackInWebView;
    }

    private void registerListeners() {
        X5WebClientWrapper.setPageLifeCycleListener(this);
        X5WebChromeClientWrapper.setWebChromeClientListener(this);
    }
    @Override
    public void onClick(View v) {
        // Only btn_back is handled: web history is tried first, then the activity's back press.
        int viewId = v.getId();
        if (viewId == R.id.btn_back) {
            if (goBackInWebView()) {
                return;
            }
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        }
    }

    /**
     * 根据mode显示全屏/非全屏
     */
    protected void setFullScreen(boolean fullScreen) {
        // Each branch clears the opposite flag before setting its own, so this method never leaves
        // both flags set; without a host activity or launch intent nothing changes.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = activity.getIntent();
        if (intent == null) {
            return;
        }
        if (fullScreen) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }

    }

    /**
     * 向toolbar的handler发送消息
     */
    public void sendHandlerMessage() {
        Message message = new Message();
        message.what = AbstractWebViewActivity.MyHandler.MSG_SHOW_TOOLBAR;
        // Relies on the handler from onViewCreated; MyHandler receives MSG_SHOW_TOOLBAR for the
        // toolbar layout it was built with.
        handler.sendMessage(message);
    }

    @Override
    public void onDestroy() {
        // super runs first, so QBaseFragment's destroy report reads the page title before the web
        // view is destroyed.
        super.onDestroy();
        if (UrlUtils.isUrlExists(currentUrl)) {
            UrlUtils.removeUrl(currentUrl);
        }
        if (webView != null) {
            // Loading stops and the view is detached and emptied before destroy, so it is no
            // longer attached when it is released.
            webView.stopLoading();
            ViewGroup parent = ((ViewGroup) webView.getParent());
            if (parent != null) {
                parent.removeView(webView);
                webView.removeAllViews();
            }
            webView.destroy();
            clearWebViewConfigCallback();
        }

        // Drops any pending toolbar message so it cannot run after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            CpcAdManager.unregisterBroadcast(activity);
        }
    }

    /**
     * destroy 回収 configCallback
     */
    private static void clearWebViewConfigCallback() {
        // Below JELLY_BEAN the static field is reached through the types of WebView's mWebViewCore
        // and mBrowserFrame fields; on later versions it is looked up by class name. Either way it
        // is set to null, and missing classes or fields are silently ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            try {
                Field sConfigCallback = WebView.class.getDeclaredField("mWebViewCore").getType().getDeclaredField("mBrowserFrame").getType().getDeclaredField("sConfigCallback");
                sConfigCallback.setAccessible(true);
                sConfigCallback.set(null, null);
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
            }
        } else {
            try {
                Field field = Class.forName("android.webkit.BrowserFrame").getDeclaredField("sConfigCallback");
                if (field != null) {
                    field.setAccessible(true);
                    field.set(null, null);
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
        // Progress from the chrome client goes straight to the bar, which pageFinish then hides.
        progressBar.setProgress(progress);
    }

    @Override
    public void pageError(View view, String url) {

    }

    @Override
    public void pageStart(View view, String url, Bitmap favicon) {

    }

    @Override
    public void pageFinish(View view, String url) {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public boolean shouldOverrideUrlLoading(View view, String url) {
        // Returning true stops the web view from loading the URL; only custom schemes are taken
        // over and sent to the system as ACTION_VIEW intents.
        if (isCustomScheme(url)) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
                // When no app takes the intent, URLs starting with alipay or weixin show a toast
                // and close the host activity; any other scheme is only logged and the page stays.
                Logger.debug("ActivityNotFoundException: " + e.getLocalizedMessage());
                if (url.startsWith("alipay")) {
                    Toast.makeText(App.get(), "未检测到支付宝", Toast.LENGTH_SHORT).show();
                    finishActivity();
                } else if (url.startsWith("weixin")) {
                    Toast.makeText(App.get(), "未检测到微信", Toast.LENGTH_SHORT).show();
                    finishActivity();
                }
            }
            return true;
        }
        return false;
    }

    protected void finishActivity() {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityAlive(activity)) {
            activity.finish();
        }
    }


    private boolean isCustomScheme(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.startsWith("alipay")
                || url.startsWith("weixin")
                || url.startsWith("qruntime")
                || !(url.startsWith("http://") || url.startsWith("https://"));
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // LocationUtils receives every result first; the callbacks registered for the code
            // come after.
            LocationUtils.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
        List<AbstractWebViewActivity.PermissionCallback> callbacks = permissionCallbacks.get(requestCode);
        if (callbacks == null) {
            return;
        }
        // Each grant result is PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), so the sum is 0
        // only when all are granted: [0, 0] succeeds, while [0, -1] sums to -1 and fails. An empty
        // array, as for a cancelled request, is set to -1, so it fails too.
        int sum = 0;
        if (grantResults.length > 0) {
            for (int grantResult : grantResults) {
                sum += grantResult;
            }
        } else {
            sum = -1;
        }
        if (sum == 0) {
            for (AbstractWebViewActivity.PermissionCallback callback : callbacks) {
                callback.onSuccess();
            }
        } else {
            for (AbstractWebViewActivity.PermissionCallback callback : callbacks) {
                callback.onFailed();
            }
        }
    }

    private void setScreenLocked(int ret) {
        if (webView == null) {
            return;
        }
        // onResume passes 0 and onPause passes 1, sent to the page's switchScreenLocked handler as
        // a one-element string array.
        String[] param = new String[]{String.valueOf(ret)};
        webView.callHandler("switchScreenLocked", param);
    }
}
