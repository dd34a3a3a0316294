/*
 * Builds a toolbar, progress bar and QWebView from one layout, applies fullscreen and status-bar
 * options from the intent extras, and loads the given URL. The web view reports its title,
 * progress and page start, finish and error through the listener interfaces. These drive the
 * toolbar title and the progress bar. An image upload handed over through action() is held in one
 * field until an album result or a permission result completes it. The back key walks the web
 * history before the activity closes.
 */
package com.norvarel.qu.open;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvarel.framework.core.callback.Callback;
import com.norvarel.qu.open.api.MultimediaApi;
import com.norvarel.qu.open.api.model.ApiRequest;
import com.norvarel.qu.open.basic.interfaces.IPageLifeCycleListener;
import com.norvarel.qu.open.basic.interfaces.IWebChromeClientListener;
import com.norvarel.qu.open.utlis.LocationUtils;
import com.norvarel.qu.open.utlis.SystemBarTintManager;
import com.norvarel.qu.open.utlis.UrlUtils;
import com.norvarel.qu.open.web.bridge.model.ResponseItem;

import java.lang.ref.WeakReference;

/**
 * A web page in a QWebView under a toolbar, opened with the Const extras (AppUtils.openActivity).
 * It keeps the page's pending image upload and hands it the album and permission results.
 */
public abstract class AbstractWebViewActivity extends AppCompatActivity implements IPageLifeCycleListener, IWebChromeClientListener,
        Callback<MultimediaApi.UploadImageInfo> {

    /** The request code MultimediaApi opens the album with. */
    private static final int REQUEST_ALBUM = 1000;

    public interface PermissionCallback {
        void onSuccess();

        void onFailed();
    }

    /**
     * Shows (what 1) or hides (what 2) the toolbar.
     */
    public static class MyHandler extends Handler {
        public static final int MSG_SHOW_TOOLBAR = 1;
        public static final int MSG_HIDE_TOOLBAR = 2;

        /**
         * Held weakly so that a queued message cannot keep the toolbar, and with it the activity,
         * alive.
         */
        private final WeakReference<RelativeLayout> toolbarLayout;

        public MyHandler(RelativeLayout toolbarLayout) {
            // Bound to the main looper, so visibility changes run on the UI thread whichever
            // thread sends the message.
            super(Looper.getMainLooper());
            this.toolbarLayout = new WeakReference<>(toolbarLayout);
        }

        @Override
        public void handleMessage(Message msg) {
            RelativeLayout layout = toolbarLayout.get();
            // The toolbar has already been collected, so the message is dropped.
            if (layout == null) {
                return;
            }
            if (msg.what == MSG_SHOW_TOOLBAR) {
                layout.setVisibility(View.VISIBLE);
            } else if (msg.what == MSG_HIDE_TOOLBAR) {
                layout.setVisibility(View.GONE);
            }
        }
    }

    protected QWebView webView;
    private RelativeLayout toolbarLayout;
    private TextView titleView;
    private ProgressBar progressBar;
    private MyHandler handler;
    private String url;
    private MultimediaApi.UploadImageInfo uploadImageInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.q_activity_webview);
        toolbarLayout = findViewById(R.id.q_toolbar_layout);
        titleView = findViewById(R.id.q_toolbar_title);
        progressBar = findViewById(R.id.pb_web_progress);
        webView = findViewById(R.id.q_web_view);
        findViewById(R.id.btn_back).setOnClickListener(v -> onBackPressed());
        webView.setPageLifeCycleListener(this);
        webView.setWebChromeClientListener(this);
        handler = new MyHandler(toolbarLayout);

        Intent intent = getIntent();
        url = intent.getStringExtra(Const.WEBVIEW_URL);
        // Only standalone mode changes the window: it goes fullscreen and the toolbar is shown.
        // Any other mode, or no extra, keeps the default window.
        if (intent.getIntExtra(Const.WEBVIEW_MODE, ApiRequest.WebViewOptions.MODE_NORMAL) == ApiRequest.WebViewOptions.MODE_STANDALONE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            handler.sendEmptyMessage(MyHandler.MSG_SHOW_TOOLBAR);
        }
        if (intent.getBooleanExtra(Const.WEBVIEW_SUPPORT_CUSTOM_STATUS_BAR, false)) {
            // Translucency defaults to on once a custom status bar is asked for; the tint is
            // applied either way.
            if (intent.getBooleanExtra(Const.WEBVIEW_SUPPORT_TRANSLUCENT_STATUS_BAR, true)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            // From Android M a light status bar is set, so the status icons are drawn dark on the
            // tint; older versions use a separate tint resource.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tintManager.setStatusBarTintResource(intent.getIntExtra(Const.WEBVIEW_CUSTOM_STATUS_BAR_TINT_RESOURCE_M, R.color.q_white_ff));
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                tintManager.setStatusBarTintResource(intent.getIntExtra(Const.WEBVIEW_CUSTOM_STATUS_BAR_TINT_RESOURCE, R.color.q_bg_system_bar));
            }
        }
        // With no URL extra, the page stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    public void showNavigationBar(boolean show) {
        // Goes through the handler, so any thread may call it; the change takes effect when the
        // main looper reaches the message.
        handler.sendEmptyMessage(show ? MyHandler.MSG_SHOW_TOOLBAR : MyHandler.MSG_HIDE_TOOLBAR);
    }

    public void setNavigationBarColor(int foreColor, int backgroundColor) {
        toolbarLayout.setBackgroundColor(backgroundColor);
        titleView.setTextColor(foreColor);
    }

    @Override
    public void onBackPressed() {
        // Back stays inside the page history until it is empty; only then does the activity close.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UrlUtils.removeUrl(url);
        // Drops any queued toolbar message so none arrives after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        ((ViewGroup) webView.getParent()).removeView(webView);
        // Destroyed only after being detached from its parent view.
        webView.destroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both helpers see every permission result. Only an answer from MultimediaApi completes
        // the pending upload, and the upload is then cleared so it completes once.
        LocationUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        ResponseItem resp = MultimediaApi.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        if (resp != null && uploadImageInfo != null) {
            uploadImageInfo.handler.complete(resp);
            uploadImageInfo = null;
        }
    }

    @Override
    public void action(MultimediaApi.UploadImageInfo info) {
        // Replaces any upload still pending, so only the latest one is answered.
        uploadImageInfo = info;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ALBUM) {
            // The album result is passed on with null data unless the user confirmed (RESULT_OK).
            // The pending upload is cleared whatever the outcome.
            MultimediaApi.parseActivityAlbumResult(this, resultCode == RESULT_OK ? data : null, requestCode, uploadImageInfo);
            uploadImageInfo = null;
        }
    }

    @Override
    public void onTitleChanged(String title) {
        titleView.setText(title);
    }

    @Override
    public void onProgressChanged(int progress) {
        progressBar.setProgress(progress);
    }

    @Override
    public void pageStart(View webView, String url, Bitmap favicon) {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void pageFinish(View webView, String url) {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void pageError(View webView, String url) {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Links other than http(s) go to the app that handles them.
     */
    @Override
    public boolean shouldOverrideUrlLoading(View webView, String url) {
        // A null URL and http(s) links stay in the web view (false). Any other scheme, such as
        // tel:, becomes an ACTION_VIEW intent and is not loaded by the web view (true). This holds
        // even when no app takes the intent and startActivity throws.
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception ignore) {
        }
        return true;
    }
}
