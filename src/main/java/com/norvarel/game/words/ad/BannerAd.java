/*
 * Loads an express banner through the ad SDK and places the rendered view into the container that
 * the callback supplies. load checks that the context is an Activity, that the param is present
 * and that the container exists, and reports error code 1 or 2 when one is missing. The SDK then
 * delivers a list, and its first entry goes to showBanner on the UI thread. showBanner attaches
 * listeners and calls render(); onRenderSuccess then swaps the view into the container. destroy
 * only clears that container, and every event reaches the callback tagged "banner".
 */
package com.norvarel.game.words.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.norvarel.qu.open.single.task.Callable;
import com.norvarel.qu.open.single.task.Task;
import com.belratia.sdk.api.TTNativeExpressOb;
import com.belratia.sdk.api.TTObAppDownloadListener;
import com.belratia.sdk.api.TTObDislike;
import com.belratia.sdk.api.TTObNative;
import com.belratia.sdk.api.model.TTObSlot;

import java.util.List;

public class BannerAd implements AdStrategy {
    private static final String TAG = BannerAd.class.getSimpleName();


    @Override
    public void load(final Context context, final PangolinAdParam param, final AdCallback callback) {
        // Without a callback there is nowhere to report, so the request is dropped silently.
        if(callback == null) {
            return;
        }
        if(!(context instanceof Activity)){
            callback.onError("banner", 1, "invalid parameter");
            return;
        }
        final Activity activity = (Activity)context;
        if(param == null){
            callback.onError("banner", 1, "invalid parameter");
            return;
        }
        // The container comes from the callback, so the caller decides where the banner appears;
        // code 2 means it gave none.
        final ViewGroup bannerView = callback.getBannerView();
        if(bannerView == null){
            callback.onError("banner", 2, "invalid banner view");
            return;
        }
        // Asks for up to three ads, with express width 360 and height 0 as passed and an image
        // size of 600×150; only the first returned ad is ever shown.
        TTObSlot slot = new TTObSlot.Builder()
                .setCodeId(param.getCodeId())
                .setObCount(3)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(360, 0)
                .setImageAcceptedSize(600, 150)
                .build();
        // Depends on PangolinAdManager.init having created the manager, since getManager returns
        // the static field as it stands.
        TTObNative adManager = PangolinAdManager.getManager().createObNative(activity);
        adManager.loadBannerExpressOb(slot, new TTObNative.NativeExpressObListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "banner load error : " + code + ", " + message);
                callback.onError("banner", code, message);
            }

            @Override
            public void onNativeExpressObLoad(final List<TTNativeExpressOb> list) {
                // A null or empty list is reported as code 3, unlike SDK errors, which pass the
                // SDK's own code through.
                if(list == null || list.size() == 0) {
                    Log.d(TAG, "banner load fail");
                    callback.onError("banner", 3, "banner load fail");
                    return;
                }
                // onLoaded fires before rendering, so one request can produce onLoaded and later
                // an onError with code 4 if rendering fails.
                callback.onLoaded("banner");
                // showBanner adds and removes views, so it is posted to the UI thread executor
                // instead of running in the listener's thread.
                Task.call(new Callable<Void>(){
                    @Override
                    public Void call() throws Exception {
                        TTNativeExpressOb ad = list.get(0);
                        showBanner(activity, ad, bannerView, callback);
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }
        });
    }

    @Override
    public void destroy(Context context, PangolinAdParam param, AdCallback callback) {
        // Only the container is cleared; the loaded ad object is not stored in any field of this
        // class, so nothing else is released here.
        if(param == null || callback == null){
            return;
        }
        final ViewGroup bannerView = callback.getBannerView();
        if(bannerView != null){
            bannerView.removeAllViews();
        }
    }

    /**
     * Attaches every listener before render(), so render success, render failure and dislike
     * events all reach the caller.
     */
    private void showBanner(final Activity activity, TTNativeExpressOb ad, final ViewGroup bannerView, final AdCallback callback){
        ad.setExpressInteractionListener(new TTNativeExpressOb.ExpressObInteractionListener() {
            @Override
            public void onObClicked(View view, int type) {
                Log.d(TAG, "banner click");
                callback.onClick("banner");
            }

            @Override
            public void onObShow(View view, int type) {
                Log.d(TAG, "banner show");
                callback.onShow("banner");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.d(TAG, "banner render fail");
                callback.onError("banner", 4, "banner render fail");
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.d(TAG, "banner render success");
                // Clearing first leaves exactly one banner in the container when a later render or
                // reload succeeds.
                bannerView.removeAllViews();
                bannerView.addView(view);
            }
        });
        // Download progress events are accepted and ignored.
        ad.setDownloadListener(new TTObAppDownloadListener() {
            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }

            @Override
            public void onInstalled(String fileName, String appName) {
            }
        });
        // Choosing a dislike reason removes the banner and reports a close without reward;
        // cancelling the dialog leaves the banner in place.
        ad.setDislikeCallback(activity, new TTObDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                Log.d(TAG, "dislike click");
                bannerView.removeAllViews();
                callback.onClose("banner", false);
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "dislike close");
            }
        });
        // Slide interval of 30 * 1000 = 30000 ms, set before render().
        ad.setSlideIntervalTime(30 * 1000);
        ad.render();
    }
}
