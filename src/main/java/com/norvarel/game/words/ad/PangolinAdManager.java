/*
 * Holds the app's single ad SDK manager and routes load and destroy requests to a strategy chosen
 * by ad type. init reads the app id and name through AppConfigUtil and initialises the SDK only
 * when the id is nonzero. A zero id leaves the class uninitialised, so a later init call tries
 * again. loadAd and destroyAd return silently until the initialized flag is set, and strategies
 * fetch the manager through getManager, so init must run first.
 */
package com.norvarel.game.words.ad;

import android.content.Context;
import android.util.Log;

import com.norvarel.game.common.util.AppConfigUtil;
import com.belratia.sdk.api.config.TTObConfig;
import com.belratia.sdk.api.config.TTObManager;
import com.belratia.sdk.api.config.TTObSdk;

public class PangolinAdManager {
    private static final String TAG = PangolinAdManager.class.getSimpleName();
    /**
     * Null until createManager runs; BannerAd and RewardVideoAd dereference it through getManager.
     */
    private static TTObManager manager;
    private static boolean initialized = false;
    // Shared by every reward request, so its loading/showing lock holds across calls.
    private static final RewardVideoAd rewardVideoAd = new RewardVideoAd();

    public static boolean isInitialized() {
        return initialized;
    }

    public static TTObManager getManager() {
        return manager;
    }

    public static void init(Context context) {
        // Once the SDK manager exists, repeated calls do nothing.
        if(initialized) {
            return;
        }
        int id = AppConfigUtil.getInt(context, "openadsdk_app_id");
        String name = AppConfigUtil.getString(context, "openadsdk_app_name");
        Log.d(TAG, "--openadsdk_app_id--" + id + "\n--openadsdk_app_name--" + name);
        if(id != 0) {
            // The integer id becomes its decimal string, e.g. 5001 becomes "5001", because the
            // config builder takes a string.
            manager = createManager(context, id+"", name);
        }
    }

    private static TTObManager createManager(Context context, String appId, String appName) {
        TTObManager manager = TTObSdk.init(
                context,
                new TTObConfig.Builder()
                        .appId(appId)
                        .useTextureView(false)
                        .appName(appName)
                        .titleBarTheme(1)
                        .allowShowNotify(true) //是否允许sdk展示通知栏提示
                        .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                        .debug(true)
                        .directDownloadNetworkType(4, 5, 3) //允许直接下载的网络状态集合
                        .supportMultiProcess(false)//是否支持多进程，true支持
                        .asyncInit(true)
                        .build());
        // Set only after TTObSdk.init returns, so if that call throws, the class stays
        // uninitialised.
        initialized = true;
        return manager;
    }

    public static void loadAd(Context context, PangolinAdParam param, AdCallback callback){
        if(!initialized) {
            return;
        }
        AdStrategy adStrategy = null;
        // A new banner strategy is made per call; the reward strategy is the shared one.
        PangolinAdConstants.PangolinAdType pangolinAdType = PangolinAdConstants.PangolinAdType.getPangolinAdType(param.getAdType());
        // An ad type with no matching enum value is ignored and the callback hears nothing.
        if(pangolinAdType != null){
            switch (pangolinAdType){
                case AD_BANNER:
                    adStrategy = new BannerAd();
                    break;
                case AD_ENCOURAGE_VIDEO:
                    adStrategy = rewardVideoAd;
                    break;
            }
            adStrategy.load(context, param, callback);
        }
    }

    /**
     * Uses the same type lookup as loadAd; the banner branch clears the callback's container, and
     * the reward branch's destroy has an empty body.
     */
    public static void destroyAd(Context context, PangolinAdParam param, AdCallback callback){
        if(!initialized) {
            return;
        }
        AdStrategy adStrategy = null;
        PangolinAdConstants.PangolinAdType pangolinAdType = PangolinAdConstants.PangolinAdType.getPangolinAdType(param.getAdType());
        if(pangolinAdType != null){
            switch (pangolinAdType){
                case AD_BANNER:
                    adStrategy = new BannerAd();
                    break;
                case AD_ENCOURAGE_VIDEO:
                    adStrategy = new RewardVideoAd();
                    break;
            }
            adStrategy.destroy(context, param, callback);
        }
    }
}
