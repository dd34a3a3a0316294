/*
 * Hosts a page fragment in the game container and relays activity events to it through a
 * PageEventListener cast; callPage additionally casts it to AbstractWebViewFragment. The page is
 * created only on a fresh start. Ad events become JSON payloads for handlers in the page's web
 * view. A pending image upload is held until the permission result or the album result completes
 * it, and is cleared afterwards.
 */
package com.norvarel.game.words.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.norvarel.framework.core.callback.Callback;
import com.norvarel.game.words.R;
import com.norvarel.game.words.ad.AdCallback;
import com.norvarel.game.words.ad.AdListenerProvider;
import com.norvarel.game.words.splash.SplashHost;
import com.norvarel.game.words.ui.runtime.AbstractWebViewFragment;
import com.norvarel.game.words.ui.runtime.QRuntimeWebFragment;
import com.norvarel.game.words.view.ADSplashView;
import com.norvarel.qu.open.QWebView;
import com.norvarel.qu.open.api.MultimediaApi;
import com.norvarel.qu.open.web.bridge.model.ResponseItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the game page in the system web view. The intent's extras become the page fragment's
 * arguments; new intents, keys and visibility are handed to it; the splash ad covers it until the
 * page hides it. The page's ads go to its handlers, the banner into the host's container. An image
 * upload the page asks for is answered when the album (and its permission) comes back.
 */
public class WebViewActivity extends BaseActivity implements SplashHost, AdListenerProvider,
        Callback<MultimediaApi.UploadImageInfo> {

    /**
     * Album results are matched against this code; results with other codes leave any pending
     * upload in place.
     */
    private static final int REQUEST_ALBUM = 1000;

    protected Fragment page;
    protected ADSplashView splashView;
    /**
     * The upload waiting for a permission or album result; null when none is pending.
     */
    private MultimediaApi.UploadImageInfo uploadImageInfo;

    protected int getLayoutId() {
        return R.layout.activity_game_host;
    }

    /**
     * A subclass may return another fragment, but it must implement PageEventListener and extend
     * AbstractWebViewFragment to survive the casts below.
     */
    protected Fragment createPage() {
        return new QRuntimeWebFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        splashView = (ADSplashView) findViewById(R.id.game_splash);
        // After recreation the fragment manager already holds the earlier fragment, so finding one
        // here skips creation, fresh arguments and the splash.
        page = getSupportFragmentManager().findFragmentById(R.id.game_container);
        if (page == null) {
            page = createPage();
            Bundle args = getIntent().getExtras();
            // The copy keeps the fragment's arguments apart from the intent's extras, and an
            // intent without extras still yields an empty Bundle rather than null.
            page.setArguments(args != null ? new Bundle(args) : new Bundle());
            // commitNow attaches the fragment synchronously, so it is in place before onCreate
            // returns and before any event is relayed to it.
            getSupportFragmentManager().beginTransaction().add(R.id.game_container, page).commitNow();
            splashView.show();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that started
        // the activity.
        setIntent(intent);
        ((PageEventListener) page).onNewIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The page sees the key first; the default handling, such as back closing the activity,
        // runs only when the page returns false.
        return ((PageEventListener) page).onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Window focus stands in for visibility, so losing focus to a dialog also reports the page
        // as hidden.
        super.onWindowFocusChanged(hasFocus);
        ((PageEventListener) page).onVisibilityChanged(hasFocus);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A null response means MultimediaApi has nothing to report for this request, and the
        // upload stays pending.
        ResponseItem resp = MultimediaApi.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        if (resp != null && uploadImageInfo != null) {
            // The pending handler is answered once and the slot is cleared, so a later result
            // cannot answer it again.
            uploadImageInfo.handler.complete(resp);
            uploadImageInfo = null;
        }
    }

    @Override
    public void action(MultimediaApi.UploadImageInfo info) {
        // Only one upload can be pending; a new request replaces an unanswered one.
        uploadImageInfo = info;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ALBUM) {
            // A cancelled pick passes null data, so the parser gets no image whatever the intent
            // carries. The pending upload is handed over and the slot cleared.
            MultimediaApi.parseActivityAlbumResult(this, resultCode == RESULT_OK ? data : null, requestCode, uploadImageInfo);
            uploadImageInfo = null;
        }
    }

    @Override
    public void hideSplashView() {
        splashView.setVisibility(View.GONE);
    }

    /**
     * Each event goes to a page handler as one JSON string argument, as GameX5Fragment sends them.
     */
    @Override
    public AdCallback getAdListener() {
        // A new listener is built on each call, and it looks up views and the page when each event
        // fires.
        return new AdCallback() {
            @Override
            public ViewGroup getBannerView() {
                return (ViewGroup) findViewById(R.id.game_host_ad_banner);
            }

            @Override
            public void onShow(String adType) {
                callPage("onShowPanolinAd", adType, "show");
            }

            @Override
            public void onError(String adType, int code, String message) {
                // For example, code 3 gives a payload of ad_type, type "error", errcode 3 and
                // errmsg.
                callPage("onErrorPanolinAd", adType, "error", "errcode", code, "errmsg", message);
            }

            @Override
            public void onClose(String adType, boolean rewardVerify) {
                callPage("onClosePanolinAd", adType, "close", "reward", rewardVerify);
            }

            @Override
            public void onClick(String adType) {
                callPage("onClickPanolinAd", adType, "click");
            }

            @Override
            public void onLoaded(String adType) {
                callPage("onGotPanolinAd", adType, "load");
            }
        };
    }

    /**
     * extra holds further name, value pairs of the payload.
     */
    private void callPage(String handler, String adType, String type, Object... extra) {
        QWebView webView = ((AbstractWebViewFragment) page).getWebView();
        // Without a web view the event is dropped, not queued.
        if (webView != null) {
            JSONObject result = new JSONObject();
            try {
                result.put("ad_type", adType);
                result.put("type", type);
                // Extras are read two at a time as key and value; an odd trailing element is
                // ignored, e.g. 4 extras give 2 keys.
                for (int i = 0; i + 1 < extra.length; i += 2) {
                    result.put((String) extra[i], extra[i + 1]);
                }
            } catch (JSONException e) {
            }
            // The whole payload goes as a single string argument, which the page parses as JSON.
            webView.callHandler(handler, new String[]{result.toString()});
        }
    }
}
