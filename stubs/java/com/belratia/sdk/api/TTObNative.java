// Stand-in for the ad SDK's TTObNative (ad loader API); no registry serves the SDK.
package com.belratia.sdk.api;

import com.belratia.sdk.api.model.TTObSlot;

import java.util.List;

public interface TTObNative {
    void loadBannerExpressOb(TTObSlot slot, NativeExpressObListener listener);

    void loadBannerOb(TTObSlot slot, BannerObListener listener);

    void loadDrawFeedOb(TTObSlot slot, DrawFeedObListener listener);

    void loadExpressDrawFeedOb(TTObSlot slot, NativeExpressObListener listener);

    void loadFeedOb(TTObSlot slot, FeedObListener listener);

    void loadFullScreenVideoOb(TTObSlot slot, FullScreenVideoObListener listener);

    void loadInteractionExpressOb(TTObSlot slot, NativeExpressObListener listener);

    void loadInteractionOb(TTObSlot slot, InteractionObListener listener);

    void loadNativeExpressOb(TTObSlot slot, NativeExpressObListener listener);

    void loadNativeOb(TTObSlot slot, NativeObListener listener);

    void loadRewardVideoOb(TTObSlot slot, RewardVideoObListener listener);

    void loadSplashOb(TTObSlot slot, SplashObListener listener);

    void loadSplashOb(TTObSlot slot, SplashObListener listener, int timeout);

    interface NativeExpressObListener {
        void onError(int code, String message);

        void onNativeExpressObLoad(List<TTNativeExpressOb> ads);
    }

    interface BannerObListener {
        void onError(int code, String message);

        void onBannerObLoad(TTBannerOb ad);
    }

    interface DrawFeedObListener {
        void onError(int code, String message);

        void onDrawFeedObLoad(List<TTDrawFeedOb> ads);
    }

    interface FeedObListener {
        void onError(int code, String message);

        void onFeedObLoad(List<TTFeedOb> ads);
    }

    interface FullScreenVideoObListener {
        void onError(int code, String message);

        void onFullScreenVideoObLoad(TTFullScreenVideoOb ad);

        void onFullScreenVideoCached();
    }

    interface InteractionObListener {
        void onError(int code, String message);

        void onInteractionObLoad(TTInteractionOb ad);
    }

    interface NativeObListener {
        void onError(int code, String message);

        void onNativeObLoad(List<TTNativeOb> ads);
    }

    interface RewardVideoObListener {
        void onError(int code, String message);

        void onRewardVideoObLoad(TTRewardVideoOb ad);

        void onRewardVideoCached();
    }

    interface SplashObListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashObLoad(TTSplashOb ad);
    }
}
