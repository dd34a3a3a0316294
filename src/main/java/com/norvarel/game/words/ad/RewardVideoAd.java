/*
 * Loads one rewarded video and shows it as soon as the SDK reports it cached, and reports show,
 * click, close and error events tagged "reward". The loading and showing flags form a lock, and
 * load rejects a request with code 2 while either is set. loading is set before the request and
 * cleared on error, after the show starts, or by a 2-second timeout. showing is set in
 * showRewardVideo and cleared on close or on a playback error. The instance is shared through
 * PangolinAdManager, so the lock spans requests.
 */
package com.norvarel.game.words.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.norvarel.qu.open.single.task.Callable;
import com.norvarel.qu.open.single.task.Continuation;
import com.norvarel.qu.open.single.task.Task;
import com.belratia.sdk.api.TTObAppDownloadListener;
import com.belratia.sdk.api.TTObNative;
import com.belratia.sdk.api.TTRewardVideoOb;
import com.belratia.sdk.api.config.TTObConstant;
import com.belratia.sdk.api.model.TTObSlot;

public class RewardVideoAd implements AdStrategy {
    private static final String TAG = RewardVideoAd.class.getSimpleName();
    /**
     * Reset whenever a show starts and set by onRewardVerify, so a close reports only the current
     * playback's verification.
     */
    private boolean rewardVerified = false;

    private boolean loading = false;
    private boolean showing = false;

    /**
     * Set by onRewardVideoObLoad; onRewardVideoCached shows it only if the timeout has not already
     * cleared it.
     */
    private TTRewardVideoOb rewardVideoOb;

    @Override
    public void destroy(Context context, PangolinAdParam param, AdCallback callback) {

    }

    @Override
    public void load(final Context context, final PangolinAdParam param, final AdCallback callback) {
        if(callback == null) {
            return;
        }
        if(!(context instanceof Activity)){
            callback.onError("reward", 1, "invalid parameter");
            return;
        }
        final Activity activity = (Activity)context;
        if(param == null){
            callback.onError("reward", 1, "invalid parameter");
            return;
        }
        // Blocks a second request while one is loading or on screen; the caller gets code 2 and
        // the request is not queued.
        if(loading || showing) {
            callback.onError("reward", 2, "reward video lock");
            return;
        }
        // Requests a single ad with an image size of 1080×1920 and orientation value 1.
        TTObSlot slot = new TTObSlot.Builder()
                .setCodeId(param.getCodeId())
                .setObCount(1)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(1)
                .build();
        // Set before the request goes out, so a load issued while this one is pending is rejected.
        loading = true;
        TTObNative adManager = PangolinAdManager.getManager().createObNative(activity);
        adManager.loadRewardVideoOb(slot, new TTObNative.RewardVideoObListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "reward video error : " + code + " " + message);
                callback.onError("reward", code, message);
                // Clearing loading after the error lets the next load call proceed.
                loading = false;
            }

            @Override
            public void onRewardVideoCached() {
                Log.d(TAG, "reward video cached:" + rewardVideoOb);
                Task.call(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        // Locks on the same monitor as the timeout task, so showing the cached ad
                        // and timing it out cannot both act on rewardVideoOb.
                        synchronized (RewardVideoAd.this) {
                            if(rewardVideoOb != null){
                                showRewardVideo(activity, rewardVideoOb, callback);
                                // Cleared only after showRewardVideo has set showing, so the lock
                                // never opens between loading and showing.
                                loading = false;
                            }
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }

            @Override
            public void onRewardVideoObLoad(TTRewardVideoOb ad) {
                Log.d(TAG, "reward video load");
                callback.onLoaded("reward");
                // Set again so that the timeout below sees a pending load.
                loading = true;
                rewardVideoOb = ad;
                // Gives the cache callback 2000 ms. If loading is still set and nothing is showing
                // by then, the ad is dropped and code 3 is reported on the UI thread. E.g. if the
                // ad is cached at 1.5 s, showing is already true, the task returns false and no
                // error is sent.
                Task.call(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        Thread.sleep(2000);
                        synchronized (RewardVideoAd.this) {
                            if(loading && !showing) {
                                loading = false;
                                rewardVideoOb = null;
                                return true;
                            }
                        }
                        return false;
                    }
                }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Boolean, Void>() {
                    @Override
                    public Void then(Task<Boolean> task) throws Exception {
                        if(task.getResult()) {
                            callback.onError("reward", 3, "reward video timeout");
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }
        });
    }

    private void showRewardVideo(final Activity activity, final TTRewardVideoOb rewardVideoOb, final AdCallback callback) {
        // Marks the lock as showing and resets the reward result before the listeners are
        // attached.
        showing = true;
        rewardVerified = false;
        rewardVideoOb.setRewardObInteractionListener(new TTRewardVideoOb.RewardObInteractionListener() {
            @Override
            public void onObShow() {
                Log.d(TAG, "reward video show");
                callback.onShow("reward");
            }

            @Override
            public void onObVideoBarClick() {
                Log.d(TAG, "reward video click");
                callback.onClick("reward");
            }

            @Override
            public void onObClose() {
                Log.d(TAG, "reward video close");
                // Reports the latest onRewardVerify result, which stays false if the SDK never
                // called it during this show.
                callback.onClose("reward", rewardVerified);
                // Clearing showing after the close callback releases the lock for the next load.
                showing = false;
            }

            @Override
            public void onVideoComplete() {
                Log.d(TAG, "reward video complete");
            }

            @Override
            public void onVideoError() {
                Log.d(TAG, "reward video error");
                callback.onError("reward", 4, "play video fail");
                // A playback error also releases the lock, and no close event is sent from this
                // class.
                showing = false;
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                Log.d(TAG, "reward video verify:" + rewardVerify + " amount:" + rewardAmount + " name:"+ rewardName);
                rewardVerified = rewardVerify;
            }

            @Override
            public void onSkippedVideo() {
                Log.d(TAG, "reward video skipped");
            }
        });
        // Download events are received and ignored.
        rewardVideoOb.setDownloadListener(new TTObAppDownloadListener() {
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
        // Shows the ad with the customised-scene constant and the scene name "scenes_video".
        rewardVideoOb.showRewardVideoOb(activity,
                TTObConstant.RitScenes.CUSTOMIZE_SCENES,
                "scenes_video");
    }
}
